/*
 * Screen that asks for the permission to draw over other apps, using the same full-screen window
 * setup as MainActivity. It shows the device description and a problem text, and wires three
 * buttons to NavClickListener instances told apart by the codes 0, 1 and 2. Whenever its window
 * regains focus while the permission is held, it moves on to PlayerActivity. updateSettings writes
 * the skip flag that MainActivity.launchStartScreen reads to bypass this screen.
 */
package uk.co.dalreria.trilbytvplayer

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.Log
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import unnamed.BaseActivity
import unnamed.NavClickListener
import unnamed.ServiceBinding
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.activity.enableEdgeToEdge
import unnamed.settingsStore

class SetupActivity : BaseActivity() {
    /**
     * updateData reads the current PlayerSetup, builds a copy with skip set and writes it back in
     * one transaction. It must be called from a coroutine.
     */
    suspend fun updateSettings() {
        val store = applicationContext.settingsStore
        store.updateData { PlayerSetup.newBuilder(it).setSkip().build() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("SetupActivity", "onCreate")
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

        setContentView(R.layout.activity_setup)

        // Device
        val deviceDetails: TextView = findViewById(R.id.device_details)
        deviceDetails.text = ServiceBinding.describe(applicationContext)
        
        // Problem
        val problemDisplay: TextView = findViewById(R.id.problem_detail)
        // The step text is substituted into the placeholder in problem_description.
        problemDisplay.text = String.format(
            getString(R.string.problem_description),
            getString(R.string.problem_step_1)
        )

        val startButton = findViewById<Button>(R.id.button_start)
        // Each listener holds this activity plus an integer code: 0 for the start button, 1 for
        // back and 2 for reset.
        startButton.setOnClickListener ( NavClickListener(this, 0) )
        findViewById<Button>(R.id.button_back).setOnClickListener(NavClickListener(this, 1))
        findViewById<Button>(R.id.button_reset).setOnClickListener(NavClickListener(this, 2))

    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // Focus comes back whenever a window covering this one goes away, so a permission granted
        // elsewhere is detected here without polling. It is checked again on every focus gain.
        if (hasFocus) {
            if (Settings.canDrawOverlays(applicationContext)) {
                launchPlayer()
            }
        }
    }

    fun launchPlayer() {
        // Same flags as in MainActivity: the player starts in a new, cleared task, so this setup
        // screen is removed and Back does not reopen it.
        val intent = Intent(applicationContext, PlayerActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        applicationContext.startActivity(intent)
    }
}
