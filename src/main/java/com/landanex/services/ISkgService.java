/*
 * Declares the entry point of the device service, which returns its network, picture, settings,
 * source and sound interfaces. A caller obtains this one first and asks it for each part. Stub and
 * asInterface follow the same local-binder pattern as the parts.
 */
package com.landanex.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The TV device service `skg_service`: its entry point; it hands out each part, as AIDL would declare it. Stub is the
 * base of an implementation; asInterface answers it for a binder of this process.
 */
public interface ISkgService extends IInterface {
    ISkgNetwork getSkgNetwork() throws RemoteException;
    ISkgPicture getSkgPicture() throws RemoteException;
    ISkgSettings getSkgSettings() throws RemoteException;
    ISkgSource getSkgSource() throws RemoteException;
    ISkgVoice getSkgVoice() throws RemoteException;

    abstract class Stub extends Binder implements ISkgService {
        public static final String DESCRIPTOR = "com.landanex.services.ISkgService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISkgService asInterface(IBinder binder) {
            return binder == null ? null : (ISkgService) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
