/*
 * Background WorkManager job that reports this device's state to the player service and stores the
 * reply. doWork delegates to refreshDevice, which gets a bearer token from AuthHelper, posts a
 * JSON body and returns true only on a 2xx status. The detailed RefreshDeviceDetailed body is sent
 * until a successful call sets AppSettings.firstRefreshDone; after that the smaller
 * RefreshDeviceMinimal is sent. The text of a 2xx reply is saved with a timestamp in deviceStore.
 * A 400 to 403 status forces a token refresh, and any non-2xx status ends the run as failed.
 */
package uk.co.dalreria.trilbytvplayer.workers

import android.content.Context
import android.media.AudioManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.webkit.WebView
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.setBody
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsText
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.contentType
import io.ktor.http.takeFrom
import unnamed.ApiClient
import unnamed.AppSettings
import unnamed.AuthHelper
import unnamed.RefreshDeviceDetailed
import unnamed.RefreshDeviceMinimal
import unnamed.ServiceBinding
import unnamed.deviceStore
import uk.co.dalreria.trilbytvplayer.PlayerInfo

class RefreshWorker(appContext: Context, workerParams: WorkerParameters): CoroutineWorker(appContext, workerParams) {
    override suspend fun doWork(): Result {
        // A false result becomes Result.failure rather than retry, so WorkManager does not re-run
        // this attempt with backoff.
        val refreshResult = refreshDevice()

        if (refreshResult) {
            // Refresh success
            return Result.success()
        } else {
            // Refresh failed
            return Result.failure()
        }
    }

    private suspend fun refreshDevice(): Boolean {
        // Check if the auth token is valid
        val authToken = AuthHelper.refreshTokenIfNeeded(applicationContext)

        // If the auth is empty then abort refresh
        if (authToken.isBlank()) {
            // Returning before the client is built means no request is sent without a token.
            return false
        }

        // Captured once and used only for the first-refresh timestamp.
        val currentDate = Calendar.getInstance().time

        // Created here and closed in the finally around execute below, so each run uses its own
        // client.
        val client = ApiClient()

        // Both values are in bytes for the whole partition holding cacheDir. With 32 GB total and
        // 20 GB free, the second is 20 GB.
        val cacheTotal = applicationContext.cacheDir.totalSpace
        val cacheAvailable = applicationContext.cacheDir.freeSpace

        val displayMetrics = applicationContext.resources.displayMetrics

        // Report the device details to the server
        val request = HttpRequestBuilder()
        request.method = HttpMethod.Post
        request.url.takeFrom("https://api.player-service.example/player/info")
        request.contentType(ContentType.Application.Json)
        request.header(HttpHeaders.Authorization, "Bearer $authToken")

        // This flag is set true only after a 2xx response below, so every run sends the detailed
        // body until one succeeds.
        if (AppSettings.firstRefreshDone) {
            val powerState = if (AppSettings.powerOn) 1 else 0

            val startTime = Calendar.getInstance().time
            val calendar = Calendar.getInstance()
            calendar[Calendar.HOUR_OF_DAY] = 0
            calendar[Calendar.MINUTE] = 0
            calendar[Calendar.SECOND] = 0
            calendar[Calendar.MILLISECOND] = 0
            // Midnight at the start of today in the device's time zone, in epoch milliseconds.
            val midnight = calendar.timeInMillis

            calendar.time = startTime
            // Integer division drops the seconds. At 14:30:45 the difference is 52,245,000 ms,
            // which gives 870 minutes.
            val minutesTime = ((calendar.timeInMillis - midnight) / 1000 / 60).toInt()

            // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the value sent is the string
            // "0" for Sunday up to "6" for Saturday.
            val todayDay = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1).toString()

            val screenWidth = displayMetrics.widthPixels
            val screenHeight = displayMetrics.heightPixels

            request.setBody(RefreshDeviceMinimal(
                true,
                powerState,
                minutesTime,
                todayDay,
                cacheTotal,
                cacheAvailable,
                screenWidth,
                screenHeight
            ))
        } else {
            Log.d("RefreshWorker", "First refresh")
            val appVersion: String = ServiceBinding.appVersion()
            val osVersion =
                "Android " + Build.VERSION.RELEASE
            val deviceName: String = ServiceBinding.describe(applicationContext)
            // Uses the default locale and time zone, and formats currentDate as taken at the start
            // of the run.
            val formattedTime = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.getDefault()).format(currentDate)

            val canDrawOverlays = Settings.canDrawOverlays(applicationContext)

            val notDedicatedDevice = !ServiceBinding.isDedicatedDevice()

            // notDedicatedDevice is the inverse of isDedicatedDevice and dedicatedDevice below
            // repeats it. This flag is true for a dedicated device and also whenever lock task
            // mode is active.
            val isSinglePurposeDevice = ServiceBinding.isDedicatedDevice() ||
                    ServiceBinding.isInLockTask()

            // isVolumeFixed is true when the volume cannot be changed, so the negation reports
            // whether it can.
            val volumeModifiable = !(
                    applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
                    ).isVolumeFixed

            val powerState = if (AppSettings.powerOn) 1 else 0

            val startTime = Calendar.getInstance().time
            val minutesTime = ServiceBinding.minutesOfDay(startTime)

            val todayDay = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1).toString()

            val dedicatedDevice = ServiceBinding.isDedicatedDevice()

            // Reports the current WebView provider as its package name and version. A missing
            // version gives "pkg (Unknown)", and no provider gives "Unknown".
            val vendorName: String =
                WebView.getCurrentWebViewPackage()?.let{ "${it.packageName} (${it.versionName ?: "Unknown"})"
                } ?: "Unknown"

            val screenWidth = displayMetrics.widthPixels
            val screenHeight = displayMetrics.heightPixels

            request.setBody(RefreshDeviceDetailed(
                appVersion,
                osVersion,
                deviceName,
                formattedTime,
                canDrawOverlays,
                notDedicatedDevice,
                isSinglePurposeDevice,
                volumeModifiable,
                powerState,
                minutesTime,
                todayDay,
                dedicatedDevice,
                cacheTotal,
                cacheAvailable,
                vendorName,
                screenWidth,
                screenHeight
            ))
        }
        request.method = HttpMethod.Post

        // The client is built per run and closed once the call returns or throws. Status is read
        // from call afterwards.
        val call = try { HttpStatement(request, client).execute() } finally { client.close() }

        // Only 2xx counts as success; any other status falls through to return false. An exception
        // from execute propagates out of refreshDevice after the client is closed.
        if (call.status.value in 200..299) {
            val store = applicationContext.deviceStore
            val content = call.bodyAsText()
            // The whole response text replaces the stored data, and refreshed holds the save time
            // in epoch milliseconds.
            store.updateData { PlayerInfo.newBuilder(it).setData(content).setRefreshed(System.currentTimeMillis()).build() }

            Log.d("RefreshWorker", "Device refreshed")
            // Set only after the store write, so if the write throws, the next run sends the
            // detailed body again.
            AppSettings.firstRefreshDone = true
            return true
        }

        Log.d("RefreshWorker", "Device refresh failed with status " + call.status.value)
        // 400 to 403 includes unauthorised and forbidden replies. The token is refreshed, but this
        // run still reports failure.
        if (call.status.value in 400..403) {
            AuthHelper.refreshToken(applicationContext, true)
        }
        return false
    }
}
