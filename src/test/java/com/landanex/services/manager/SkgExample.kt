/*
 * Registers a service object, then sets one value through each manager's singleton and prints what
 * that manager reads back, showing each write travelling through the same service.
 */
package com.landanex.services.manager

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import skg.SkgServiceStandIn

/** README example: each manager sets a value on the TV's device service and reads it back. */
@RunWith(RobolectricTestRunner::class)
class SkgExample {
    @Test
    fun run() {
        // The service is registered before any manager is first used, so the managers have
        // something to bind to.
        SkgServiceStandIn().register()
        SkgNetworkManager.getInstance().setWiredEnable(true)
        println("network: wired open = " + SkgNetworkManager.getInstance().isWiredOpen)
        SkgPictureManager.getInstance().setBacklight(80)
        println("picture: backlight = " + SkgPictureManager.getInstance().backlight)
        SkgSettingsManager.getInstance().setScreenOrientation("90")
        SkgSettingsManager.getInstance().setDeviceName("Reception")
        println("settings: device name = " + SkgSettingsManager.getInstance().deviceName)
        SkgSourceManager.getInstance().setSource(SkgSourceManager.INPUT_SOURCE_HDMI1)
        // Index 0 of sourceInfo holds the current source's name, as the managers test checks with
        // HDMI2.
        println("source: current = " + SkgSourceManager.getInstance().sourceInfo[0])
        SkgVoiceManager.getInstance().setVolume(25, true)
        println("voice: volume = " + SkgVoiceManager.getInstance().volume)
    }
}
