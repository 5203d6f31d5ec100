// Stand-in for the TV's `skg_service` device service, which can't be had here: it implements the
// service's interfaces in this process, keeps each value that a setter gives and answers it back
// from the matching getter, and registers itself under `skg_service` in Robolectric's
// ServiceManager, where the com.landanex.services managers look it up. Its binders keep death links
// as a remote binder does, and die() tells each linked recipient, as the service's death would.
package skg;

import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.IBinder.DeathRecipient;
import android.os.StatFs;

import com.landanex.services.ISkgNetwork;
import com.landanex.services.ISkgPicture;
import com.landanex.services.ISkgService;
import com.landanex.services.ISkgSettings;
import com.landanex.services.ISkgSource;
import com.landanex.services.ISkgVoice;

import org.robolectric.shadows.ShadowServiceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;

public class SkgServiceStandIn extends ISkgService.Stub {
    /** Every value set, by name. */
    public final Map<String, Object> values = new HashMap<>();
    /** The calls that have no value to keep (reboot, kiosk...), in order. */
    public final List<String> commands = new ArrayList<>();

    private final Network network = new Network();
    private final Picture picture = new Picture();
    private final Settings settings = new Settings();
    private final Source source = new Source();
    private final Voice voice = new Voice();

    /** Registers this stand-in as `skg_service`. */
    public SkgServiceStandIn register() {
        ShadowServiceManager.addBinderService("skg_service", ISkgService.class, this);
        return this;
    }

    /** The recipients linked to each of this service's binders. */
    private final Map<IBinder, Set<DeathRecipient>> links = new HashMap<>();

    /** The service's process dies: each recipient linked to one of its binders is told. */
    public void die() {
        // Only the five sub-service binders record death links. This class does not override
        // linkToDeath, so a recipient linked to the registered skg_service binder itself goes
        // through Binder's local no-op and is never told here, though the death of a real remote
        // service would reach it. After this call every binder still answers calls and reports
        // itself alive, whereas a dead remote binder throws DeadObjectException on calls and
        // returns false from isBinderAlive.
        for (Set<DeathRecipient> recipients : new ArrayList<>(links.values()))
            for (DeathRecipient recipient : new ArrayList<>(recipients)) recipient.binderDied();
    }

    private void link(IBinder binder, DeathRecipient recipient) {
        links.computeIfAbsent(binder, b -> new LinkedHashSet<>()).add(recipient);
    }

    /** As a remote binder, unlinking a recipient that was never linked to it throws. */
    private boolean unlink(IBinder binder, DeathRecipient recipient) {
        if (!links.containsKey(binder) || !links.get(binder).remove(recipient))
            throw new NoSuchElementException("Death link does not exist");
        return true;
    }

    @SuppressWarnings("unchecked")
    private <T> T get(String key, T fallback) {
        return values.containsKey(key) ? (T) values.get(key) : fallback;
    }

    private boolean put(String key, Object value) {
        values.put(key, value);
        return true;
    }

    @Override public ISkgNetwork getSkgNetwork() { return network; }
    @Override public ISkgPicture getSkgPicture() { return picture; }
    @Override public ISkgSettings getSkgSettings() { return settings; }
    @Override public ISkgSource getSkgSource() { return source; }
    @Override public ISkgVoice getSkgVoice() { return voice; }

    private class Network extends ISkgNetwork.Stub {
        /**
         * Here and in the other four binders, a recipient is recorded even after die(), whereas
         * linkToDeath on a dead remote binder throws DeadObjectException.
         */
        @Override public void linkToDeath(DeathRecipient recipient, int flags) { link(this, recipient); }
        @Override public boolean unlinkToDeath(DeathRecipient recipient, int flags) { return unlink(this, recipient); }
        @Override public String getWifiPassword(String ssid) { return get("wifiPassword:" + ssid, null); }
        @Override public boolean isHotspotOpen() { return get("hotspot", false); }
        @Override public boolean isWiredOpen() { return get("wired", false); }
        @Override public boolean isWirelessOpen() { return get("wifi", false); }
        @Override public void setHotspotEnable(boolean enable) { put("hotspot", enable); }
        @Override public void setWifiEnable(boolean enable) { put("wifi", enable); }
        @Override public void setWiredEnable(boolean enable) { put("wired", enable); }
    }

    /** Picture values; the colour gains and offsets are kept for each colour temperature. */
    private class Picture extends ISkgPicture.Stub {
        @Override public void linkToDeath(DeathRecipient recipient, int flags) { link(this, recipient); }
        @Override public boolean unlinkToDeath(DeathRecipient recipient, int flags) { return unlink(this, recipient); }
        private int i(String key) { return get(key, 0); }
        private String colour(String key) { return key + ":" + getColorTemperature(); }
        @Override public int getBacklight() { return i("backlight"); }
        @Override public int getBrightness() { return i("brightness"); }
        @Override public int getColorBgain(int mode) { return i("bgain:" + mode); }
        @Override public int getColorBoffset(int mode) { return i("boffset:" + mode); }
        @Override public int getColorGgain(int mode) { return i("ggain:" + mode); }
        @Override public int getColorGoffset(int mode) { return i("goffset:" + mode); }
        @Override public int getColorRange() { return i("colorRange"); }
        @Override public int getColorRgain(int mode) { return i("rgain:" + mode); }
        @Override public int getColorRoffset(int mode) { return i("roffset:" + mode); }
        @Override public int getColorTemperature() { return i("colorTemperature"); }
        @Override public int getContrast() { return i("contrast"); }
        @Override public int getEDIDVersion() { return i("edid"); }
        @Override public int getGamma() { return i("gamma"); }
        @Override public int getHdr() { return i("hdr"); }
        @Override public int getPictureMode() { return i("pictureMode"); }
        @Override public int getSaturation() { return i("saturation"); }
        @Override public int getSharpness() { return i("sharpness"); }
        @Override public int getZoomMode() { return i("zoom"); }
        @Override public boolean setBacklight(int value) { return put("backlight", value); }
        @Override public boolean setBrightness(int value) { return put("brightness", value); }
        @Override public boolean setColorBgain(int value) { return put(colour("bgain"), value); }
        @Override public boolean setColorBoffset(int value) { return put(colour("boffset"), value); }
        @Override public boolean setColorGgain(int value) { return put(colour("ggain"), value); }
        @Override public boolean setColorGoffset(int value) { return put(colour("goffset"), value); }
        @Override public boolean setColorRange(int value) { return put("colorRange", value); }
        @Override public boolean setColorRgain(int value) { return put(colour("rgain"), value); }
        @Override public boolean setColorRoffset(int value) { return put(colour("roffset"), value); }
        @Override public boolean setColorTemperature(int value) { return put("colorTemperature", value); }
        @Override public boolean setContrast(int value) { return put("contrast", value); }
        @Override public boolean setEDIDVersion(int value) { return put("edid", value); }
        @Override public boolean setGamma(int value) { return put("gamma", value); }
        @Override public void setHdr(int value) { put("hdr", value); }
        @Override public boolean setPictureMode(int value) { return put("pictureMode", value); }
        @Override public boolean setSaturation(int value) { return put("saturation", value); }
        @Override public boolean setSharpness(int value) { return put("sharpness", value); }
        @Override public boolean setZoomMode(int value) { return put("zoom", value); }

        @Override public boolean setUserColorTemperature(int red, int green, int blue) {
            return setColorRgain(red) && setColorGgain(green) && setColorBgain(blue);
        }

        @Override public boolean setUserPictureMode(int brightness, int contrast, int saturation, int gamma) {
            return setBrightness(brightness) && setContrast(contrast) && setSaturation(saturation) && setGamma(gamma);
        }
    }

    private class Settings extends ISkgSettings.Stub {
        @Override public void linkToDeath(DeathRecipient recipient, int flags) { link(this, recipient); }
        @Override public boolean unlinkToDeath(DeathRecipient recipient, int flags) { return unlink(this, recipient); }
        private final List<String> bootPlans = new ArrayList<>();
        private final List<String> shutdownPlans = new ArrayList<>();
        private final Set<String> disabledKeys = new LinkedHashSet<>();

        private void command(String name) { commands.add(name); }
        @Override public void addBootPlan(String json) { bootPlans.add(json); }
        @Override public void addShutDownPlan(String json) { shutdownPlans.add(json); }
        @Override public void bootPlanOpen(boolean open) { put("bootPlanOpen", open); }
        @Override public void deleteBootPlan(int index) { bootPlans.remove(index); }
        @Override public void deleteShutdownPlan(int index) { shutdownPlans.remove(index); }
        @Override public void updateBootPlan(int index, String json) { bootPlans.set(index, json); }
        @Override public void updateShutdownPlan(int index, String json) { shutdownPlans.set(index, json); }
        @Override public List<String> getBootPlans() { return new ArrayList<>(bootPlans); }
        @Override public List<String> getShutdownPlans() { return new ArrayList<>(shutdownPlans); }
        @Override public boolean isBootPlanOpen() { return get("bootPlanOpen", false); }
        @Override public boolean isShutdownOpen() { return get("shutdownPlanOpen", false); }
        @Override public void shutdownPlanOpen(boolean open) { put("shutdownPlanOpen", open); }
        @Override public void noPlaybackPlan() { command("noPlaybackPlan"); }

        /** The keys now disabled, comma-separated. */
        @Override public String disableKeyPressList(String[] keys) {
            disabledKeys.addAll(Arrays.asList(keys));
            return String.join(",", disabledKeys);
        }

        @Override public String enableKeyPressList(String[] keys) {
            disabledKeys.removeAll(Arrays.asList(keys));
            return String.join(",", disabledKeys);
        }

        @Override public void disableTimer() { put("timer", false); }
        @Override public void enableTimer() { put("timer", true); }
        @Override public void radixDisableTimer() { put("radixTimer", false); }
        @Override public void radixEnableTimer() { put("radixTimer", true); }
        @Override public void radixResetTimer() { command("radixResetTimer"); }

        @Override public boolean factoryReset() {
            values.clear();
            bootPlans.clear();
            shutdownPlans.clear();
            disabledKeys.clear();
            command("factoryReset");
            return true;
        }

        @Override public void forbidInstallApk(boolean forbid) { put("forbidInstallApk", forbid); }
        @Override public void rebootSystem() { command("rebootSystem"); }
        @Override public void shutdownMachineNow() { command("shutdownMachineNow"); }
        @Override public void startKiosk() { put("kiosk", true); }
        @Override public void quitKiosk() { put("kiosk", false); }
        @Override public String getAndroidVersion() { return Build.VERSION.RELEASE; }
        @Override public String getDeviceModel() { return get("deviceModel", Build.MODEL); }
        @Override public String getDeviceName() { return get("deviceName", Build.DEVICE); }
        @Override public String getEthernetMAC() { return get("ethernetMac", ""); }
        @Override public String getSerialNumber() { return get("serial", ""); }
        @Override public String[] getDeviceInfo() { return new String[] {getDeviceModel(), getDeviceName(), getSerialNumber()}; }

        @Override public String getRamAvailableSize() { return String.valueOf(Runtime.getRuntime().freeMemory()); }
        @Override public String getRamTotalSize() { return String.valueOf(Runtime.getRuntime().totalMemory()); }
        @Override public String getRomAvailableSize() { return String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getAvailableBytes()); }
        @Override public String getRomTotalSize() { return String.valueOf(new StatFs(Environment.getDataDirectory().getPath()).getTotalBytes()); }

        @Override public String getResolution() {
            android.util.DisplayMetrics metrics = android.content.res.Resources.getSystem().getDisplayMetrics();
            return metrics.widthPixels + "x" + metrics.heightPixels;
        }

        @Override public boolean getRunningTasksHomeInStackMatch(String extraText, String packageName) { return false; }
        @Override public boolean getRunningTasksInStackMatch(String extraText, String packageName) { return false; }
        @Override public String getScreenNumberPin() { return get("screenNumberPin", ""); }
        @Override public String getSoftwareVersion() { return Build.DISPLAY; }
        @Override public int getButtonLockState() { return get("buttonLock", 0); }
        @Override public int getRemoteLockState() { return get("remoteLock", 0); }
        @Override public int getScreenState() { return get("screenState", 1); }
        @Override public int getLanguage() { return get("language", 2); }
        @Override public boolean getRS232Status() { return get("rs232", 0) > 0; }
        @Override public boolean getScreenLockState() { return get("screenLock", false); }
        @Override public boolean getTempControl() { return get("tempControl", false); }
        @Override public boolean getTempWarning() { return get("tempWarning", false); }
        @Override public boolean getWakeUpNetWork() { return get("wakeUpNetwork", 0) != 0; }
        @Override public boolean getWakeUpSource() { return get("wakeUpSource", 0) != 0; }
        @Override public void setButtonLockState(int state) { put("buttonLock", state); }
        @Override public void setDeviceModel(String model) { put("deviceModel", model); }
        @Override public void setDeviceName(String name) { put("deviceName", name); }
        @Override public void setEthernetMAC(String mac) { put("ethernetMac", mac); }
        @Override public void setLanguage(int language) { put("language", language); }
        @Override public void setNoSignalShutDown(int seconds) { put("noSignalShutdown", seconds); }
        @Override public void setRS232Status(int baudRate) { put("rs232", baudRate); }
        @Override public void setRemoteLockState(int state) { put("remoteLock", state); }
        @Override public void setScreenLockState(boolean locked) { put("screenLock", locked); }
        @Override public void setScreenOrientation(String direction) { put("orientation", direction); }
        @Override public void setScreenState(int state) { put("screenState", state); }
        @Override public void setSerialNumber(String serial) { put("serial", serial); }
        @Override public void setTempControl(boolean on) { put("tempControl", on); }
        @Override public void setTempWarning(boolean on) { put("tempWarning", on); }
        @Override public void setUDiskLockStatus(boolean locked) { put("uDiskLock", locked); }
        @Override public void setWakeUpNetWork(int flag) { put("wakeUpNetwork", flag); }
        @Override public void setWakeUpSource(int flag) { put("wakeUpSource", flag); }
    }

    private class Source extends ISkgSource.Stub {
        @Override public void linkToDeath(DeathRecipient recipient, int flags) { link(this, recipient); }
        @Override public boolean unlinkToDeath(DeathRecipient recipient, int flags) { return unlink(this, recipient); }
        private final String[] names = {"ANDROID", "HDMI1", "HDMI2", "OPS", "SDI", "DP", "TYPEC"};
        @Override public int getBootSource() { return get("bootSource", 0); }
        @Override public int getCurrentSource() { return get("source", 0); }
        @Override public boolean getSourceAutoJump() { return get("autoJump", false); }
        @Override public String getSourcePriority() { return get("priority", "HDMI1,HDMI2,OPS,TYPEC,DP"); }
        @Override public boolean setBootSource(int source) { return source >= 0 && source < names.length && put("bootSource", source); }
        @Override public boolean setSource(int source) { return source >= 0 && source < names.length && put("source", source); }
        @Override public void setSourceAutoJump(boolean on) { put("autoJump", on); }
        @Override public void setSourcePriority(String priority) { put("priority", priority); }

        /** The current source's name, the boot source's name and the priority. */
        @Override public String[] getSourceInfo() {
            return new String[] {names[getCurrentSource()], names[getBootSource()], getSourcePriority()};
        }
    }

    private class Voice extends ISkgVoice.Stub {
        @Override public void linkToDeath(DeathRecipient recipient, int flags) { link(this, recipient); }
        @Override public boolean unlinkToDeath(DeathRecipient recipient, int flags) { return unlink(this, recipient); }
        @Override public int getBalance() { return get("balance", 0); }
        @Override public int getBass() { return get("bass", 0); }
        @Override public boolean getListeningModel() { return get("listening", false); }
        @Override public int getOutputDevice() { return get("output", 0); }
        @Override public int getTreble() { return get("treble", 0); }
        @Override public int getVolume() { return get("volume", 0); }
        @Override public boolean setBalance(int balance) { return put("balance", balance); }
        @Override public boolean setBass(int bass) { return put("bass", bass); }
        @Override public void setListeningModel(boolean on) { put("listening", on); }
        @Override public boolean setOutputDevice(int device) { return put("output", device); }
        @Override public boolean setTreble(int treble) { return put("treble", treble); }
        @Override public boolean setVolume(int volume, boolean fromUser) { return volume >= 0 && volume <= 100 && put("volume", volume); }
    }
}
