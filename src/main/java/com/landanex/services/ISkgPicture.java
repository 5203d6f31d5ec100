/*
 * Declares the picture calls of the device service: reading and setting backlight, brightness,
 * contrast, saturation, sharpness, colour gains and offsets, colour range and temperature, gamma,
 * HDR, EDID version, and the picture and zoom modes. Most setters answer a boolean, while setHdr
 * returns nothing. The colour gain and offset getters take a mode, but their setters take only the
 * value. Stub attaches itself under DESCRIPTOR when it is constructed, and asInterface returns
 * that local object; it returns null for a null binder or one without it.
 */
package com.landanex.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The TV device service `skg_service`: its picture part, as AIDL would declare it. Stub is the
 * base of an implementation; asInterface answers it for a binder of this process.
 */
public interface ISkgPicture extends IInterface {
    int getBacklight() throws RemoteException;
    int getBrightness() throws RemoteException;
    int getColorBgain(int mode) throws RemoteException;
    int getColorBoffset(int mode) throws RemoteException;
    int getColorGgain(int mode) throws RemoteException;
    int getColorGoffset(int mode) throws RemoteException;
    int getColorRange() throws RemoteException;
    int getColorRgain(int mode) throws RemoteException;
    int getColorRoffset(int mode) throws RemoteException;
    int getColorTemperature() throws RemoteException;
    int getContrast() throws RemoteException;
    int getEDIDVersion() throws RemoteException;
    int getGamma() throws RemoteException;
    int getHdr() throws RemoteException;
    int getPictureMode() throws RemoteException;
    int getSaturation() throws RemoteException;
    int getSharpness() throws RemoteException;
    int getZoomMode() throws RemoteException;
    boolean setBacklight(int value) throws RemoteException;
    boolean setBrightness(int value) throws RemoteException;
    boolean setColorBgain(int value) throws RemoteException;
    boolean setColorBoffset(int value) throws RemoteException;
    boolean setColorGgain(int value) throws RemoteException;
    boolean setColorGoffset(int value) throws RemoteException;
    boolean setColorRange(int value) throws RemoteException;
    boolean setColorRgain(int value) throws RemoteException;
    boolean setColorRoffset(int value) throws RemoteException;
    boolean setColorTemperature(int value) throws RemoteException;
    boolean setContrast(int value) throws RemoteException;
    boolean setEDIDVersion(int value) throws RemoteException;
    boolean setGamma(int value) throws RemoteException;
    void setHdr(int value) throws RemoteException;
    boolean setPictureMode(int value) throws RemoteException;
    boolean setSaturation(int value) throws RemoteException;
    boolean setSharpness(int value) throws RemoteException;
    /**
     * Sets the red, green and blue parts of the user colour temperature in one call.
     */
    boolean setUserColorTemperature(int red, int green, int blue) throws RemoteException;
    /**
     * Sets the four values of the user picture mode together.
     */
    boolean setUserPictureMode(int brightness, int contrast, int saturation, int gamma) throws RemoteException;
    boolean setZoomMode(int value) throws RemoteException;

    abstract class Stub extends Binder implements ISkgPicture {
        public static final String DESCRIPTOR = "com.landanex.services.ISkgPicture";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISkgPicture asInterface(IBinder binder) {
            // queryLocalInterface finds only an interface attached in this process, so the cast
            // never receives a proxy of another process.
            return binder == null ? null : (ISkgPicture) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
