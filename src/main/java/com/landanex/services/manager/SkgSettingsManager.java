/*
 * Gives callers one process-wide client for the settings interface that the "skg_service" system
 * service hands out, and forwards each device setting, plan, lock and query call to it. The
 * interface sits in a static volatile field. It is fetched when the singleton is first built,
 * fetched again lazily by boundSkgSettingsService whenever the field is null, and cleared and
 * refetched by the death recipient when the remote process dies. Every forwarding method goes
 * through boundSkgSettingsService, so a missing service shows up as a RemoteException. The method
 * prints that exception and returns a fixed fallback, or just returns for void calls, so callers
 * never see a RemoteException.
 */
package com.landanex.services.manager;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.landanex.services.ISkgService;
import com.landanex.services.ISkgSettings;

import java.util.ArrayList;
import java.util.List;

public class SkgSettingsManager {

    /**
     * Shared by all callers and by the death recipient. It is volatile so a null written on the
     * binder thread at death is seen by the next forwarding call, which then binds again.
     */
    private static volatile ISkgSettings mSkgSettingsService;

    /**
     * Built once under the class lock in getInstance. It is volatile so the double-checked read
     * outside the lock never sees a half-built instance.
     */
    private static volatile SkgSettingsManager mSkgSettingsManager = null;

    /**
     * Instance tag used by the Log.d calls in isBootPlanOpen and shutdownMachineNow; the static
     * death recipient passes its own literal instead.
     */
    private String TAG = "SkgSettingsManager";

    /**
     * Returns the current interface or null and makes no bind attempt; the death recipient reads
     * it through here to decide whether there is a link to undo.
     */
    public static ISkgSettings getSkgSettingsService() {
        return mSkgSettingsService;
    }

    /**
     * Only nulls the field; it neither unlinks the death recipient nor rebinds, so the next
     * forwarding call binds afresh through boundSkgSettingsService.
     */
    public static void clearSkgSettingsService() {
        mSkgSettingsService = null;
    }

    /**
     * Binds eagerly, so the first forwarding call normally finds the interface already held. If
     * the service is not registered yet, the field stays null and the bind is retried on each
     * call.
     */
    private SkgSettingsManager() {
        bindSkgService();
    }



    /**
     * Looks up the registered binder, wraps it as ISkgService, asks it for the settings interface
     * and stores that in the shared field. A RemoteException from these remote calls is printed
     * and swallowed.
     */
    private static void bindSkgService() {
        IBinder service = ServiceManager.getService("skg_service");
        // No binder is registered under that name at this moment, so the field is left exactly as
        // it was.
        if (service == null) return;

        try {
            ISkgService skgService = ISkgService.Stub.asInterface(service);
            mSkgSettingsService = skgService.getSkgSettings();
            // The link is made on the settings binder that is unlinked at its death, after the
            // field is set, so the death of that process starts a rebind.
            mSkgSettingsService.asBinder().linkToDeath(deathRecipient, 0);
        }  catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static and shared by every link this class makes, so unlinkToDeath can name the same object
     * that was linked. It runs on a binder thread when the process behind the settings interface
     * dies.
     */
    private static IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        public void binderDied() {
            Log.e("SkgSettingsManager", "------------deathRecipient binderDied------------");
            // Null means the interface was already cleared, so there is no link to undo and no
            // rebind is started from here.
            if (getSkgSettingsService() != null) {
                // Unlinks the same static recipient that bindSkgService linked, before the field
                // is cleared and a new binder is fetched and linked.
                getSkgSettingsService().asBinder().unlinkToDeath(deathRecipient, 0);
                clearSkgSettingsService();
                try {
                    // Pauses 100 ms so the service has a moment to register again before the
                    // lookup. If it is still absent, bindSkgService leaves the field null and the
                    // next forwarding call retries.
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Rebinds on this binder thread; a failed attempt is not retried from here, only
                // lazily by later calls.
                rebindSkgSettingsService();
            }
        }
    };


    /**
     * The interface that the forwarding methods call. While none is held it binds again, and if the
     * service still can't be had it throws, so the caller gets the method's fallback.
     */
    private static ISkgSettings boundSkgSettingsService() throws RemoteException {
        // Lazy retry: a bind that failed at construction or after a death is tried again on every
        // call while the field is null.
        if (mSkgSettingsService == null) bindSkgService();
        // Still null when no binder was registered or getSkgSettings threw inside bindSkgService.
        if (mSkgSettingsService == null) throw new RemoteException("skg_service is not available");
        return mSkgSettingsService;
    }

    /**
     * Public entry to bindSkgService, called by the death recipient after it has unlinked and
     * cleared the field.
     */
    public static void rebindSkgSettingsService() {
        bindSkgService();
    }

    /**
     * Double-checked locking: the unlocked read is the fast path, and the second read inside the
     * class lock stops two threads from each building an instance and each binding.
     */
    public static SkgSettingsManager getInstance() {

        if (mSkgSettingsManager == null) {
            synchronized (SkgSettingsManager.class) {
                if (mSkgSettingsManager == null)
                    mSkgSettingsManager = new SkgSettingsManager();
            }
        }

        return mSkgSettingsManager;
    }

    /**
     * Each void forwarding method has this shape: get the bound interface, pass the arguments
     * through unchanged, and on RemoteException print it and return. A failed call leaves nothing
     * for the caller but the log.
     */
    public void addBootPlan(String jsonData) {
        try {
            boundSkgSettingsService().addBootPlan(jsonData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void addShutDownPlan(String jsonData) {
        try {
            boundSkgSettingsService().addShutDownPlan(jsonData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void bootPlanOpen(boolean status) {
        try {
            boundSkgSettingsService().bootPlanOpen(status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void deleteBootPlan(int Index) {
        try {
            boundSkgSettingsService().deleteBootPlan(Index);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void deleteShutdownPlan(int Index) {
        try {
            boundSkgSettingsService().deleteShutdownPlan(Index);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the service's string, or "-1" when the service can't be reached or the call fails;
     * enableKeyPressList uses the same fallback.
     */
    public String disableKeyPressList(String[] keys) {
        try {
          return   boundSkgSettingsService().disableKeyPressList(keys);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "-1";
    }

    public void disableTimer() {
        try {
            boundSkgSettingsService().disableTimer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public String enableKeyPressList(String[] keys) {
        try {
            return   boundSkgSettingsService().enableKeyPressList(keys);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "-1";
    }

    public void enableTimer() {
        try {
            boundSkgSettingsService().enableTimer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * false comes back both when the service returns false and when it can't be reached, so the
     * caller can't tell the two apart.
     */
    public boolean factoryReset() {
        try {
            return  boundSkgSettingsService().factoryReset();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void forbidInstallApk(boolean status) {
        try {
            boundSkgSettingsService().forbidInstallApk(status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * String getters fall back to an empty string, so a failure looks the same as an empty value
     * from the service.
     */
    public String getAndroidVersion() {
        try {
            return  boundSkgSettingsService().getAndroidVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    public List<String> getBootPlans() {
        // Fresh empty list used only as the fallback; the success path returns the service's list
        // instead. With skg_service unregistered, for example, the caller gets a list of size 0,
        // not null.
        List<String> data=new ArrayList<>();
        try {
            return  boundSkgSettingsService().getBootPlans();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * -1 is the fallback for this and the other int state getters, except getLanguage.
     */
    public int getButtonLockState() {
        try {
            return  boundSkgSettingsService().getButtonLockState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public String[] getDeviceInfo() {
        // The fallback is an array of length 3 whose entries are all null. Callers that index 0 to
        // 2 won't fail on length, but must handle null elements.
        String[] ret=new String[3];
        try {
            return  boundSkgSettingsService().getDeviceInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    public String getDeviceModel() {
        try {
            return  boundSkgSettingsService().getDeviceModel();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getDeviceName() {
        try {
            return  boundSkgSettingsService().getDeviceName();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getEthernetMAC() {
        try {
            return  boundSkgSettingsService().getEthernetMAC();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    public int getLanguage() {

        try {
            return  boundSkgSettingsService().getLanguage();
        } catch (RemoteException e) {
            e.printStackTrace();
        }


        // Unlike the other int getters, the fallback here is 2, not -1.
        return 2;
    }

    public boolean getRS232Status() {
        try {
            return  boundSkgSettingsService().getRS232Status();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getRamAvailableSize() {
        try {
            return  boundSkgSettingsService().getRamAvailableSize();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getRamTotalSize() {
        try {
            return  boundSkgSettingsService().getRamTotalSize();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    public int getRemoteLockState() {
        try {
            return  boundSkgSettingsService().getRemoteLockState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public String getResolution() {
        try {
            return  boundSkgSettingsService().getResolution();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getRomAvailableSize() {
        try {
            return  boundSkgSettingsService().getRomAvailableSize();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    public String getRomTotalSize() {
        try {
            return  boundSkgSettingsService().getRomTotalSize();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean getRunningTasksHomeInStackMatch(String extraText, String pkgName) {
        try {
            return  boundSkgSettingsService().getRunningTasksHomeInStackMatch(extraText, pkgName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean getRunningTasksInStackMatch(String extraText, String pkgName) {
        try {
            return  boundSkgSettingsService().getRunningTasksInStackMatch(extraText, pkgName);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean getScreenLockState() {

        try {
            return  boundSkgSettingsService().getScreenLockState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String getScreenNumberPin() {
        try {
            return  boundSkgSettingsService().getScreenNumberPin();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    public int getScreenState() {
        try {
            return  boundSkgSettingsService().getScreenState();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public String getSerialNumber() {
        try {
            return  boundSkgSettingsService().getSerialNumber();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Falls back to an empty list in the same way as getBootPlans.
     */
    public List<String> getShutdownPlans() {
        List<String> data=new ArrayList<>();
        try {
            return  boundSkgSettingsService().getShutdownPlans();
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        return data;
    }

    public String getSoftwareVersion() {
        try {
            return  boundSkgSettingsService().getSoftwareVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return "";
    }

    public boolean getTempControl() {
        try {
            return  boundSkgSettingsService().getTempControl();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean getTempWarning() {
        try {
            return  boundSkgSettingsService().getTempWarning();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean getWakeUpNetWork() {
        try {
            return  boundSkgSettingsService().getWakeUpNetWork();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean getWakeUpSource() {
        try {
            return  boundSkgSettingsService().getWakeUpSource();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isBootPlanOpen() {
        try {
            // Logs only that the field is null before the lazy bind. The call below can still
            // succeed if binding works now.
            if (mSkgSettingsService == null)   Log.d(TAG, "isBootPlanOpen mSkgSettingsService is null");
            return  boundSkgSettingsService().isBootPlanOpen();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isShutdownOpen() {
        try {
            return  boundSkgSettingsService().isShutdownOpen();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void noPlaybackPlan() {
        try {
            boundSkgSettingsService().noPlaybackPlan();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void quitKiosk() {
        try {
            boundSkgSettingsService().quitKiosk();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void radixDisableTimer() {
        try {
            boundSkgSettingsService().radixDisableTimer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void radixEnableTimer() {
        try {
            boundSkgSettingsService().radixEnableTimer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void radixResetTimer() {
        try {
            boundSkgSettingsService().radixResetTimer();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Catches any Exception, not only RemoteException, so a runtime exception from the call is
     * also printed and swallowed here.
     */
    public void rebootSystem() {
        try {
            boundSkgSettingsService().rebootSystem();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setButtonLockState(int status) {
        try {
            boundSkgSettingsService().setButtonLockState(status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setDeviceModel(String model) {
        try {
            boundSkgSettingsService().setDeviceModel(model);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setDeviceName(String name) {
        try {
            boundSkgSettingsService().setDeviceName(name);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setEthernetMAC(String mac) {
        try {
            boundSkgSettingsService().setEthernetMAC(mac);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setLanguage(int language) {
        try {
            boundSkgSettingsService().setLanguage(language);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * sec is passed as given with no range check here, so zero or negative values reach the
     * service unchanged.
     */
    public void setNoSignalShutDown(int sec) {
        try {
            boundSkgSettingsService().setNoSignalShutDown(sec);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setRS232Status(int baudRate) {
        try {
            boundSkgSettingsService().setRS232Status(baudRate);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setRemoteLockState(int status) {
        try {
            boundSkgSettingsService().setRemoteLockState(status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setScreenLockState(boolean status) {
        try {
            boundSkgSettingsService().setScreenLockState(status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setScreenOrientation(String direction) {
        try {
            boundSkgSettingsService().setScreenOrientation(direction);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setScreenState(int status) {
        try {
            boundSkgSettingsService().setScreenState(status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setSerialNumber(String SN) {
        try {
            boundSkgSettingsService().setSerialNumber(SN);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setTempControl(boolean temp) {
        try {
            boundSkgSettingsService().setTempControl(temp);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setTempWarning(boolean warning) {
        try {
            boundSkgSettingsService().setTempWarning(warning);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setUDiskLockStatus(boolean status) {
        try {
            boundSkgSettingsService().setUDiskLockStatus(status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setWakeUpNetWork(int flag) {
        try {
            boundSkgSettingsService().setWakeUpNetWork(flag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setWakeUpSource(int flag) {
        try {
            boundSkgSettingsService().setWakeUpSource(flag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs before the bind, so the line appears even when the service can't be reached.
     */
    public void shutdownMachineNow() {
        Log.d(TAG, "shutdownMachineNow: ");
        try {
            boundSkgSettingsService().shutdownMachineNow();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void shutdownPlanOpen(boolean status) {
        try {
            boundSkgSettingsService().shutdownPlanOpen(status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void startKiosk() {
        try {
            boundSkgSettingsService().startKiosk();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Index and jsonData are forwarded unchanged; this method makes no bounds or format check of
     * its own.
     */
    public void updateBootPlan(int Index,String jsonData) {
        try {
            boundSkgSettingsService().updateBootPlan(Index,jsonData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void updateShutdownPlan(int Index, String jsonData) {
        try {
            boundSkgSettingsService().updateShutdownPlan(Index,jsonData);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
