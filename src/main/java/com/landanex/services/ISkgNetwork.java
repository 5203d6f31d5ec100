/*
 * Declares the network calls of the device service: a Wi-Fi password lookup by SSID, and the
 * on/off state and switching of the hotspot, Wi-Fi and wired links. Stub attaches itself under
 * DESCRIPTOR when it is constructed, so asInterface on a binder of this process returns that
 * object. For a binder without a local interface under that descriptor, queryLocalInterface gives
 * null and so does asInterface.
 */
package com.landanex.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The TV device service `skg_service`: its network part, as AIDL would declare it. Stub is the
 * base of an implementation; asInterface answers it for a binder of this process.
 */
public interface ISkgNetwork extends IInterface {
    String getWifiPassword(String ssid) throws RemoteException;
    boolean isHotspotOpen() throws RemoteException;
    boolean isWiredOpen() throws RemoteException;
    boolean isWirelessOpen() throws RemoteException;
    void setHotspotEnable(boolean enable) throws RemoteException;
    void setWifiEnable(boolean enable) throws RemoteException;
    void setWiredEnable(boolean enable) throws RemoteException;

    abstract class Stub extends Binder implements ISkgNetwork {
        public static final String DESCRIPTOR = "com.landanex.services.ISkgNetwork";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISkgNetwork asInterface(IBinder binder) {
            return binder == null ? null : (ISkgNetwork) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
