/*
 * Drives the launcher screen (MainActivity) and the setup screen (SetupActivity) under Robolectric
 * and checks which activity each one starts next. The route depends on the overlay permission, the
 * Fire TV system feature and the skip flag that the setup screen's back button stores. Each test
 * sets the shadow state first, then builds the activity, then reads the next started intent
 * through nextStarted. clearStores runs before every test so that a skip stored by one test cannot
 * reroute the launcher in another.
 */
package uk.co.dalreria.trilbytvplayer

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import unnamed.settingsStore

@RunWith(RobolectricTestRunner::class)
class StartScreensTest {
    private val app: Application = RuntimeEnvironment.getApplication()

    @Before
    fun clearStores() = unnamed.resetStores(app)

    /** Runs the main looper until the screen under test starts another activity. */
    private fun nextStarted(): Intent {
        // The limit is ten seconds of real time. Work that finishes on other threads can post to
        // the main looper after an idle has already run, so the loop repeats idle, check and a 10
        // ms sleep rather than relying on a single idle.
        val end = System.currentTimeMillis() + 10_000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            // nextStartedActivity removes the intent it returns, so each call sees only activities
            // started after the previous call. The back test relies on this when it checks two
            // launches in a row.
            shadowOf(app).nextStartedActivity?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("no activity started")
    }

    @Test
    fun launcherRoutesToSetupWithoutOverlayPermission() {
        // The permission is off and there is no Fire TV feature, so the only route open is to
        // setup.
        ShadowSettings.setCanDrawOverlays(false)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // Before routing, the launcher must have filled device_details with text that is not
        // blank.
        assertTrue(main.findViewById<TextView>(R.id.device_details).text.isNotBlank())
        assertEquals(SetupActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun launcherRoutesToPlayerWithOverlayPermission() {
        ShadowSettings.setCanDrawOverlays(true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(PlayerActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun fireTvGoesToThePlayerWithoutThePermission() {
        ShadowSettings.setCanDrawOverlays(false)
        // With the Fire TV feature present, the player is expected even though the permission
        // stays off.
        shadowOf(app.packageManager).setSystemFeature("amazon.hardware.fire_tv", true)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(PlayerActivity::class.java.name, nextStarted().component!!.className)
        // Resets GeneralHelpers.isFireOs to null so that later tests do not see this test's Fire
        // TV value.
        unnamed.GeneralHelpers.isFireOs = null
    }

    @Test
    fun setupShowsTheProblemAndStartOpensThePermissionPage() {
        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        val problem = setup.findViewById<TextView>(R.id.problem_detail).text.toString()
        // Only the ending is checked, so text placed before the first step can change freely.
        assertTrue(problem.endsWith(setup.getString(R.string.problem_step_1)))
        setup.findViewById<TextView>(R.id.button_start).performClick()
        // The start button is matched by intent action, not by component, because it opens the
        // system overlay-permission page.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, nextStarted().action)
    }

    @Test
    fun backStoresTheSkipSoTheLauncherGoesToThePlayer() {
        ShadowSettings.setCanDrawOverlays(false)
        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        setup.findViewById<TextView>(R.id.button_back).performClick()
        assertEquals(PlayerActivity::class.java.name, nextStarted().component!!.className)
        // runBlocking reads the first value of the settings flow, which is the skip flag as
        // currently stored.
        assertTrue(runBlocking { app.settingsStore.data.first().skip })
        // A fresh launcher built after the skip is stored must go to the player, although the
        // permission is still off.
        Robolectric.buildActivity(MainActivity::class.java).setup()
        assertEquals(PlayerActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun resetStartsOverAtTheLauncher() {
        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        setup.findViewById<TextView>(R.id.button_reset).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun grantingThePermissionOpensThePlayerOnFocus() {
        ShadowSettings.setCanDrawOverlays(true)
        val setup = Robolectric.buildActivity(SetupActivity::class.java).setup().get()
        // Calling this directly imitates the window regaining focus after the user returns from
        // the settings page with the permission granted.
        setup.onWindowFocusChanged(true)
        assertEquals(PlayerActivity::class.java.name, nextStarted().component!!.className)
    }
}
