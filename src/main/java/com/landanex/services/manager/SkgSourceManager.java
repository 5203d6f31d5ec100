/*
 * Gives callers one process-wide client for the input source interface obtained from the
 * "skg_service" system service, and forwards source selection, boot source, auto-jump and priority
 * calls to it. It uses the same scheme as the settings manager. A static volatile interface is
 * fetched when the singleton is built, fetched again lazily whenever it is null, and cleared and
 * refetched by a death recipient after the remote process dies. Each forwarding method catches
 * RemoteException, prints it and returns a fixed fallback.
 */
package com.landanex.services.manager;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;

import com.landanex.services.ISkgService;
import com.landanex.services.ISkgSource;
import com.landanex.services.utils.DebugLog;

public class SkgSourceManager {
    /**
     * Shared between callers and the binder thread that runs the death recipient. It is volatile
     * so a clear made there is seen by the next call, which then binds again.
     */
    private static volatile ISkgSource mSkgSourceService;

    private static volatile SkgSourceManager mSkgSourceManager = null;


    /** 源切换---Android**/
    public static final  int INPUT_SOURCE_ANDROID = 0;

    /** 源切换---HDMI**/
    public static final  int INPUT_SOURCE_HDMI1 = 1;
    /** 源切换---HDMI2**/
    public static final  int INPUT_SOURCE_HDMI2 = 2;
    /** 源切换---OPS**/
    public static final  int INPUT_SOURCE_OPS = 3;
    /** 源切换---SDI**/
    public static final  int INPUT_SOURCE_SDI = 4;
    /** 源切换---DP**/
    public static final  int INPUT_SOURCE_DP = 5;
    /** 源切换---TYPEC**/
    public static final  int INPUT_SOURCE_TYPEC = 6;


    public static ISkgSource getSkgSourceService() {
        return mSkgSourceService;
    }

    public static void clearSkgSourceService() {
        mSkgSourceService = null;
    }

    /**
     * Binds eagerly; if skg_service is absent, the field stays null and each forwarding call
     * retries the bind.
     */
    private SkgSourceManager() {
        bindSkgSourceService();
    }

    /**
     * Returns without changing the field when no binder is registered. Otherwise it stores the
     * source interface and links the death recipient to it, printing any RemoteException.
     */
    private static void bindSkgSourceService() {
        IBinder service = ServiceManager.getService("skg_service");
        if (service == null) return;

        try {
            ISkgService skgService = ISkgService.Stub.asInterface(service);
            mSkgSourceService = skgService.getSkgSource();
            mSkgSourceService.asBinder().linkToDeath(deathRecipient, 0);
        }  catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlinks, clears, waits 100 ms and rebinds on the binder thread. The null check skips all of
     * this when the field was already cleared.
     */
    private static IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        public void binderDied() {
            DebugLog.debug("SkgSourceManager------------deathRecipient binderDied------------");
            if (getSkgSourceService() != null) {
                getSkgSourceService().asBinder().unlinkToDeath(deathRecipient, 0);
                clearSkgSourceService();
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                rebindSkgSourceService();
            }
        }
    };


    /**
     * The interface that the forwarding methods call. While none is held it binds again, and if the
     * service still can't be had it throws, so the caller gets the method's fallback.
     */
    private static ISkgSource boundSkgSourceService() throws RemoteException {
        // Retries the bind on every call while the field is null, for example after a death-time
        // rebind that ran before the service had registered again.
        if (mSkgSourceService == null) bindSkgSourceService();
        if (mSkgSourceService == null) throw new RemoteException("skg_service is not available");
        return mSkgSourceService;
    }

    public static void rebindSkgSourceService() {
        bindSkgSourceService();
    }

    public static SkgSourceManager getInstance() {

        if (mSkgSourceManager == null) {
            synchronized (SkgSourceManager.class) {
                if (mSkgSourceManager == null)
                    mSkgSourceManager = new SkgSourceManager();
            }
        }

        return mSkgSourceManager;
    }

    public int getBootSource() {
        try {
            return boundSkgSourceService().getBootSource();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // 0 equals INPUT_SOURCE_ANDROID, so a failed read looks the same as the Android source
        // being selected; getCurrentSource uses the same fallback.
        return 0;
    }

    public int getCurrentSource() {
        try {
            return boundSkgSourceService().getCurrentSource();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public boolean getSourceAutoJump() {
        try {
            return boundSkgSourceService().getSourceAutoJump();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public String[] getSourceInfo() {
        // Fallback of length 3 with all entries null; the success path returns the service's array
        // instead.
        String[] data=new String[3];
        try {
           return boundSkgSourceService().getSourceInfo();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return data;
    }

    public String getSourcePriority() {
        try {
            return boundSkgSourceService().getSourcePriority();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // A failed read still yields this fixed comma-separated list rather than an empty string.
        return  "HDMI1,HDMI2,OPS,TYPEC,DP";
    }

    public boolean setBootSource(int flag) {
        try {
            return boundSkgSourceService().setBootSource(flag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * flag is passed through unchecked; the INPUT_SOURCE_ constants give values 0 to 6. false
     * comes back both on a false result and when the service can't be reached.
     */
    public boolean setSource(int flag) {
        try {
            return boundSkgSourceService().setSource(flag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    public void setSourceAutoJump(boolean status) {
        try {
            boundSkgSourceService().setSourceAutoJump(status);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setSourcePriority(String flag) {
        try {
            boundSkgSourceService().setSourcePriority(flag);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

}
