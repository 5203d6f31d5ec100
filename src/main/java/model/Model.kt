/*
 * Wraps content items and server actions in the plain getter classes that the older Java download
 * service and screens expect. DownloadItem ties an item to its place on disk. A download fills
 * <id>.download under cache/downloads, the finished item lives in <id>, and its file is video.mp4
 * or data.json depending on its type. The DownloadedJson classes check a downloaded JSON for its
 * main key.
 */
package model

import android.content.Context
import common.ActionType
import java.io.File
import org.json.JSONObject
import unnamed.CacheHelpers
import unnamed.ContentItem

/** An action that the server asks the player to carry out. */
class PlayerAction(private val id: String, private val type: Int) {
    fun getId(): String = id
    fun getType(): Int = type
}

/** The file behind a download: its address, its hash and its size. */
class DownloadBlob(private val url: String?, private val hash: String, private val size: Long) {
    fun getUrl(): String? = url
    fun getHash(): String = hash
    fun getSize(): Long = size
}

/** One item of the content for the download service, kept under cache/downloads/<id>. */
class DownloadItem(private val item: ContentItem, private val variant: Int, private val player: String) {
    /**
     * An item counts only with a non-blank id, a supported type and a blob. If CacheHelpers finds
     * no cache info for the variant, the item is invalid.
     */
    fun isValid(): Boolean = item.id.isNotBlank() && getType() != 0 && getDownloadBlob() != null

    fun getKey(): String = item.id

    fun getAlias(): String = item.name ?: item.id

    /** The ActionType of the item, 0 for an item the service does not download. */
    fun getType(): Int = when (item.type) {
        // The accepted values are the ActionType item codes; 3, and any other value, map to 0.
        1, 2, 4, 5, 6, 7, 8 -> item.type
        else -> 0
    }

    fun getFileName(): String = if (getType() == ActionType.FILE) "video.mp4" else "data.json"

    fun getDownloadBlob(): DownloadBlob? = CacheHelpers.getCacheInfo(item, variant)?.let {
        // The URL gains the player through CacheHelpers.addPlayerParam; the hash and size pass
        // through unchanged.
        DownloadBlob(CacheHelpers.addPlayerParam(it.url, player), it.hash, it.size)
    }

    /** The item's folder; with create, its parent is made so the download can be moved in. */
    fun getCacheDir(context: Context, create: Boolean): File =
        File(File(context.cacheDir, "downloads"), item.id).also { if (create) it.parentFile?.mkdirs() }

    /** The folder that a download fills before it is moved into place; made with create. */
    fun getDownloadDir(context: Context, create: Boolean): File =
        File(File(context.cacheDir, "downloads"), item.id + ".download").also { if (create) it.mkdirs() }

    fun getLocalFileName(context: Context): String = File(getCacheDir(context, false), getFileName()).path

    fun isCached(context: Context): Boolean = File(getLocalFileName(context)).exists()

    /** Drops what a download left behind. */
    fun finishDownload(context: Context) {
        getDownloadDir(context, false).deleteRecursively()
    }

    fun handleDownloadError(context: Context) {
        getDownloadDir(context, false).deleteRecursively()
        // An error removes both the partial download folder and any finished folder, so isCached
        // is false afterwards.
        getCacheDir(context, false).deleteRecursively()
    }

    /**
     * Equality and hash use only the id, so a set holds one entry per item whatever its variant or
     * player.
     */
    override fun equals(other: Any?): Boolean = other is DownloadItem && other.getKey() == getKey()

    override fun hashCode(): Int = getKey().hashCode()
}

/** A downloaded item's JSON, valid when it holds its main part; its hash is the one AppService wrote. */
open class DownloadedJson(private val json: JSONObject, private val mainKey: String) {
    fun isValid(): Boolean = json.has(mainKey)
    /**
     * A missing hash gives an empty string rather than null.
     */
    fun getHash(): String = json.optString("hash", "")
}

class TitleScreenInfo(json: JSONObject) : DownloadedJson(json, "imagepath")
class TitleSlideInfo(json: JSONObject) : DownloadedJson(json, "imagepath")
class SlideshowInfo(json: JSONObject) : DownloadedJson(json, "slide")
class TwitterFeedInfo(json: JSONObject) : DownloadedJson(json, "tweet")
class TwitterFeedConfig(json: JSONObject) : DownloadedJson(json, "media")
class InstagramInfo(json: JSONObject) : DownloadedJson(json, "post")
