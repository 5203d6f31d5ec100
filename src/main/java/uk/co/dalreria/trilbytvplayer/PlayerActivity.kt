/*
 * Shows the player full screen and runs the reload cycle of the player info. onCreate first shows
 * what is stored, and when that task ends it hands over to PlayerActivityCallback, which drives
 * scheduleReload. scheduleReload queues the refresh and then the caching as unique work, and
 * passes the refresh's finished WorkInfo to a callback. The public fields here hold the state of
 * that cycle.
 */
package uk.co.dalreria.trilbytvplayer

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.launch
import unnamed.BaseActivity
import unnamed.PlayerActivityCallback
import unnamed.PlayerFragment
import unnamed.PlayerTask
import unnamed.PlayerViewModel
import uk.co.dalreria.trilbytvplayer.workers.CacheWorker
import uk.co.dalreria.trilbytvplayer.workers.RefreshWorker

/**
 * The player screen: PlayerFragment full screen, and the reload schedule of the player info
 * (PlayerActivityCallback): each reload runs the refresh work, loads what it stored into the view
 * model and picks the delay to the next one.
 */
class PlayerActivity : BaseActivity() {
    /**
     * JvmField exposes this and the fields below as plain Java fields, so Java code reads and sets
     * them without getters.
     */
    @JvmField
    val viewModelLazy: Lazy<PlayerViewModel> = viewModels()

    /** The last refresh work failed. */
    @JvmField
    var lastWorkFailed = false

    /** While set, each reload follows the last at once. */
    @JvmField
    var reloadPaused = false

    /** Reloads left at the short 10 s interval after the start. */
    @JvmField
    var fastRetriesLeft = 3

    /** Content that the server has announced but not yet sent; reloads wait longer meanwhile. */
    @JvmField
    var pendingContent: Any? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        // A window feature must be requested before any content is set, which here is before
        // super.onCreate and setContentView.
        window.requestFeature(Window.FEATURE_NO_TITLE)
        enableEdgeToEdge()
        window.setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Turning off decor fitting lets the content lay out under the system bars on these
            // older releases.
            window.setDecorFitsSystemWindows(false)
        }
        WindowInsetsControllerCompat(window, window.decorView).hide(519)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_player)
        if (savedInstanceState == null) {
            // After recreation the fragment manager restores the fragment itself, so adding one
            // again would stack a second player.
            supportFragmentManager.beginTransaction().replace(R.id.player_container, PlayerFragment()).commit()
        }
        // The player screen asks now and then for the stored player info to be read again.
        viewModelLazy.value.refreshRequest.observe(this) { lifecycleScope.launch(block = PlayerTask(this, null, 1)) }
        // Show what is stored at once, then reload from the server.
        lifecycleScope.launch(block = PlayerTask(this, null, 1)).invokeOnCompletion(PlayerActivityCallback(this, 0))
    }

    /** Runs the refresh work after the delay, then the caching, and reacts to the refresh's result. */
    fun scheduleReload(seconds: Long) {
        Log.d("PlayerActivity", "Reload in $seconds s")
        // The delay counts from enqueueing, so 10 seconds starts the refresh no sooner than about
        // 10 s later.
        val refresh = OneTimeWorkRequest.Builder(RefreshWorker::class.java).setInitialDelay(seconds, TimeUnit.SECONDS).build()
        // With APPEND_OR_REPLACE, the new chain waits behind an unfinished "refresh" chain and
        // replaces one that failed or was cancelled, so an earlier failure does not block it.
        val workManager = WorkManager.getInstance(applicationContext)
        // The same work as ServiceBinding.refresh, after any run of it that has not finished.
        workManager.beginUniqueWork("refresh", ExistingWorkPolicy.APPEND_OR_REPLACE, refresh)
            .then(OneTimeWorkRequest.from(CacheWorker::class.java)).enqueue()
        // Built once here, so every finished state seen below reaches the same callback object.
        val callback = PlayerActivityCallback(this, 2)
        // Bound to this activity's lifecycle, so nothing is delivered once it is destroyed.
        // Enqueued, blocked and running states are ignored, and only a succeeded, failed or
        // cancelled one reaches the callback.
        workManager.getWorkInfoByIdLiveData(refresh.id).observe(this) { info: WorkInfo? ->
            if (info != null && info.state.isFinished) callback.invoke(info)
        }
    }
}
