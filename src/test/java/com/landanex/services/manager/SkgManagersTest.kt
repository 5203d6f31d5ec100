/*
 * Checks each manager's writes and reads against a freshly registered service object, then how the
 * managers recover once that service dies. Before every test a new service is registered and
 * bound. The last two tests cover two cases: a replacement service registered before the old one
 * dies, and no service being available at all.
 */
package com.landanex.services.manager

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowServiceManager
import skg.SkgServiceStandIn

@RunWith(RobolectricTestRunner::class)
class SkgManagersTest {
    /**
     * Kept so tests can inspect what reached this service and can kill it.
     */
    private lateinit var service: SkgServiceStandIn

    @Before
    fun register() {
        service = SkgServiceStandIn().register()
        // the managers are process-wide: bind each to this test's service
        listOf("Network", "Picture", "Settings", "Source", "Voice").forEach {
            // The managers are reached by reflection through a name pattern: Network gives
            // SkgNetworkManager and its static rebindSkgNetworkService, which invoke(null) can
            // call because it is static. Renaming a manager or its method makes setup fail with
            // ClassNotFoundException or NoSuchMethodException.
            Class.forName("com.landanex.services.manager.Skg${it}Manager").getMethod("rebindSkg${it}Service").invoke(null)
        }
    }

    @Test
    fun network() {
        val network = SkgNetworkManager.getInstance()
        network.setWifiEnable(true)
        network.setHotspotEnable(false)
        assertTrue(network.isWirelessOpen)
        assertFalse(network.isHotspotOpen)
    }

    @Test
    fun picture() {
        val picture = SkgPictureManager.getInstance()
        assertTrue(picture.setBrightness(42))
        picture.setColorTemperature(2)
        picture.setUserColorTemperature(10, 20, 30)
        picture.setEDIDVersion(2)
        picture.setColorRange(1)
        assertEquals(42, picture.brightness)
        // The three gains are read back for colour temperature 2, the one set just before, giving
        // 10, 20 and 30.
        assertEquals(listOf(10, 20, 30), listOf(picture.getColorRgain(2), picture.getColorGgain(2), picture.getColorBgain(2)))
        assertEquals(2, picture.edidVersion)
    }

    @Test
    fun settings() {
        val settings = SkgSettingsManager.getInstance()
        settings.setDeviceName("Lobby screen")
        settings.addBootPlan("{\"time\":\"08:00\"}")
        assertEquals("Lobby screen", settings.deviceName)
        assertEquals(listOf("{\"time\":\"08:00\"}"), settings.bootPlans)
        assertEquals("KEYCODE_HOME", settings.disableKeyPressList(arrayOf("KEYCODE_HOME")))
        settings.rebootSystem()
        // A reboot is recorded as a command rather than as a stored value.
        assertEquals(listOf("rebootSystem"), service.commands)
    }

    @Test
    fun source() {
        val source = SkgSourceManager.getInstance()
        assertTrue(source.setSource(SkgSourceManager.INPUT_SOURCE_HDMI2))
        // An unknown input such as 99 is refused and leaves HDMI2 current.
        assertFalse(source.setSource(99))
        assertEquals(SkgSourceManager.INPUT_SOURCE_HDMI2, source.currentSource)
        assertArrayEquals(arrayOf("HDMI2", "ANDROID", "HDMI1,HDMI2,OPS,TYPEC,DP"), source.sourceInfo)
    }

    @Test
    fun voice() {
        val voice = SkgVoiceManager.getInstance()
        assertTrue(voice.setVolume(35, true))
        // 140 is refused and the volume stays at 35.
        assertFalse(voice.setVolume(140, true))
        assertEquals(35, voice.volume)
    }

    @Test
    fun rebindsToTheNewServiceAfterTheOldOneDies() {
        SkgVoiceManager.getInstance().setVolume(10, false)
        // The new service is registered before the old one dies, so the managers find it when they
        // rebind.
        val restarted = SkgServiceStandIn().register()
        restarted.values.putAll(mapOf("wifi" to true, "brightness" to 7, "deviceName" to "Hall", "source" to 3))
        service.die()
        // Reading 0 rather than the old 10 shows the dead binding is no longer used.
        assertEquals(0, SkgVoiceManager.getInstance().volume)
        SkgVoiceManager.getInstance().setVolume(20, false)
        assertEquals(20, restarted.values["volume"])
        // The write reached only the new service; the dead one still holds 10.
        assertEquals(10, service.values["volume"])
        assertTrue(SkgNetworkManager.getInstance().isWirelessOpen)
        assertEquals(7, SkgPictureManager.getInstance().brightness)
        assertEquals("Hall", SkgSettingsManager.getInstance().deviceName)
        assertEquals(3, SkgSourceManager.getInstance().currentSource)
    }

    @Test
    fun answersFallbacksWhileTheServiceIsAwayThenBindsAgain() {
        SkgVoiceManager.getInstance().setVolume(10, false)
        // Marking the name unavailable before the death leaves nothing to rebind to, so each
        // manager answers its fallback: 0, false or an empty string.
        ShadowServiceManager.setServiceAvailability("skg_service", false)
        service.die()
        assertEquals(0, SkgVoiceManager.getInstance().volume)
        assertFalse(SkgNetworkManager.getInstance().isWirelessOpen)
        assertEquals(0, SkgPictureManager.getInstance().brightness)
        assertEquals("", SkgSettingsManager.getInstance().deviceName)
        assertFalse(SkgSourceManager.getInstance().setSource(SkgSourceManager.INPUT_SOURCE_OPS))
        ShadowServiceManager.setServiceAvailability("skg_service", true)
        // Once the name is available again, the next call binds to the registered service, whose
        // stored volume 10 outlived its death.
        assertEquals(10, SkgVoiceManager.getInstance().volume)
        assertTrue(SkgSourceManager.getInstance().setSource(SkgSourceManager.INPUT_SOURCE_OPS))
    }
}
