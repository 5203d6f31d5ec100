package unnamed

import android.content.Context
import io.ktor.http.URLBuilder
import java.io.File
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/** The content the server assigns to the player, kept as JSON in the PlayerInfo store. */
@Serializable
class Slideshow(
    val id: String? = null,
    val player: String = "",
    val variant: Int = 0,
    val items: List<ContentItem> = emptyList(),
    val defaults: Defaults = Defaults()
)

/** The items that play when nothing else is scheduled. */
@Serializable
class Defaults(val items: List<ContentItem> = emptyList())

/** One item of content: 1 video, 3 web page, 5 slideshow, 6 title slide, 8 Instagram. */
@Serializable
class ContentItem(
    @JvmField val id: String = "",
    @JvmField val type: Int = 0,
    @JvmField val name: String? = null,
    /** The address of a web page or a stream. */
    @JvmField val url: String? = null,
    /** What a web page is: 2 a sequence that times itself, 3-6 pages that use the JavaScript bridge. */
    @JvmField val contentType: Int = 0,
    @JvmField val fields: List<ItemField> = emptyList(),
    /** The downloadable copies of the item, one a variant (quality). */
    @JvmField val variants: List<MediaVariant> = emptyList()
) {
    /** The item has an id and a type that the player plays. */
    val isValid: Boolean get() = id.isNotBlank() && type in arrayOf(1, 3, 5, 6, 8)

    /** The item plays from the cache, so it must be downloaded before it plays. */
    val isCached: Boolean get() = CacheHelpers.isCacheable(this)

    /** The item can play now: it needs no cache, or its cache is there. */
    fun isAvailable(context: Context): Boolean = !isCached || CacheHelpers.hasCache(this, context)
}

/** A setting of an item; kind 8 is the time it shows, in seconds. */
@Serializable
class ItemField(@JvmField val kind: Int = 0, @JvmField val value: String? = null)

/** One downloadable copy of an item: its blob id, hash (MD5 for files), URL, size and stream path. */
@Serializable
class MediaVariant(
    val id: String = "",
    val hash: String = "",
    val url: String? = null,
    val size: Long = 0L,
    @JvmField val path: String? = null
)

/** The record of a cached item, `<id>.json` beside its files. */
@Serializable
class JsonResponse(val id: String, var hash: String, val url: String?)

/** The ids of the items that the server still assigns; other cache folders go. */
@Serializable
class ContentListResponse(val ids: List<String> = emptyList())

/** A slideshow (item type 5), as cached in its data.json. */
@Serializable
class SlideList(
    var hash: String? = null,
    val title: String? = null,
    val description: String? = null,
    /** Seconds that each slide shows. */
    @JvmField val duration: Int = 7,
    val transition: Int = 0,
    val mode: Int? = null,
    /** Fill the screen (centre crop) rather than fit the slide. */
    @JvmField val autofill: Boolean = false,
    val background: String? = null,
    @JvmField val slide: List<ImageState> = emptyList()
)

/** One slide: its image URL, the cached copy and an optional scale and pan. */
@Serializable
class ImageState(
    @JvmField @SerialName("imageurl") val url: String? = null,
    @JvmField @SerialName("imagepath") var path: String? = null,
    @JvmField val transform: ImageTransform? = null
)

/** Scale and pan of a slide, the pan in 4K (3840 wide) pixels. */
@Serializable
class ImageTransform(
    @JvmField val scale: Float = 1f,
    @JvmField val translateX: Float = 0f,
    @JvmField val translateY: Float = 0f
)

/** A title slide (item type 6), as cached in its data.json. */
@Serializable
class TitleSlide(
    var hash: String? = null,
    @JvmField val title: String? = null,
    @JvmField val subtitle: String? = null,
    @JvmField @SerialName("imageurl") val imageUrl: String? = null,
    @JvmField @SerialName("imagepath") var localImagePath: String? = null,
    @JvmField val background: String? = null
)

/** An Instagram feed (item type 8), as cached in its data.json. */
@Serializable
class InstagramItem(
    var hash: String? = null,
    @JvmField val user: UserModel? = null,
    @JvmField val post: List<PostModel> = emptyList(),
    @JvmField val delay: Int = 7,
    @JvmField val video: Boolean = false
)

/** Whose feed it is. */
@Serializable
class UserModel(
    @JvmField val name: String? = null,
    @JvmField @SerialName("profileimageurl") val profileImageUrl: String? = null
)

/** One post and its media. */
@Serializable
class PostModel(
    @JvmField val id: String? = null,
    @JvmField @SerialName("mediatype") val mediaType: String? = null,
    @JvmField val caption: String? = null,
    @JvmField val timestamp: String? = null,
    @JvmField @SerialName("media") val items: List<PostItem> = emptyList()
)

/** One image or video of a post. */
@Serializable
class PostItem(
    @JvmField @SerialName("mediatype") val mediaType: String? = null,
    @JvmField @SerialName("url") val mediaUrl: String? = null,
    @JvmField @SerialName("thumbnail") val thumbnailUrl: String? = null
)

enum class CacheResult { SUCCESS, FAIL_STORAGE, FAIL_CONNECTION, FAIL_NO_DATA, FAIL_DOWNLOAD }

/** Where an item's cache lies and what it needs. */
object CacheHelpers {
    /** Videos, slideshows, title slides and Instagram feeds play from the cache. */
    @JvmStatic
    fun isCacheable(item: ContentItem): Boolean = item.type in arrayOf(1, 5, 6, 8)

    /** The copy of the item for this variant, else its first. */
    @JvmStatic
    fun getCacheInfo(item: ContentItem, variant: Int): MediaVariant? =
        item.variants.getOrNull(variant) ?: item.variants.firstOrNull()

    @JvmStatic
    fun getCacheFolder(item: ContentItem, context: Context): String =
        File(File(context.cacheDir, "itemcache"), item.id).absolutePath

    /** The item's main cached file: video.mp4 for a video, data.json for the others. */
    @JvmStatic
    fun getCacheFile(item: ContentItem, context: Context): File =
        File(getCacheFolder(item, context), if (item.type == 1) "video.mp4" else "data.json")

    /** The item's files and its record are in its cache folder. */
    @JvmStatic
    fun hasCache(item: ContentItem, context: Context): Boolean =
        getCacheFile(item, context).exists() && File(getCacheFolder(item, context), "${item.id}.json").exists()

    @JvmStatic
    fun addPlayerParam(url: String?, player: String): String? {
        if (url.isNullOrEmpty()) return null
        val builder = URLBuilder(url)
        builder.parameters.append("player", player)
        return builder.buildString()
    }

    @JvmStatic
    fun hasMedia(item: ContentItem): Boolean = item.variants.isNotEmpty() || !item.url.isNullOrEmpty()

    @JvmStatic
    fun getStreamUrl(item: ContentItem): String? = item.url

    @JvmStatic
    fun getUrl(item: ContentItem): String? = item.url

    @JvmStatic
    fun getContentType(item: ContentItem): Int = item.contentType

    /** A stream path against the player's base address; a full address stays as it is. */
    @JvmStatic
    fun buildUrl(path: String?, base: String?): String? = when {
        path.isNullOrEmpty() -> null
        path.contains("://") || base.isNullOrEmpty() -> path
        else -> base.trimEnd('/') + "/" + path.trimStart('/')
    }
}

/** The player's flags for this process. */
object AppSettings {
    /** Networking is allowed. */
    @JvmField
    var networkEnabled = true

    /** The cache ran short of space. */
    @JvmField
    var storageWarning = false

    /** The server has accepted a full device report in this process. */
    @JvmField
    var firstRefreshDone = false

    /** The screen is on. */
    @JvmField
    var powerOn = true
}

/** The device report after the first one in a process. */
@Serializable
class RefreshDeviceMinimal(
    val online: Boolean,
    val powerState: Int,
    val minutesTime: Int,
    val todayDay: String,
    val cacheTotal: Long,
    val cacheAvailable: Long,
    val screenWidth: Int,
    val screenHeight: Int
)

/** The full device report, sent until the server has accepted one in this process. */
@Serializable
class RefreshDeviceDetailed(
    val appVersion: String,
    val osVersion: String,
    val deviceName: String,
    val formattedTime: String,
    val canDrawOverlays: Boolean,
    val notDedicatedDevice: Boolean,
    val isSinglePurposeDevice: Boolean,
    val volumeModifiable: Boolean,
    val powerState: Int,
    val minutesTime: Int,
    val todayDay: String,
    val dedicatedDevice: Boolean,
    val cacheTotal: Long,
    val cacheAvailable: Long,
    val vendorName: String,
    val screenWidth: Int,
    val screenHeight: Int
)
