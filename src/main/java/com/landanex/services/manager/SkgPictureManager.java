/*
 * Wraps the picture part of the "skg_service" system service in a process-wide singleton: getters
 * read display settings such as backlight, contrast, colour gains and offsets, gamma, HDR and
 * zoom, and setters write them. The sub-interface is fetched through ServiceManager and kept in
 * one static volatile field shared by all callers. A death recipient watches that binder and
 * clears and refetches the interface when it dies. Every forwarding method goes through
 * boundSkgPictureService, which binds again if nothing is held. Each one turns a missing service
 * or RemoteException into a fixed result: 0 for getters, false for boolean setters, and nothing
 * for setHdr.
 */
package com.landanex.services.manager;

import android.os.IBinder;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.util.Log;

import com.landanex.services.ISkgPicture;
import com.landanex.services.ISkgService;

public class SkgPictureManager {
    /**
     * Null before the first successful bind, after binderDied clears it, or when a lookup finds no
     * service. Volatile so that the clear and rebind done on the binder thread are seen by threads
     * calling the forwarding methods.
     */
    private static volatile ISkgPicture mSkgPictureService;
    private static volatile SkgPictureManager mSkgPictureManager = null;
    // Rebinds to the service once the remote process has died.
    private static IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public void binderDied() {
            Log.e("SkgPictureManager", "------------deathRecipient binderDied------------");
            // When nothing is held the callback is a no-op. Unlinking comes before
            // clearSkgPictureService because after the clear the getter returns null and the old
            // interface can no longer be reached.
            if(getSkgPictureService() != null) {
                getSkgPictureService().asBinder().unlinkToDeath(this, 0);
                clearSkgPictureService();
                // The 100 ms pause sits between the clear and the new lookup, and an interrupted
                // sleep is printed with the rebind going ahead anyway. A rebind that finds no
                // service leaves the field null, and the next forwarding call tries again through
                // boundSkgPictureService.
                try {
                    Thread.sleep(100);
                }catch(Exception e) {
                    e.printStackTrace();
                }
                rebindSkgPictureService();
            }
        }
    };

    private SkgPictureManager(){
        bindSkgPictureService();
    }

    public static ISkgPicture getSkgPictureService(){
        return mSkgPictureService;
    }

    public static void clearSkgPictureService(){
        mSkgPictureService = null;
    }

    private static void bindSkgPictureService(){
        IBinder binder = ServiceManager.getService("skg_service");
        // ServiceManager.getService returns null when nothing is registered under the name; the
        // method then returns without touching the field.
        if (binder == null) return;
        try {
            // The sub-interface is requested from the top-level service on every bind, so a rebind
            // after a death stores the interface the newly found service hands out.
            mSkgPictureService = ISkgService.Stub.asInterface(binder).getSkgPicture();
            // Links to the picture sub-interface, the binder that binderDied unlinks from, so the
            // death of the whole service triggers the rebind.
            mSkgPictureService.asBinder().linkToDeath(deathRecipient, 0);
        } catch (RemoteException e) {
            // A RemoteException from getSkgPicture leaves the field unchanged. One from
            // linkToDeath comes after the assignment, so the interface is kept without a death
            // recipient attached.
            e.printStackTrace();
        }
    }

    /**
     * The interface that the forwarding methods call. While none is held it binds again, and if the
     * service still can't be had it throws, so the caller gets the method's fallback.
     */
    private static ISkgPicture boundSkgPictureService() throws RemoteException {
        if (mSkgPictureService == null) bindSkgPictureService();
        if (mSkgPictureService == null) throw new RemoteException("skg_service is not available");
        return mSkgPictureService;
    }

    public static void rebindSkgPictureService(){
        bindSkgPictureService();
    }

    /**
     * Double-checked locking on the class object; the volatile field makes the fully built
     * instance visible to threads that skip the lock. The constructor runs the first bind, and the
     * instance is returned even if that bind found no service, since each call binds on demand.
     */
    public static SkgPictureManager getInstance(){
        if(mSkgPictureManager == null){
            synchronized (SkgPictureManager.class){
                if(mSkgPictureManager == null){
                    mSkgPictureManager = new SkgPictureManager();
                }
            }
        }
        return mSkgPictureManager;
    }

    public int getBacklight() {
        try {
            return boundSkgPictureService().getBacklight();
        } catch (RemoteException e) {
            e.printStackTrace();
            // Getters return 0 when no service can be reached or the call throws, so a real
            // reading of 0 looks the same as a failure.
            return 0;
        }
    }

    public int getBrightness() {
        try {
            return boundSkgPictureService().getBrightness();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * The mode argument is passed through unchanged; the values it accepts are up to the service.
     */
    public int getColorBgain(int mode) {
        try {
            return boundSkgPictureService().getColorBgain(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getColorBoffset(int mode) {
        try {
            return boundSkgPictureService().getColorBoffset(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getColorGgain(int mode) {
        try {
            return boundSkgPictureService().getColorGgain(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getColorGoffset(int mode) {
        try {
            return boundSkgPictureService().getColorGoffset(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getColorRange() {
        try {
            return boundSkgPictureService().getColorRange();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getColorRgain(int mode) {
        try {
            return boundSkgPictureService().getColorRgain(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getColorRoffset(int mode) {
        try {
            return boundSkgPictureService().getColorRoffset(mode);
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getColorTemperature() {
        try {
            return boundSkgPictureService().getColorTemperature();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getContrast() {
        try {
            return boundSkgPictureService().getContrast();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getEDIDVersion() {
        try {
            return boundSkgPictureService().getEDIDVersion();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getGamma() {
        try {
            return boundSkgPictureService().getGamma();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getHdr() {
        try {
            return boundSkgPictureService().getHdr();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getPictureMode() {
        try {
            return boundSkgPictureService().getPictureMode();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getSaturation() {
        try {
            return boundSkgPictureService().getSaturation();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getSharpness() {
        try {
            return boundSkgPictureService().getSharpness();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public int getZoomMode() {
        try {
            return boundSkgPictureService().getZoomMode();
        } catch (RemoteException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public boolean setBacklight(int value) {
        try {
            return boundSkgPictureService().setBacklight(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            // Boolean setters pass on the service's own result and return false on failure. A
            // false may therefore mean either a rejected value or an unreachable service.
            return false;
        }
    }

    public boolean setBrightness(int value) {
        try {
            return boundSkgPictureService().setBrightness(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike getColorBgain, this takes no mode argument; only the value is sent.
     */
    public boolean setColorBgain(int value) {
        try {
            return boundSkgPictureService().setColorBgain(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean setColorBoffset(int value) {
        try {
            return boundSkgPictureService().setColorBoffset(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean setColorGgain(int value) {
        try {
            return boundSkgPictureService().setColorGgain(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean setColorGoffset(int value) {
        try {
            return boundSkgPictureService().setColorGoffset(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean setColorRange(int value) {
        try {
            return boundSkgPictureService().setColorRange(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean setColorRgain(int value) {
        try {
            return boundSkgPictureService().setColorRgain(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean setColorRoffset(int value) {
        try {
            return boundSkgPictureService().setColorRoffset(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean setColorTemperature(int value) {
        try {
            return boundSkgPictureService().setColorTemperature(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean setContrast(int value) {
        try {
            return boundSkgPictureService().setContrast(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean setEDIDVersion(int value) {
        try {
            return boundSkgPictureService().setEDIDVersion(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean setGamma(int value) {
        try {
            return boundSkgPictureService().setGamma(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Unlike the other setters, this returns nothing to the caller, so a failed or unbound call
     * shows only in the printed stack trace.
     */
    public void setHdr(int value) {
        try {
            boundSkgPictureService().setHdr(value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public boolean setPictureMode(int value) {
        try {
            return boundSkgPictureService().setPictureMode(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean setSaturation(int value) {
        try {
            return boundSkgPictureService().setSaturation(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean setSharpness(int value) {
        try {
            return boundSkgPictureService().setSharpness(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The three channel values go to the service in red, green, blue order, with no range check on
     * this side.
     */
    public boolean setUserColorTemperature(int red, int green, int blue) {
        try {
            return boundSkgPictureService().setUserColorTemperature(red, green, blue);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * The four values are forwarded in the declared order: brightness, contrast, saturation,
     * gamma. All are int, so swapped arguments at a call site are not caught by the compiler.
     */
    public boolean setUserPictureMode(int brightness, int contrast,
                                      int saturation, int gamma) {
        try {
            return boundSkgPictureService().setUserPictureMode(brightness, contrast, saturation, gamma);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * As with the other boolean setters, false covers both a rejected zoom mode and a service that
     * could not be reached.
     */
    public boolean setZoomMode(int value) {
        try {
            return boundSkgPictureService().setZoomMode(value);
        } catch (RemoteException e) {
            e.printStackTrace();
            return false;
        }
    }
}
