package com.landanex.services.manager;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.landanex.services.ISkgNetwork;
import com.landanex.services.ISkgService;

/**
 * Process-wide singleton. The proxy and the instance are static, so every caller shares one
 * connection to the "skg_service" system service.
 */
public class SkgNetworkManager {
    private static ISkgNetwork mSkgNetworkService;
    private static SkgNetworkManager mSkgNetworkManager = null;
    // Rebinds to the service once the remote process has died.
    private static IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e("SkgNetworkManager", "------------deathRecipient binderDied------------");
            // Acts only while a proxy is cached, so a death notice that arrives after clearing
            // does nothing.
            if(getSkgNetworkService() != null) {
                getSkgNetworkService().asBinder().unlinkToDeath(this, 0);
                clearSkgNetworkService();
                try {
                    // Waits 100 ms before looking the service up again. This runs on the binder
                    // thread that delivered the notice.
                    Thread.sleep(100);
                }catch(Exception e) {
                    e.printStackTrace();
                }
                rebindSkgNetworkService();
            }
        }
    };

    private SkgNetworkManager(){
        bindSkgNetworkService();
    }

    public static ISkgNetwork getSkgNetworkService(){
        return mSkgNetworkService;
    }

    public static void clearSkgNetworkService(){
        mSkgNetworkService = null;
    }

    /**
     * The field is assigned only if getSkgNetwork() returns without throwing. On RemoteException
     * it keeps its previous value (null after a death), and no death link is made.
     */
    private static void bindSkgNetworkService(){
        IBinder binder = ServiceManager.getService("skg_service");
        try {
            mSkgNetworkService = ISkgService.Stub.asInterface(binder).getSkgNetwork();
            // Links to the top-level service binder rather than to the network sub-interface.
            binder.linkToDeath(deathRecipient, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public static void rebindSkgNetworkService(){
        bindSkgNetworkService();
    }

    /**
     * Double-checked lock so the constructor, and with it the first bind, runs once.
     */
    public static SkgNetworkManager getInstance(){
        if(mSkgNetworkManager == null){
            synchronized (SkgNetworkManager.class){
                if(mSkgNetworkManager == null){
                    mSkgNetworkManager = new SkgNetworkManager();
                }
            }
        }
        return mSkgNetworkManager;
    }

    /**
     * Every wrapper swallows RemoteException. Getters answer null or false and setters do nothing,
     * so a failed call looks like a negative answer.
     */
    public String getWifiPassword(String wifiSSID) {
        try {
            return mSkgNetworkService.getWifiPassword(wifiSSID);
        } catch (RemoteException e) {
            e.printStackTrace();
            return null;
        }
    }

    public boolean isHotspotOpen() {
        try {
            return mSkgNetworkService.isHotspotOpen();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isWiredOpen() {
        try {
            return mSkgNetworkService.isWiredOpen();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isWirelessOpen() {
        try {
            return mSkgNetworkService.isWirelessOpen();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setHotspotEnable(boolean enable) {
        try {
            mSkgNetworkService.setHotspotEnable(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setWifiEnable(boolean enable) {
        try {
            mSkgNetworkService.setWifiEnable(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setWiredEnable(boolean enable) {
        try {
            mSkgNetworkService.setWiredEnable(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
