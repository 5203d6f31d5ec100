/*
 * Declares the input-source calls of the device service: the current and boot source, automatic
 * source switching, source details and source priority. Sources are passed as ints, and two
 * setters answer a boolean. Stub and asInterface follow the same local-binder pattern as the other
 * parts.
 */
package com.landanex.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The TV device service `skg_service`: its input source part, as AIDL would declare it. Stub is the
 * base of an implementation; asInterface answers it for a binder of this process.
 */
public interface ISkgSource extends IInterface {
    int getBootSource() throws RemoteException;
    int getCurrentSource() throws RemoteException;
    boolean getSourceAutoJump() throws RemoteException;
    String[] getSourceInfo() throws RemoteException;
    /**
     * The priority is read and written as a single string.
     */
    String getSourcePriority() throws RemoteException;
    boolean setBootSource(int source) throws RemoteException;
    boolean setSource(int source) throws RemoteException;
    void setSourceAutoJump(boolean on) throws RemoteException;
    void setSourcePriority(String priority) throws RemoteException;

    abstract class Stub extends Binder implements ISkgSource {
        public static final String DESCRIPTOR = "com.landanex.services.ISkgSource";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISkgSource asInterface(IBinder binder) {
            return binder == null ? null : (ISkgSource) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
