/*
 * Declares the settings calls of the device service: boot and shutdown plans, timers, key, button,
 * remote, screen and USB disk locks, device identity, memory and storage figures, kiosk mode,
 * reboot, shutdown and factory reset. Plans go in as JSON strings, and the plan getters answer
 * lists of strings. Removal and update take an int index beside or instead of that JSON. Stub
 * attaches itself under DESCRIPTOR when it is constructed, and asInterface returns that object for
 * a binder of this process, or null for a null binder or one without it.
 */
package com.landanex.services;

import java.util.List;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The TV device service `skg_service`: its settings part, as AIDL would declare it. Stub is the
 * base of an implementation; asInterface answers it for a binder of this process.
 */
public interface ISkgSettings extends IInterface {
    /**
     * Each call adds one plan, passed as a JSON string.
     */
    void addBootPlan(String json) throws RemoteException;
    void addShutDownPlan(String json) throws RemoteException;
    void bootPlanOpen(boolean open) throws RemoteException;
    /**
     * Takes an index where the add methods take a JSON string.
     */
    void deleteBootPlan(int index) throws RemoteException;
    void deleteShutdownPlan(int index) throws RemoteException;
    /**
     * Both key-press calls take an array of keys and answer a string.
     */
    String disableKeyPressList(String[] keys) throws RemoteException;
    void disableTimer() throws RemoteException;
    String enableKeyPressList(String[] keys) throws RemoteException;
    void enableTimer() throws RemoteException;
    boolean factoryReset() throws RemoteException;
    void forbidInstallApk(boolean forbid) throws RemoteException;
    String getAndroidVersion() throws RemoteException;
    List<String> getBootPlans() throws RemoteException;
    int getButtonLockState() throws RemoteException;
    /**
     * Answers a plain array of strings rather than a structured object.
     */
    String[] getDeviceInfo() throws RemoteException;
    String getDeviceModel() throws RemoteException;
    String getDeviceName() throws RemoteException;
    String getEthernetMAC() throws RemoteException;
    int getLanguage() throws RemoteException;
    boolean getRS232Status() throws RemoteException;
    String getRamAvailableSize() throws RemoteException;
    String getRamTotalSize() throws RemoteException;
    int getRemoteLockState() throws RemoteException;
    String getResolution() throws RemoteException;
    String getRomAvailableSize() throws RemoteException;
    String getRomTotalSize() throws RemoteException;
    /**
     * Both stack checks take extra text and a package name and answer a boolean.
     */
    boolean getRunningTasksHomeInStackMatch(String extraText, String packageName) throws RemoteException;
    boolean getRunningTasksInStackMatch(String extraText, String packageName) throws RemoteException;
    boolean getScreenLockState() throws RemoteException;
    String getScreenNumberPin() throws RemoteException;
    int getScreenState() throws RemoteException;
    String getSerialNumber() throws RemoteException;
    List<String> getShutdownPlans() throws RemoteException;
    String getSoftwareVersion() throws RemoteException;
    boolean getTempControl() throws RemoteException;
    boolean getTempWarning() throws RemoteException;
    boolean getWakeUpNetWork() throws RemoteException;
    boolean getWakeUpSource() throws RemoteException;
    boolean isBootPlanOpen() throws RemoteException;
    boolean isShutdownOpen() throws RemoteException;
    void noPlaybackPlan() throws RemoteException;
    void quitKiosk() throws RemoteException;
    void radixDisableTimer() throws RemoteException;
    void radixEnableTimer() throws RemoteException;
    void radixResetTimer() throws RemoteException;
    void rebootSystem() throws RemoteException;
    void setButtonLockState(int state) throws RemoteException;
    void setDeviceModel(String model) throws RemoteException;
    void setDeviceName(String name) throws RemoteException;
    void setEthernetMAC(String mac) throws RemoteException;
    void setLanguage(int language) throws RemoteException;
    /**
     * The parameter gives the time in seconds.
     */
    void setNoSignalShutDown(int seconds) throws RemoteException;
    /**
     * Takes an int baud rate, while getRS232Status answers only a boolean.
     */
    void setRS232Status(int baudRate) throws RemoteException;
    void setRemoteLockState(int state) throws RemoteException;
    void setScreenLockState(boolean locked) throws RemoteException;
    /**
     * The orientation is passed as a string.
     */
    void setScreenOrientation(String direction) throws RemoteException;
    void setScreenState(int state) throws RemoteException;
    void setSerialNumber(String serial) throws RemoteException;
    void setTempControl(boolean on) throws RemoteException;
    void setTempWarning(boolean on) throws RemoteException;
    void setUDiskLockStatus(boolean locked) throws RemoteException;
    void setWakeUpNetWork(int flag) throws RemoteException;
    void setWakeUpSource(int flag) throws RemoteException;
    void shutdownMachineNow() throws RemoteException;
    void shutdownPlanOpen(boolean open) throws RemoteException;
    void startKiosk() throws RemoteException;
    /**
     * Replaces a plan by index with a new JSON string; updateShutdownPlan does the same for
     * shutdown plans.
     */
    void updateBootPlan(int index, String json) throws RemoteException;
    void updateShutdownPlan(int index, String json) throws RemoteException;

    abstract class Stub extends Binder implements ISkgSettings {
        public static final String DESCRIPTOR = "com.landanex.services.ISkgSettings";

        /**
         * Attaching under DESCRIPTOR here is what lets asInterface find this object in the same
         * process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISkgSettings asInterface(IBinder binder) {
            return binder == null ? null : (ISkgSettings) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
