/*
 * Keeps a local cache of the content items in the stored slideshow up to date, and periodically
 * prunes cached folders the server no longer lists. doWork gates on network, then checkCache walks
 * the slideshow's items and defaults, and calls cacheItem for each cacheable type. cacheItem
 * validates any existing copy by hash and, if needed, downloads into a fresh temp directory,
 * post-processes JSON and images there, and then moves that directory into place. The companion's
 * failedCacheIds set and retryCount counter are shared by every worker run in the process, so they
 * carry state from one run to the next.
 */
package uk.co.dalreria.trilbytvplayer.workers

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.webkit.WebView
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.IOException
import java.io.InputStream
import java.math.BigInteger
import java.nio.file.Files
import java.nio.file.Paths
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.HashSet
import com.squareup.picasso.Picasso
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.statement.HttpStatement
import io.ktor.client.statement.bodyAsChannel
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.URLBuilder
import io.ktor.http.contentType
import io.ktor.http.isSuccess
import io.ktor.http.takeFrom
import io.ktor.utils.io.jvm.javaio.copyTo
import kotlin.io.path.ExperimentalPathApi
import kotlin.io.path.createParentDirectories
import kotlin.io.path.deleteRecursively
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.serialization.json.Json
import unnamed.ApiClient
import unnamed.deviceStore
import unnamed.lenientJson
import unnamed.AppSettings
import unnamed.AuthHelper
import unnamed.CacheHelpers
import unnamed.CacheResult
import unnamed.ContentItem
import unnamed.ContentListResponse
import unnamed.InstagramItem
import unnamed.JsonResponse
import unnamed.SlideList
import unnamed.Slideshow
import unnamed.TitleSlide

/**
 * Needed because cacheItem uses the experimental Path extensions deleteRecursively and
 * createParentDirectories.
 */
@OptIn(ExperimentalPathApi::class)
class CacheWorker(appContext: Context, workerParams: WorkerParameters) : CoroutineWorker(appContext, workerParams) {
    /**
     * Held in the companion so the values outlive each worker instance and persist between
     * scheduled runs within one process.
     */
    companion object {
        /**
         * Starts at 10 so the first successful run increments it to 11, passes the > 10 test and
         * refreshes the content list at once.
         */
        var retryCount = 10

        // ids of items whose last cache attempt failed
        val failedCacheIds = HashSet<String>()
    }

    /**
     * The lenient parser is used for reading stored and downloaded JSON, while writes below use
     * Json.Default.
     */
    val json = lenientJson
    /**
     * Returns failure without touching the cache when there is no active network, the network
     * lacks Wi-Fi, cellular and Ethernet transports, or AppSettings.networkEnabled is off; a
     * failed checkCache also ends the run as failure, and the content-list refresh runs only after
     * a successful check.
     */
    override suspend fun doWork(): Result {
        val connectivityManager = applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return Result.failure()
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        if (capabilities == null || (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && !capabilities.hasTransport(
                NetworkCapabilities.TRANSPORT_CELLULAR) && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) || !AppSettings.networkEnabled) {
            return Result.failure()
        }

        if (!checkCache()) {
            return Result.failure()
        }

        retryCount++
        // refresh the content list on the first and then every 11th successful cache check
        if (retryCount > 10) {
            retryCount = 0
            refreshContentList()
        }

        return Result.success()
    }

    /**
     * Returns false when the stored slideshow string is empty or anything in parsing or processing
     * throws, and true otherwise. A slideshow with an id has its items cached and the storage
     * warning updated; one without an id wipes the cache instead.
     */
    suspend fun checkCache(): Boolean {
        // check cache
        // get the cache settings
        val cacheSettings = applicationContext.deviceStore.data

        // read the stored content data
        val idString: String = cacheSettings.map { it.data }.first()
        try {
            // An empty stored string means there is no slideshow yet, so the method reports
            // failure instead of clearing anything.
            if (idString.isNotEmpty()) {
                val slideshow = json.decodeFromString(Slideshow.serializer(), idString)

                // A decoded slideshow with a null id is taken as having no content, so the else
                // branch wipes every cached file.
                if (slideshow.id != null) {
                    var errors = 0
                    // Items that failed before are skipped until a success, a content-list refresh
                    // or a cache wipe clears failedCacheIds.
                    for (item in slideshow.items) {
                        if (failedCacheIds.contains(item.id)) {
                            Log.d(CacheWorker::class.java.simpleName, "${item.id} cache check delayed")
                            continue
                        }
                        // Only these four types are passed to cacheItem; items of other types are
                        // left alone and never enter failedCacheIds.
                        if (item.type in arrayOf(1, 5, 6, 8)) {
                            try {
                                val result = cacheItem(item, slideshow.variant, slideshow.player)
                                if (result != CacheResult.SUCCESS) {
                                    // Only storage failures count toward the storage warning set
                                    // after both loops.
                                    if (result == CacheResult.FAIL_STORAGE) {
                                        errors++
                                    }
                                    // Connection failures are not recorded, so the item is tried
                                    // again on the next run; no-data, storage and download
                                    // failures are recorded and skipped until the set is cleared.
                                    if (result != CacheResult.FAIL_CONNECTION) {
                                        failedCacheIds.add(item.id)
                                    }
                                } else {
                                    failedCacheIds.remove(item.id)
                                }
                            } catch (e: Exception) {
                                Log.e(CacheWorker::class.java.simpleName, "${item.id} check cache failed", e)
                                failedCacheIds.add(item.id)
                            }
                        }
                    }
                    // Default items go through exactly the same checks and bookkeeping as the main
                    // items, and share the same error count.
                    for (item in slideshow.defaults.items) {
                        if (failedCacheIds.contains(item.id)) {
                            Log.d(CacheWorker::class.java.simpleName, "${item.id} caching delayed due to fail")
                            continue
                        }
                        if (item.type in arrayOf(1, 5, 6, 8)) {
                            try {
                                val result = cacheItem(item, slideshow.variant, slideshow.player)
                                if (result != CacheResult.SUCCESS) {
                                    if (result == CacheResult.FAIL_STORAGE) {
                                        errors++
                                    }
                                    if (result != CacheResult.FAIL_CONNECTION) {
                                        failedCacheIds.add(item.id)
                                    }
                                } else {
                                    failedCacheIds.remove(item.id)
                                }
                            } catch (e: Exception) {
                                Log.e(CacheWorker::class.java.simpleName, "${item.id} check cache failed", e)
                                failedCacheIds.add(item.id)
                            }
                        }
                    }
                    if (errors > 0) {
                        AppSettings.storageWarning = true
                        Log.w(CacheWorker::class.java.simpleName, "Storage Warning")
                    } else if ((applicationContext.cacheDir.freeSpace * 100) / applicationContext.cacheDir.totalSpace <= 5) {
                        AppSettings.storageWarning = true
                        Log.w(CacheWorker::class.java.simpleName, "Low storage")
                    } else {
                        AppSettings.storageWarning = false
                    }
                } else {
                    // no id: clear all cached data
                    val cacheDir = applicationContext.cacheDir
                    if (cacheDir.exists()) {
                        // Removes everything under the app cache directory, including the
                        // itemcache folders that refreshContentList prunes.
                        cacheDir.deleteRecursively()
                    }
                    
                    // A web view is built on the main thread only.
                    Handler(Looper.getMainLooper()).post {
                        try {
                            // The WebView is created only to clear the shared WebView cache, form
                            // data and history; errors are logged and not passed back to the
                            // worker.
                            val webView = WebView(applicationContext)
                            webView.clearCache(true)
                            webView.clearFormData()
                            webView.clearHistory()
                        } catch (e: Exception) {
                            Log.e("GeneralHelpers", "Error clearing WebView cache", e)
                        }
                    }
                    // After a wipe nothing is cached, so earlier failures no longer apply and all
                    // items are eligible once a slideshow returns.
                    failedCacheIds.clear()
                }
            } else {
                return false
            }
            return true
        } catch (e: Exception) {
            Log.e(CacheWorker::class.java.simpleName, "Check cache failed", e)
        }
        return false
    }

    /**
     * Returns SUCCESS when the item needs no cache or its current copy matches the expected hash;
     * otherwise checks free space and connectivity, downloads into a temp directory,
     * post-processes by type and moves the result into the item's cache folder.
     */
    suspend fun cacheItem(item: ContentItem, variant: Int, player: String): CacheResult {
        // check if item has been cached
        val context = applicationContext
        if (!CacheHelpers.isCacheable(item)) {
            return CacheResult.SUCCESS
        }
        // With no cache info there is nothing to download, so the item is reported as having no
        // data.
        val info = CacheHelpers.getCacheInfo(item, variant) ?: run {
            Log.w(
                this::class.java.simpleName,
                "${item.name} no blob"
            )
            return CacheResult.FAIL_NO_DATA
        }
        val hash = info.hash
        val file = CacheHelpers.getCacheFile(item, context)
        // An existing copy is checked first against the hash saved in the item's JSON file, then
        // against a hash held in the content file itself for types 5, 6 and 8, or against an MD5
        // of the file for any other type.
        if (file.exists() && CacheHelpers.hasCache(item, context)) {
            val dir = CacheHelpers.getCacheFolder(item, context)
            val jsonFile = File(dir, "${item.id}.json")
            if (jsonFile.exists()) {
                try {
                    val jsonString = jsonFile.readText()
                    val jsonData = json.decodeFromString(JsonResponse.serializer(), jsonString)
                    // The comparison is case-sensitive, so the hash saved in the item's JSON file
                    // must match exactly.
                    if (hash.equals(jsonData.hash, false)) {
                        return CacheResult.SUCCESS
                    }
                } catch (e: Exception) {
                    Log.e(
                        CacheWorker::class.java.simpleName,
                        "${item.name} cache data json not valid",
                        e
                    )
                }
            }

            // Reached when the item's JSON file is missing, unreadable or has a different hash;
            // the content file is then checked by type.
            when (item.type) {
                5 -> {
                    try {
                        val jsonString = file.readText()
                        val jsonData = json.decodeFromString(SlideList.serializer(), jsonString)
                        if (hash.equals(jsonData.hash, false)) {
                            return CacheResult.SUCCESS
                        }
                    } catch (e: Exception) {
                        Log.e(
                            CacheWorker::class.java.simpleName,
                            "${item.name} json not valid",
                            e
                        )
                    }
                }

                6 -> {
                    try {
                        val jsonString = file.readText()
                        val jsonData = json.decodeFromString(TitleSlide.serializer(), jsonString)
                        if (hash.equals(jsonData.hash, false)) {
                            return CacheResult.SUCCESS
                        }
                    } catch (e: Exception) {
                        Log.e(
                            CacheWorker::class.java.simpleName,
                            "${item.name} json not valid",
                            e
                        )
                    }
                }

                8 -> {
                    try {
                        val jsonString = file.readText()
                        val jsonData = json.decodeFromString(InstagramItem.serializer(), jsonString)
                        if (hash.equals(jsonData.hash, false)) {
                            return CacheResult.SUCCESS
                        }
                    } catch (e: Exception) {
                        Log.e(
                            CacheWorker::class.java.simpleName,
                            "${item.name} json not valid",
                            e
                        )
                    }
                }

                else -> {
                    // MD5 is computed over the whole file in 8 KB chunks; if the digest or stream
                    // cannot be obtained, result stays null and the item is downloaded again.
                    val digest: MessageDigest? = try {
                        MessageDigest.getInstance("MD5")
                    } catch (e: NoSuchAlgorithmException) {
                        Log.e(
                            "GeneralHelpers",
                            "Exception while getting digest",
                            e
                        )
                        null
                    }

                    var result: String? = null
                    if (digest != null) {
                        val inputStream: InputStream? = try {
                            FileInputStream(file.absolutePath)
                        } catch (e: FileNotFoundException) {
                            Log.e(
                                "GeneralHelpers",
                                "Exception while getting FileInputStream",
                                e
                            )
                            null
                        }

                        if (inputStream != null) {
                            val buffer = ByteArray(8192)
                            try {
                                var read: Int

                                // read returns -1 at end of stream, so the loop stops there; a
                                // zero-length read would also end it.
                                while (inputStream.read(buffer).also { read = it } > 0) {
                                    digest.update(buffer, 0, read)
                                }

                                val md5sum = digest.digest()
                                val bigInt = BigInteger(1, md5sum)
                                // BigInteger drops leading zeros, so a digest starting with byte
                                // 0x0f gives only 31 hex digits; %32s pads on the left with spaces
                                // that are then turned into zeros.
                                result = String.format("%32s", bigInt.toString(16)).replace(' ', '0')
                            } catch (e: IOException) {
                                throw RuntimeException("Unable to process file for MD5", e)
                            } finally {
                                try {
                                    inputStream.close()
                                } catch (e: IOException) {
                                    Log.e(
                                        "GeneralHelpers",
                                        "Exception on closing MD5 input stream",
                                        e
                                    )
                                }
                            }
                        }
                    }

                    // toString(16) gives lowercase hex, so with the case-sensitive compare only a
                    // lowercase expected hash can match.
                    if (result.equals(hash, false)) {
                        return CacheResult.SUCCESS
                    }
                }
            }
        }

        // if item needs cache, check storage
        Log.d(CacheWorker::class.java.simpleName, "${item.name} needs cache")
        val cacheSize = info.size
        val freeSpace = context.cacheDir.freeSpace
        // A margin of 10% is kept: an item of 100 MB needs more than 110 MB free in the cache
        // directory, or the method returns FAIL_STORAGE.
        if (freeSpace <= 1.1 * cacheSize) {
            Log.d(CacheWorker::class.java.simpleName, "${item.name} cache failed: not enough storage")
            return CacheResult.FAIL_STORAGE
        }

        // if item cannot be cached due to no connection
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        var capabilities: NetworkCapabilities? = null
        if (network != null) {
            capabilities = connectivityManager.getNetworkCapabilities(network)
        }
        // FAIL_CONNECTION is returned only while networking is enabled and no network with Wi-Fi,
        // cellular or Ethernet transport is active.
        if ((network == null || capabilities == null || (
                    !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) &&
                    !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
                    !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET))) && AppSettings.networkEnabled) {
            Log.d(CacheWorker::class.java.simpleName, "${item.name} cache failed: no connection")
            return CacheResult.FAIL_CONNECTION
        }

        // create temp directory
        val tempPath = Files.createTempDirectory(null)

        // files must have specific names
        val filename = when (item.type) {
            // Later code expects these fixed names inside the cache folder, for example the image
            // paths rewritten below.
            1 -> {
                // video
                "video.mp4"
            }
            5, 6, 8 -> {
                // slide list
                // title slide
                // instagram
                "data.json"
            }
            else -> {
                // checkCache only passes types 1, 5, 6 and 8, so the non-null assertion on the
                // next statement holds for those calls.
                null
            }
        }

        // create temp file
        val tempFile = File(tempPath.toString(), filename!!)
        // if temp file exists, delete it
        if (tempFile.exists()) {
            // Removes any leftover so the exists check after the download reflects only this
            // download.
            tempFile.deleteRecursively()
        }

        // add the player parameter to the download URL
        val blobID = info.url
        // The URL gets a player query parameter: a URL whose query is x=1 and player p1 becomes
        // one with x=1&player=p1.
        if (blobID != null && !blobID.isBlank()) {
            val imgURL = if (blobID.isEmpty()) {
                null
            } else {
                val builder = URLBuilder(blobID)
                builder.parameters.append("player", player)
                builder.buildString()
            }
            if (imgURL != null && !imgURL.isBlank()) {
                downloadFile(imgURL, tempFile)
            }
        }
        // downloadFile writes only on a 2xx answer, so a missing file means the download failed or
        // the URL was blank, and the temp directory is discarded.
        if (!tempFile.exists()) {
            // if download failed
            Log.w(CacheWorker::class.java.simpleName, "${item.name} download failed")
            tempPath.toFile().deleteRecursively()
            return CacheResult.FAIL_DOWNLOAD
        }

        // save file to cache folder
        val gxcacheFolder = Paths.get(CacheHelpers.getCacheFolder(item, context))
        try {
            when (item.type) {
                5 -> {
                    // unwrap the slideshow and turn a single slide into a list
                    val text = tempFile.readText().removePrefix("{\"slideshow\":").removeSuffix("}")
                    val fixedText = if (text.contains("\"slide\":{", false)) {
                        text.replace("\"slide\":{", "\"slide\":[{").removeSuffix("}}") + "}]}"
                    } else {
                        text
                    }
                    val slideList = json.decodeFromString(SlideList.serializer(), fixedText)
                    slideList.hash = info.hash
                    var index = 0
                    // Slide images go into the same temp directory as 0.jpg, 1.jpg and so on;
                    // slides without a URL keep no local path.
                    for (slide in slideList.slide) {
                        if (slide.url.isNullOrEmpty()) {
                            continue
                        }
                        try {
                            // index only advances after a successful download, so a failed image
                            // name is reused by the next slide.
                            val imageFile = File(tempPath.toString(), "$index.jpg")
                            val slideUrl = slide.url
                            val downloadUrl = if (slideUrl != null && slideUrl.length != 0) {
                                val builder = URLBuilder(slideUrl)
                                builder.parameters.append("player", player)
                                builder.buildString()
                            } else {
                                null
                            }
                            // A failed image is logged and leaves that slide without a local path;
                            // the slide list itself is still cached.
                            if (!downloadFile(downloadUrl!!, imageFile)) {
                                Log.w(CacheWorker::class.java.simpleName, "image download failed: ${slide.url}")
                            } else {
                                // Swaps the temp directory for the cache folder in the path, since
                                // the temp directory is moved there at the end.
                                val localPath = imageFile.absolutePath.replace(
                                    imageFile.parentFile.absolutePath,
                                    gxcacheFolder.toString()
                                )
                                slide.path = localPath
                                index++
                                if (localPath.length != 0) {
                                    // Both the local file URI and the remote URL are invalidated
                                    // in Picasso so an older image is not served from its memory
                                    // cache.
                                    Picasso.get().invalidate(Uri.fromFile(File(slide.path!!)))
                                }
                                Picasso.get().invalidate(Uri.parse(slide.url!!))
                            }
                        } catch (e: Exception) {
                            Log.e(CacheWorker::class.java.simpleName, "image download failed", e)
                        }
                    }
                    // The processed list, now holding the hash and local image paths, overwrites
                    // the downloaded data.json.
                    tempFile.writeText(Json.Default.encodeToString(SlideList.serializer(), slideList))
                }

                6 -> {
                    // Same unwrapping as type 5: strips the outer titleslide key and its closing
                    // brace before decoding.
                    val text = tempFile.readText().removePrefix("{\"titleslide\":").removeSuffix("}")
                    val titleSlide = json.decodeFromString(TitleSlide.serializer(), text)
                    titleSlide.hash = info.hash
                    val imageUrl = titleSlide.imageUrl
                    if (imageUrl != null && imageUrl.length != 0) {
                        try {
                            val imageFile = File(tempPath.toString(), "image.png")
                            // The image is downloaded from the URL CacheHelpers.addPlayerParam
                            // gives, saved as image.png in the temp directory.
                            val downloadUrl = CacheHelpers.addPlayerParam(titleSlide.imageUrl, player)!!
                            if (downloadFile(downloadUrl, imageFile)) {
                                val localPath = imageFile.absolutePath.replace(
                                    imageFile.parentFile.absolutePath,
                                    gxcacheFolder.toString()
                                )
                                titleSlide.localImagePath = localPath
                                if (localPath.length != 0) {
                                    Picasso.get().invalidate(Uri.fromFile(File(titleSlide.localImagePath!!)))
                                }
                                Picasso.get().invalidate(Uri.parse(titleSlide.imageUrl!!))
                            } else {
                                Log.w(CacheWorker::class.java.simpleName, "image download failed: ${titleSlide.imageUrl}")
                            }
                        } catch (e: Exception) {
                            Log.e(CacheWorker::class.java.simpleName, "image download failed", e)
                        }
                    }
                    // Written back with the hash so a later run can validate this file by type
                    // without downloading.
                    tempFile.writeText(Json.Default.encodeToString(TitleSlide.serializer(), titleSlide))
                }

                8 -> {
                    // Only unwrapped, stamped with the hash and saved; there are no images to
                    // fetch for this type.
                    val text = tempFile.readText().removePrefix("{\"instagram\":").removeSuffix("}")
                    val instagram = json.decodeFromString(InstagramItem.serializer(), text)
                    instagram.hash = info.hash
                    tempFile.writeText(Json.Default.encodeToString(InstagramItem.serializer(), instagram))
                }
            }
        } catch (e: Exception) {
            // Any parse or write failure discards the temp directory and reports a download
            // failure, which checkCache records in failedCacheIds.
            Log.e(CacheWorker::class.java.simpleName, "${item.name} sub cache failed", e)
            tempPath.toFile().deleteRecursively()
            return CacheResult.FAIL_DOWNLOAD
        }

        // The item's JSON file saves id, hash and URL; on later runs it is the first check before
        // reading the content file.
        val jsonFile = File(tempPath.toString(), "${item.id}.json")
        val jsonData = JsonResponse(info.id, info.hash, info.url)
        jsonFile.writeText(Json.Default.encodeToString(JsonResponse.serializer(), jsonData))
        // The old folder is deleted first because Files.move without REPLACE_EXISTING throws when
        // the target exists.
        if (Files.exists(gxcacheFolder)) {
            gxcacheFolder.deleteRecursively()
        }
        gxcacheFolder.createParentDirectories()
        // The whole temp directory, including the content file, images and the item's JSON file,
        // becomes the item's cache folder.
        Files.move(tempPath, gxcacheFolder)
        Log.d(CacheWorker::class.java.simpleName, "Saved to $gxcacheFolder")
        // Confirms that the file CacheHelpers.getCacheFile returned at the start now exists in the
        // moved folder.
        if (!file.exists()) {
            Log.w(CacheWorker::class.java.simpleName, "${item.name} download failed")
            return CacheResult.FAIL_DOWNLOAD
        }
        return CacheResult.SUCCESS
    }

    /**
     * Uses the same network gate as doWork, then fetches the content list with a bearer token,
     * deletes cached folders for ids the list no longer holds, and clears failedCacheIds; any
     * failure before the delete step just returns.
     */
    suspend fun refreshContentList() {
        val context = applicationContext
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork ?: return
        val capabilities = connectivityManager.getNetworkCapabilities(network)
        if (capabilities == null || (!capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) && !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) || !AppSettings.networkEnabled) {
            return
        }

        val token = AuthHelper.refreshTokenIfNeeded(context)
        // A blank token means no authorised request can be made, so nothing is fetched and no
        // folders are removed.
        if (token.isBlank()) return

        val client = ApiClient()

        val request = HttpRequestBuilder()
        request.url.takeFrom("https://api.content-service.example/player/contentlist")
        request.contentType(ContentType.Application.Json)
        request.header(HttpHeaders.Authorization, "Bearer $token")
        request.method = HttpMethod.Get
        val call = HttpStatement(request, client)

        // The client is closed whether or not execute throws; any exception then leaves this
        // method and reaches doWork.
        val response = try { call.execute() } finally { client.close() }
        if (response.status.value !in 200..299) {
            Log.d("RefreshWorker", "Content list failed with status ${response.status.value}")
            return
        }

        // Only a 2xx response reaches here, and its body is decoded to ContentListResponse, whose
        // ids decide what is kept.
        val json = response.body<ContentListResponse>()

        // delete cached items that are no longer in the content list
        val cacheFolder = context.cacheDir.absolutePath
        val folder = File(cacheFolder, "itemcache")
        if (folder.exists()) {
            val files = folder.listFiles()
            for (file in files!!) {
                // Only directories are considered; any subdirectory of itemcache whose name is not
                // one of the returned ids is deleted along with its contents.
                if (file.isDirectory && (!json.ids.contains(file.name))) {
                    if (file.deleteRecursively()) {
                        Log.d("RefreshWorker", "${file.name} cache deleted")
                    }
                }
            }
        }

        // After a refresh every item is allowed another caching attempt on the next run.
        failedCacheIds.clear()
    }

    /**
     * Returns true when the file exists after the request, false on any exception or when nothing
     * was written. A new client is made and closed for each call.
     */
    suspend fun downloadFile(imgURL: String, tempFile: File): Boolean {
        try {
            val client = ApiClient()

            Log.d(
                CacheWorker::class.java.simpleName,
                "Start download $imgURL"
            )
            val request = HttpRequestBuilder()
            request.url.takeFrom(imgURL)
            request.method = HttpMethod.Get
            val call = HttpStatement(request, client)
            try {
                call.execute { response ->
                    // Only a 2xx answer is written, so a failed download leaves no file.
                    if (response.status.isSuccess()) {
                        // The body is streamed straight into the file, not held in memory; the
                        // output stream is closed by use.
                        tempFile.outputStream().use { response.bodyAsChannel().copyTo(it) }
                    }
                }
            } finally {
                client.close()
            }
            // Success is judged by the file's existence, so a file already at this path would also
            // count; cacheItem deletes the main temp file first for this reason.
            if (tempFile.exists()) return true
        } catch (e: Exception) {
            Log.e("CacheWorker", "$imgURL download failed", e)
        }
        return false
    }
}
