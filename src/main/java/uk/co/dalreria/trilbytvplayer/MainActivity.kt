/*
 * Entry screen that makes its window full screen and immersive, shows the device description, and
 * decides on every start where to send the user. onStart refreshes ServiceBinding and then runs
 * launchStartScreen in the lifecycle scope. That method reads the skip flag from settingsStore,
 * which SetupActivity.updateSettings sets, and checks the overlay permission. If neither is in
 * place and the device is not detected as Fire OS, it opens SetupActivity; otherwise it opens
 * PlayerActivity. Both launches clear the task, so this screen does not stay behind them.
 */
package uk.co.dalreria.trilbytvplayer

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.TextView
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import kotlinx.coroutines.flow.map
import unnamed.GeneralHelpers
import unnamed.ServiceBinding
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.activity.enableEdgeToEdge
import unnamed.settingsStore

class MainActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("MainActivity", "onCreate")
        // Window features must be requested before any content is set, so all window setup runs
        // before super.onCreate and setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        enableEdgeToEdge()
        
        // Draw behind the system bars and keep the screen on
        window.setFlags(
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
        )
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        actionBar?.hide()
        
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            window.setDecorFitsSystemWindows(false)
        }

        // Immersive Mode: hide the system bars and other insets
        WindowInsetsControllerCompat(window, window.decorView).apply {
            hide(519)
            hide(WindowInsetsCompat.Type.navigationBars())
            hide(WindowInsetsCompat.Type.statusBars())
            hide(WindowInsetsCompat.Type.ime())
            hide(WindowInsetsCompat.Type.captionBar())
            hide(WindowInsetsCompat.Type.tappableElement())
            hide(WindowInsetsCompat.Type.displayCutout())
        }

        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        // Set device details
        val deviceDetails: TextView = findViewById(R.id.device_details)
        deviceDetails.text = ServiceBinding.describe(applicationContext)
    }

    override fun onStart() {
        super.onStart()
        Log.d("MainActivity", "onStart")
        // Runs on every start, including returns from other apps, before the routing coroutine is
        // launched.
        ServiceBinding.refresh(applicationContext)

        // lifecycleScope cancels this coroutine if the activity is destroyed before the DataStore
        // read finishes.
        lifecycleScope.launch {
            launchStartScreen()
        }
    }

    suspend fun launchStartScreen() {
        val settingsData = applicationContext.settingsStore.data
        // first() takes the current stored value and stops collecting, so this is a one-time read
        // rather than a subscription.
        val setupDone = settingsData.map { it.skip }.first()

        // Check we have permission to draw over other apps
        if (!setupDone && !Settings.canDrawOverlays(applicationContext)) {
            // If the device is an Amazon Fire TV then just launch the player
            val context = applicationContext
            // The feature is probed only while isFireOs is null. This code only ever sets it to
            // true, so on other devices it stays null and is checked again on each start.
            if (GeneralHelpers.isFireOs == null && context != null &&
                context.packageManager.hasSystemFeature("amazon.hardware.fire_tv")
            ) {
                Log.i("GeneralHelpers", "FireOS Device")
                GeneralHelpers.isFireOs = true
            }

            // null and false both count as not Fire OS. For example, with skip unset, no overlay
            // permission and an ordinary device, control comes here, SetupActivity opens, and the
            // return stops the player launch below.
            if (GeneralHelpers.isFireOs != true) {
                // Launch the permission screen
                val intent = Intent(applicationContext, SetupActivity::class.java).apply {
                    // NEW_TASK is needed because the start comes from the application context, not
                    // an activity. Together with CLEAR_TASK it also drops this activity from the
                    // task, so Back does not return here.
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
                applicationContext.startActivity(intent)
                return
            }
        }

        // Launch the stream player
        val intent = Intent(applicationContext, PlayerActivity::class.java).apply {
            // Reached when setup was skipped, the overlay permission is already held, or the
            // device is Fire OS.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        applicationContext.startActivity(intent)
    }
}
