/*
 * Declares the sound calls of the device service: balance, bass, treble, volume, output device and
 * the listening model flag. Most setters answer a boolean, while setListeningModel returns
 * nothing. Stub attaches itself under DESCRIPTOR, and asInterface returns it for a binder of this
 * process.
 */
package com.landanex.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The TV device service `skg_service`: its sound part, as AIDL would declare it. Stub is the
 * base of an implementation; asInterface answers it for a binder of this process.
 */
public interface ISkgVoice extends IInterface {
    int getBalance() throws RemoteException;
    int getBass() throws RemoteException;
    boolean getListeningModel() throws RemoteException;
    int getOutputDevice() throws RemoteException;
    int getTreble() throws RemoteException;
    int getVolume() throws RemoteException;
    boolean setBalance(int balance) throws RemoteException;
    boolean setBass(int bass) throws RemoteException;
    void setListeningModel(boolean on) throws RemoteException;
    boolean setOutputDevice(int device) throws RemoteException;
    boolean setTreble(int treble) throws RemoteException;
    /**
     * Beside the volume itself, this takes a flag telling whether the change came from the user.
     */
    boolean setVolume(int volume, boolean fromUser) throws RemoteException;

    abstract class Stub extends Binder implements ISkgVoice {
        public static final String DESCRIPTOR = "com.landanex.services.ISkgVoice";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISkgVoice asInterface(IBinder binder) {
            return binder == null ? null : (ISkgVoice) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
