/*
 * Wraps the network part of the system service registered as "skg_service" in a process-wide
 * singleton whose forwarding methods turn each remote failure into a fixed fallback. Binding looks
 * the service up through ServiceManager, stores its network sub-interface in a static volatile
 * field and links a death recipient to that binder. The recipient clears the field and binds again
 * when the binder dies. Every forwarding method reaches the remote side through
 * boundSkgNetworkService, which binds on demand, so calls can still work when the bind at
 * construction found no service.
 */
package com.landanex.services.manager;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.landanex.services.ISkgNetwork;
import com.landanex.services.ISkgService;

public class SkgNetworkManager {
    /**
     * Shared by all callers and read without locking, and volatile so that a clear or rebind done
     * on the binder thread is seen by other threads. Null means no service is held.
     */
    private static volatile ISkgNetwork mSkgNetworkService;
    private static volatile SkgNetworkManager mSkgNetworkManager = null;
    // Rebinds to the service once the remote process has died.
    private static IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e("SkgNetworkManager", "------------deathRecipient binderDied------------");
            // When the field is already null the callback does nothing. Unlinking comes before the
            // clear because the getter returns null afterwards.
            if(getSkgNetworkService() != null) {
                getSkgNetworkService().asBinder().unlinkToDeath(this, 0);
                clearSkgNetworkService();
                // Waits 100 ms between the clear and the new lookup. An interrupted sleep is only
                // printed and the rebind still runs; if the lookup finds nothing, the field stays
                // null until a forwarding call binds again.
                try {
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

    private static void bindSkgNetworkService(){
        IBinder binder = ServiceManager.getService("skg_service");
        // A missing service returns without touching the field.
        if (binder == null) return;
        try {
            mSkgNetworkService = ISkgService.Stub.asInterface(binder).getSkgNetwork();
            // Links to the network sub-interface, the binder that binderDied unlinks from.
            mSkgNetworkService.asBinder().linkToDeath(deathRecipient, 0);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The interface that the forwarding methods call. While none is held it binds again, and if the
     * service still can't be had it throws, so the caller gets the method's fallback.
     */
    private static ISkgNetwork boundSkgNetworkService() throws RemoteException {
        if (mSkgNetworkService == null) bindSkgNetworkService();
        if (mSkgNetworkService == null) throw new RemoteException("skg_service is not available");
        return mSkgNetworkService;
    }

    public static void rebindSkgNetworkService(){
        bindSkgNetworkService();
    }

    /**
     * The outer check skips the lock once the instance exists, and the inner one stops two threads
     * that both saw null from each building one. The instance is returned even if the
     * constructor's bind found no service.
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

    public String getWifiPassword(String wifiSSID) {
        try {
            return boundSkgNetworkService().getWifiPassword(wifiSSID);
        } catch (RemoteException e) {
            e.printStackTrace();
            // This null cannot be told apart from a null password returned by the service itself.
            return null;
        }
    }

    public boolean isHotspotOpen() {
        try {
            return boundSkgNetworkService().isHotspotOpen();
        } catch (RemoteException e) {
            e.printStackTrace();
            // False here covers both a closed hotspot and an unreachable service.
            return false;
        }
    }

    public boolean isWiredOpen() {
        try {
            return boundSkgNetworkService().isWiredOpen();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean isWirelessOpen() {
        try {
            return boundSkgNetworkService().isWirelessOpen();
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void setHotspotEnable(boolean enable) {
        try {
            // The setters return nothing, so a failed or unbound call is only printed and the
            // caller gets no sign of it.
            boundSkgNetworkService().setHotspotEnable(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setWifiEnable(boolean enable) {
        try {
            boundSkgNetworkService().setWifiEnable(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void setWiredEnable(boolean enable) {
        try {
            boundSkgNetworkService().setWiredEnable(enable);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
