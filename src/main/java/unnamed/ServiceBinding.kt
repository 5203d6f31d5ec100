/*
 * Holds the application context for later device queries and starts the background refresh
 * pipeline. refresh must run first, because it stores the context that appVersion,
 * isDedicatedDevice and isInLockTask read. Until then those answer an empty string or false. The
 * pipeline is a one-time chain of RefreshWorker then CacheWorker, plus a separate periodic
 * CacheWorker. describe and minutesOfDay use only their argument and the system.
 */
package unnamed

import android.app.ActivityManager
import android.app.admin.DevicePolicyManager
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import uk.co.dalreria.trilbytvplayer.service.AppService
import uk.co.dalreria.trilbytvplayer.workers.CacheWorker
import uk.co.dalreria.trilbytvplayer.workers.RefreshWorker

/** Device facts for the screens and the device report, and the start of the background refresh. */
object ServiceBinding {
    /** The application context, given when the app starts. */
    @JvmField
    var context: Context? = null

    /** The device's name as its owner set it, else its maker and model. */
    @JvmStatic
    fun describe(context: Context): String =
        Settings.Global.getString(context.contentResolver, Settings.Global.DEVICE_NAME)
            ?.takeIf { it.isNotBlank() }
            ?: if (Build.MODEL.startsWith(Build.MANUFACTURER, true)) Build.MODEL
            else "${Build.MANUFACTURER} ${Build.MODEL}"

    /**
     * Starts the background refresh of the player: the device report and content refresh, then
     * the caching, now; and the caching again every 15 minutes after. It also starts the
     * download service, which keeps the older screens' copies of the content.
     */
    @JvmStatic
    fun refresh(context: Context) {
        // The application context is kept instead of the caller's, so holding it in this object
        // does not keep an activity alive.
        this.context = context.applicationContext
        val workManager = WorkManager.getInstance(context)
        // With KEEP under the unique name, a second call adds nothing while the chain is still
        // enqueued or running. The then step makes CacheWorker wait for RefreshWorker to succeed;
        // if RefreshWorker fails, CacheWorker fails with it and does not run.
        workManager.beginUniqueWork("refresh", ExistingWorkPolicy.KEEP, OneTimeWorkRequest.from(RefreshWorker::class.java))
            .then(OneTimeWorkRequest.from(CacheWorker::class.java))
            .enqueue()
        // The first periodic run is delayed by one interval so it does not overlap the chain's own
        // CacheWorker. KEEP leaves an existing schedule and its timing alone on later calls. 15
        // minutes is WorkManager's minimum periodic interval.
        workManager.enqueueUniquePeriodicWork(
            "cache", ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequest.Builder(CacheWorker::class.java, 15, TimeUnit.MINUTES).setInitialDelay(15, TimeUnit.MINUTES).build()
        )
        context.startService(Intent(context, AppService::class.java))
    }

    /** The app's version name. */
    @JvmStatic
    fun appVersion(): String = context?.let { it.packageManager.getPackageInfo(it.packageName, 0).versionName } ?: ""

    /** The app is the device owner: the device is dedicated to it. */
    @JvmStatic
    fun isDedicatedDevice(): Boolean = context?.let {
        (it.getSystemService(Context.DEVICE_POLICY_SERVICE) as DevicePolicyManager).isDeviceOwnerApp(it.packageName)
    } ?: false

    /** The device is locked to this app's task (a single-purpose device). */
    @JvmStatic
    fun isInLockTask(): Boolean = context?.let {
        (it.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager).lockTaskModeState != ActivityManager.LOCK_TASK_MODE_NONE
    } ?: false

    /** Minutes since the local midnight before the date: 14:35 gives 875. */
    @JvmStatic
    fun minutesOfDay(date: Date): Int {
        val calendar = Calendar.getInstance()
        calendar.time = date
        // Seconds are dropped and the device's default time zone applies, so results run from 0 at
        // 00:00 to 1439 at 23:59.
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE)
    }
}
