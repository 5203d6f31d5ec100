/*
 * Keeps a local content cache current by processing queued download items one at a time, each on a
 * new worker thread. enqueue and the lifecycle callbacks call startNextDownload, which takes the
 * queue head when nothing is running and AppUtils.isNetworkAvailable reports true. processDownload
 * checks hashes, fetches into a staging directory, has a per-type processor point JSON media at
 * local copies, renames the staging directory onto the cache path and posts the next start to the
 * main thread. Unsuccessful items are timestamped in static tables that delay their requeueing or
 * report failures. A main-thread task refreshes AppCache every minute.
 */
package uk.co.dalreria.trilbytvplayer.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import common.ActionType;
import common.AppUtils;

import model.DownloadBlob;
import model.DownloadItem;
import model.InstagramInfo;
import model.SlideshowInfo;
import model.TitleScreenInfo;
import model.TitleSlideInfo;
import model.TwitterFeedInfo;
import model.TwitterFeedConfig;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Hashtable;

import cache.AppCache;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppService extends Service {

    private static final String TAG = AppService.class.getSimpleName();
    /**
     * Interval between runs of periodicTask: 1000 * 60 = 60,000 ms, one minute.
     */
    private static final Integer DELAY_MS = 1000 * 60;
    /**
     * Items waiting to be processed, first in first out. The field is static, so every instance of
     * the service and every binder client share one queue. It is raw-typed and cast back to
     * DownloadItem when removed, and duplicate detection in enqueue relies on DownloadItem
     * equality through contains.
     */
    private static final ArrayList downloadQueue = new ArrayList();
    /**
     * Maps an item key to the System.currentTimeMillis() at which its last attempt ended without a
     * cached result. isDelayExpired reads it to keep the item out of the queue for an hour, and
     * clearDelays removes the entry once the item is cached.
     */
    private static final Hashtable<String, Number> delayedDownloads = new Hashtable();
    /**
     * Maps an item key to the time it was dropped for lack of storage or free space. Only
     * hasFailedDownloads reads it, and a later successful cache of the same key removes the entry
     * through clearDelays.
     */
    private static final Hashtable<String, Number> failedDownloads = new Hashtable();
    /**
     * Counts periodicTask runs since the last cleanup; being static, the count carries across
     * service instances.
     */
    private static Integer retryCount = 0;
    /**
     * Bound to the main looper, so periodicTask and the startNextDownload calls posted by
     * scheduleNextTick run on the main thread even when posted from a worker thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Refreshes the app cache once per run and reschedules itself DELAY_MS later. Posting it from
     * several lifecycle callbacks does not build up parallel chains: whichever pending copy runs
     * first removes the others before posting exactly one follow-up.
     */
    private final Runnable periodicTask = new Runnable() {
        @Override
        public void run() {
            // Remove any existing callbacks to avoid duplicate calls
            mainHandler.removeCallbacks(periodicTask);

            try {
                // Any exception thrown from here on skips the counter and the repost below,
                // leaving the task unscheduled until onBind, onRebind or onStartCommand posts it
                // again.
                AppCache.getInstance().refresh(AppService.this);

                retryCount++;
                // Cleanup runs on every eleventh run. The counter goes from 1 to 10 without
                // action, reaches 11 on the eleventh run, triggers AppCache.cleanUp and returns to
                // 0, which at one-minute spacing is about every eleven minutes.
                if (retryCount > 10) {
                    AppCache.cleanUp(AppService.this);
                    retryCount = 0;
                }

                // Re-schedule the task to run again after the interval
                mainHandler.postDelayed(this, DELAY_MS);
            } catch (Exception e) {
                Log.e(TAG, "AppService Error", e);
            }
        }
    };
    /**
     * Handed to every bound client; LocalBinder.getService returns this instance so in-process
     * callers can call enqueue and clearQueue directly.
     */
    private final IBinder binder = new LocalBinder();
    /**
     * True from the moment startNextDownload takes an item until scheduleNextTick runs after
     * processDownload, so a second item is not started while one is in progress.
     */
    private boolean busy = false;

    /**
     * Decodes base64 text and writes the bytes to file, returning true only if the write
     * completed. Everything up to and including the first comma is dropped, so a data URI such as
     * "data:image/png;base64,AAAA" decodes only "AAAA". Without a comma, indexOf gives -1, the
     * substring starts at 0 and the whole text is decoded. Null or empty input returns false
     * without creating the file.
     */
    private boolean writeBase64File(File file, String fileData) {
        boolean saved = false;
        if (fileData != null && !fileData.isEmpty()) {
            try {
                FileOutputStream fos = new FileOutputStream(file);
                byte[] decoderBytes = Base64.decode(fileData.substring(fileData.indexOf(",") + 1), Base64.DEFAULT);
                fos.write(decoderBytes);
                fos.flush();
                fos.close();
                saved = true;
            } catch (Exception e) {
                Log.e(TAG, "DownloadFileTask Error", e);
            }
        }
        return saved;
    }

    /**
     * True while any key recorded by markFailed has not yet been cleared by a later successful
     * cache of the same item.
     */
    public static boolean hasFailedDownloads() {
        return failedDownloads.size() > 0;
    }

    /**
     * Called on the worker thread at the end of processDownload. It releases busy and posts
     * startNextDownload to the main handler, so the following item starts from the main thread
     * rather than from inside the finished worker.
     */
    private void scheduleNextTick() {
        busy = false;
        mainHandler.post(() -> AppService.this.startNextDownload());
    }

    /**
     * Runs on the worker thread started by startNextDownload. It deletes the existing cache
     * directory and downloads into a freshly emptied download directory. It then lets the
     * type-specific processor rewrite the content, and finally renames the download directory onto
     * the cache path. scheduleNextTick runs at the end on every normal return, so the queue keeps
     * moving.
     */
    private void processDownload(DownloadItem downloadItem) {
        // A null item, or one whose cached copy already matches the blob hash, skips straight to
        // scheduleNextTick without touching the delay tables.
        if (downloadItem != null && needsDownload(downloadItem)) {
            Log.d(TAG, downloadItem.getAlias() + " needs cache");

            try {
                DownloadBlob thisDownload = downloadItem.getDownloadBlob();
                if (thisDownload != null) {
                    // The previous cached copy is deleted here, before any new content is fetched,
                    // so the item has no cached copy until the rename below succeeds. If deletion
                    // fails, cacheDir becomes null, which sends the item to the no-storage branch
                    // and marks it failed.
                    File cacheDir = downloadItem.getCacheDir(AppService.this, true);
                    if (cacheDir != null && cacheDir.exists()) {
                        if (!AppUtils.deleteRecursive(cacheDir)) {
                            Log.d(TAG, "Couldn't make cacheDir");
                            cacheDir = null;
                        }
                    }

                    // An existing download directory is deleted and recreated so leftovers from an
                    // earlier attempt are not moved into the cache. If recreation fails,
                    // downloadDir becomes null and the item is marked failed for lack of storage.
                    File downloadDir = downloadItem.getDownloadDir(AppService.this, true);
                    if (downloadDir != null && downloadDir.exists()) {
                        if (AppUtils.deleteRecursive(downloadDir)) {
                            if (!downloadDir.mkdirs()) {
                                Log.d(TAG, "Couldn't make downloadDir");
                                downloadDir = null;
                            }
                        }
                    }

                    if (downloadDir != null && cacheDir != null) {
                        // Requires the blob size plus a 200 MiB margin (200 * 1024 * 1024 =
                        // 209,715,200 bytes) of free space on the download directory's volume. For
                        // a 50 MiB blob that means at least 250 MiB free. The multiplier is
                        // written as a long so the sum is computed in long arithmetic.
                        if (downloadDir.getFreeSpace() >= (thisDownload.getSize() + (200L * 1024 * 1024))) {
                            if (thisDownload.getUrl() != null) {
                                Log.d(TAG, "start download " + downloadItem.getAlias());

                                // The primary file keeps the item's own file name inside the
                                // staging directory. For JSON item types this is the document that
                                // the processors below read and overwrite in place.
                                File downloadedFile = new File(downloadDir.getPath(), downloadItem.getFileName());
                                if (downloadedFile.exists()) {
                                    if (!downloadedFile.delete()) {
                                        Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                    }
                                }

                                // Errors are logged inside downloadUrlToFile rather than thrown,
                                // so success is judged only by the file existing with a non-zero
                                // length.
                                downloadUrlToFile(downloadedFile, thisDownload.getUrl());
                                if (downloadedFile.exists() && downloadedFile.length() > 0) {
                                    // Each JSON type has a processor that fetches referenced media
                                    // into downloadDir and records their future cacheDir paths.
                                    // Other types, such as ActionType.FILE, are moved exactly as
                                    // downloaded.
                                    if (downloadItem.getType() == ActionType.TITLE_SCREEN.intValue()) {
                                        processTitleScreen(downloadedFile, downloadDir, cacheDir);
                                    } else if (downloadItem.getType() == ActionType.SLIDESHOW.intValue()) {
                                        processSlideshow(downloadedFile, downloadDir, cacheDir);
                                    } else if (downloadItem.getType() == ActionType.TITLE_SLIDE.intValue()) {
                                        processTitleSlide(downloadedFile, downloadDir, cacheDir);
                                    } else if (downloadItem.getType() == ActionType.TWITTER.intValue()) {
                                        processTwitterFeed(downloadedFile, downloadDir, cacheDir);
                                    } else if (downloadItem.getType() == ActionType.TWITTER_FEED.intValue()) {
                                        processTwitterFeedMedia(downloadedFile, downloadDir, cacheDir);
                                    } else if (downloadItem.getType() == ActionType.INSTAGRAM.intValue()) {
                                        processInstagram(downloadedFile, downloadDir, cacheDir);
                                    }

                                    // Clears the cache path so the rename can place the download
                                    // directory there. If renameTo returns false nothing is
                                    // logged; the isCached check in the finally block then decides
                                    // whether the item is delayed.
                                    if (cacheDir.exists()) {
                                        AppUtils.deleteRecursive(cacheDir);
                                    }

                                    if (downloadDir.exists()) {
                                        if (downloadDir.renameTo(cacheDir)) {
                                            Log.d(TAG, "Saved " + downloadItem.getAlias());
                                            Log.d(TAG, "Saved to: " + cacheDir.getPath());
                                        }
                                    }
                                }

                            } else {
                                Log.d(TAG, "No download URL for " + downloadItem.getAlias());
                            }
                        } else {
                            // Lack of space is recorded in failedDownloads, which
                            // hasFailedDownloads reports. The finally block then also sets a retry
                            // delay if the item is not cached.
                            Log.d(TAG, "Stroage Full");
                            markFailed(downloadItem);
                        }
                    } else {
                        // Reached when either directory is missing or could not be prepared above;
                        // this is counted as a failure in the same way as a full disk.
                        Log.d(TAG, "No storage to cache " + downloadItem.getAlias());
                        markFailed(downloadItem);
                    }
                } else {
                    // With no blob there is nothing to fetch; the finally block still runs and
                    // decides about the delay from isCached.
                    Log.d(TAG, "No download blob for " + downloadItem.getAlias());
                }
            } catch (Exception e) {
                // Unexpected exceptions are logged and passed to the item's own error handler
                // before the finally block runs.
                Log.e(TAG, "DownloadFileTask Error", e);
                downloadItem.handleDownloadError(AppService.this);
            } finally {
                try {
                    // finishDownload is called on every path that entered the try, success or not,
                    // before the cache state is checked. An item left uncached gets a one-hour
                    // delay, and a cached one has both its delay and failure entries cleared.
                    downloadItem.finishDownload(AppService.this);
                    if (!downloadItem.isCached(AppService.this)) {
                        Log.w(TAG, "Download failed");
                        markDelayed(downloadItem);
                    } else {
                        clearDelays(downloadItem);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "DownloadFileTask Error", e);
                }
            }
        }

        // Reached whether or not the item was processed, so busy is released and the next queued
        // item gets its chance.
        scheduleNextTick();
    }

    /**
     * Records the current time so isDelayExpired holds the item back for an hour. Nothing is
     * recorded while AppUtils.isNetworkAvailable reports no network, so an item that failed while
     * offline can be queued again the next time it is enqueued.
     */
    private void markDelayed(DownloadItem downloadItem) {
        if ((getApplicationContext() != null) && (!AppUtils.isNetworkAvailable(getApplicationContext()))) {
            return;
        }

        try {
            delayedDownloads.put(downloadItem.getKey(), Long.valueOf(System.currentTimeMillis()));
        } catch (Exception e) {
            Log.e(TAG, "AppService Error", e);
        }
    }

    /**
     * Null items or items without a key are ignored because Hashtable rejects null keys. A later
     * markFailed for the same key overwrites the timestamp.
     */
    private void markFailed(DownloadItem downloadItem) {
        if (downloadItem != null && downloadItem.getKey() != null) {
            try {
                failedDownloads.put(downloadItem.getKey(), Long.valueOf(System.currentTimeMillis()));
            } catch (Exception e) {
                Log.e(TAG, "AppService Error", e);
            }
        }
    }

    /**
     * Returns true when the key has no recorded delay, or when at least one hour (1000 * 60 * 60 =
     * 3,600,000 ms) has passed since it was recorded. For example, a mark at 10,000 ms is still
     * active at 3,000,000 ms (2,990,000 ms elapsed) and expires from 3,610,000 ms on. The entry is
     * not removed here; clearDelays does that once the item is cached.
     */
    private Boolean isDelayExpired(DownloadItem downloadItem) {
        if (delayedDownloads.containsKey(downloadItem.getKey())) {
            Number delayStart = delayedDownloads.get(downloadItem.getKey());
            if (delayStart != null) {
                return ((System.currentTimeMillis() - delayStart.longValue()) >= (1000 * 60 * 60));
            }
        }

        return true;
    }

    /**
     * Streams the URL into downloadedFile in 1024-byte chunks. The output file is opened, and so
     * created or truncated, before the connection is made, so a failed request leaves an empty or
     * partial file. Every exception is logged and swallowed, which leaves the caller to inspect
     * the file.
     */
    private void downloadUrlToFile(File downloadedFile, String downloadUrl) {
        try {
            FileOutputStream fos = new FileOutputStream(downloadedFile);
            InputStream is = null;
            DataInputStream dis = null;

            try {
                is = new URL(downloadUrl).openStream();
                dis = new DataInputStream(is);

                byte[] buffer = new byte[1024];
                int length;

                while ((length = dis.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
            } catch (Exception e) {
                Log.e(TAG, "downloadFile Error", e);
            } finally {
                // Input streams are closed before the output is flushed and closed; a failure
                // while closing propagates to the outer catch and is only logged.
                if (dis != null) {
                    dis.close();
                }
                if (is != null) {
                    is.close();
                }
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            // Catches failures opening the output file or closing the streams, which the inner
            // catch does not cover.
            Log.e(TAG, "downloadFile Error", e);
        }
    }

    /**
     * Called once an item is confirmed cached. It removes the item's key from both the retry-delay
     * and the failure tables, so the item can be queued again at once and no longer counts toward
     * hasFailedDownloads.
     */
    private void clearDelays(DownloadItem downloadItem) {
        if (downloadItem != null && downloadItem.getKey() != null) {
            try {
                delayedDownloads.remove(downloadItem.getKey());
            } catch (Exception e) {
                Log.e(TAG, "AppService Error", e);
            }

            try {
                failedDownloads.remove(downloadItem.getKey());
            } catch (Exception e) {
                Log.e(TAG, "AppService Error", e);
            }
        }
    }

    /**
     * Entry point for the worker thread created in startNextDownload; it only forwards to
     * processDownload.
     */
    private void runDownload(DownloadItem downloadItem) {
        // Run download job on background thread
        processDownload(downloadItem);
    }

    /**
     * Decides whether an item must be fetched by comparing the blob hash with the hash of what is
     * already cached. It returns true outright when caching is disabled, when there is no local
     * file name, or when the type is not one of the listed types. For JSON types the comparison
     * uses the hash stored inside the processed document, because processing rewrites the file and
     * changes its bytes. For other types the file itself is hashed.
     */
    private boolean needsDownload(DownloadItem downloadItem) {
        // Stays at this initial value when the local file is missing or its JSON cannot be read or
        // validated, so the comparison below then decides on the blob hash alone.
        String hash = "";

        String localFileName = downloadItem.getLocalFileName(AppService.this);

        if (localFileName != null && AppCache.getInstance().isCacheEnabled()
                && (downloadItem.getType() == ActionType.FILE.intValue() ||
                downloadItem.getType() == ActionType.TWITTER.intValue() ||
                downloadItem.getType() == ActionType.TWITTER_FEED.intValue() ||
                downloadItem.getType() == ActionType.INSTAGRAM.intValue() ||
                downloadItem.getType() == ActionType.TITLE_SCREEN.intValue() ||
                downloadItem.getType() == ActionType.SLIDESHOW.intValue() ||
                downloadItem.getType() == ActionType.TITLE_SLIDE.intValue())) {
            File localFile = new File(localFileName);
            if (localFile.exists()) {
                // Each JSON type is parsed into its model class under its own root key, and only a
                // document whose model reports isValid contributes its stored hash.
                // ActionType.TWITTER and ActionType.TWITTER_FEED both read the "twitterfeed" root,
                // but through different model classes.
                if (downloadItem.getType() == ActionType.TITLE_SCREEN.intValue()) {
                    try {
                        JSONObject jsnobject = new JSONObject(readTextFile(localFile));
                        if (jsnobject.has("titlescreen")) {
                            TitleScreenInfo titleScreenInfo = new TitleScreenInfo(jsnobject.getJSONObject("titlescreen"));
                            if (titleScreenInfo.isValid()) {
                                hash = titleScreenInfo.getHash();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "validate titlescreen Error", e);
                    }
                } else if (downloadItem.getType() == ActionType.TITLE_SLIDE.intValue()) {
                    try {
                        JSONObject jsnobject = new JSONObject(readTextFile(localFile));
                        if (jsnobject.has("titleslide")) {
                            TitleSlideInfo titleSlideInfo = new TitleSlideInfo(jsnobject.getJSONObject("titleslide"));
                            if (titleSlideInfo.isValid()) {
                                hash = titleSlideInfo.getHash();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "validate titleslide Error", e);
                    }
                } else if (downloadItem.getType() == ActionType.SLIDESHOW.intValue()) {
                    try {
                        JSONObject jsnobject = new JSONObject(readTextFile(localFile));
                        if (jsnobject.has("slideshow")) {
                            SlideshowInfo slideshowInfo = new SlideshowInfo(jsnobject.getJSONObject("slideshow"));
                            if (slideshowInfo.isValid()) {
                                hash = slideshowInfo.getHash();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "validate slideshow Error", e);
                    }
                } else if (downloadItem.getType() == ActionType.TWITTER.intValue()) {
                    try {
                        JSONObject jsnobject = new JSONObject(readTextFile(localFile));
                        if (jsnobject.has("twitterfeed")) {
                            TwitterFeedInfo twitterFeedInfo = new TwitterFeedInfo(jsnobject.getJSONObject("twitterfeed"));
                            if (twitterFeedInfo.isValid()) {
                                hash = twitterFeedInfo.getHash();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Validate twitter Error", e);
                    }
                } else if (downloadItem.getType() == ActionType.TWITTER_FEED.intValue()) {
                    try {
                        JSONObject jsnobject = new JSONObject(readTextFile(localFile));
                        if (jsnobject.has("twitterfeed")) {
                            TwitterFeedConfig twitterFeedConfig = new TwitterFeedConfig(jsnobject.getJSONObject("twitterfeed"));
                            if (twitterFeedConfig.isValid()) {
                                hash = twitterFeedConfig.getHash();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Validate twitterfeed Error", e);
                    }
                } else if (downloadItem.getType() == ActionType.INSTAGRAM.intValue()) {
                    try {
                        JSONObject jsnobject = new JSONObject(readTextFile(localFile));
                        if (jsnobject.has("instagram")) {
                            InstagramInfo instagramInfo = new InstagramInfo(jsnobject.getJSONObject("instagram"));
                            if (instagramInfo.isValid()) {
                                hash = instagramInfo.getHash();
                            }
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Validate instagram Error", e);
                    }
                } else {
                    try {
                        // Plain files are hashed directly with AppUtils.getFileHash; a failure
                        // leaves the hash unchanged.
                        hash = AppUtils.getFileHash(localFileName);
                    } catch (Exception e) {
                        Log.e(TAG, e.getMessage(), e);
                    }
                }

                // A null hash from a model or from getFileHash is treated the same as no hash.
                if (hash == null) {
                    hash = "";
                }
            }

            // Returns true when the hashes differ. Without a blob the item is reported as not
            // needing a download, and processDownload then skips it.
            DownloadBlob downloadBlob = downloadItem.getDownloadBlob();
            if (downloadBlob != null) {
                return !downloadBlob.getHash().equals(hash);
            }
            Log.e(TAG, "No download blob");
            return false;
        }

        return true;
    }

    /**
     * Rewrites a downloaded Instagram document so its profile image and post media refer to local
     * files. Each file is downloaded into downloadDir, but the path written into the JSON has the
     * downloadDir prefix replaced by cacheDir, because processDownload later renames one onto the
     * other. For example, with downloadDir "/x/new" and cacheDir "/x/live",
     * "/x/new/profileimage.jpg" is stored as "/x/live/profileimage.jpg".
     */
    private void processInstagram(File json, File downloadDir, File cacheDir) {
        try {
            // A missing required field makes a getString or getJSONObject call throw. The catch at
            // the end then leaves the document as downloaded, without local paths or a stored
            // hash, while media already fetched stay in downloadDir.
            JSONObject jsnobject = new JSONObject(readTextFile(json));

            if (jsnobject.has("instagram")) {
                JSONObject instagram = jsnobject.getJSONObject("instagram");
                JSONObject user = instagram.getJSONObject("user");

                String profileImageUrl = user.getString("profileimageurl");
                // The extension comes from AppUtils.getFileExtension with ".jpg" as the fallback
                // argument; the same pattern supplies ".mp4" for video further down.
                File downloadedFile = new File(downloadDir.getPath(), "profileimage" + AppUtils.getFileExtension(profileImageUrl, ".jpg"));
                if (downloadedFile.exists()) {
                    if (!downloadedFile.delete()) {
                        Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                    }
                }
                // When a download fails the field keeps its remote URL, so a partly cached
                // document can mix local paths and remote URLs.
                if (downloadFile(downloadedFile, profileImageUrl)) {
                    user.remove("profileimageurl");
                    user.put("profileimageurl", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                }

                // "post" may be either an array or a single object, and so may each post's
                // "media"; all four combinations are handled. The single-object cases use index 0,
                // so file names follow the same media-<post>-<media> scheme as the arrays. For
                // example, the third media item of the second post is media-1-2.jpg, and a lone
                // post with a lone image is media-0-0.jpg.
                if (instagram.has("post") && !instagram.isNull("post")) {
                    if (instagram.get("post") instanceof JSONArray) {
                        JSONArray postArray = instagram.getJSONArray("post");
                        for (int i = 0; i < postArray.length(); i++) {
                            JSONObject post = postArray.getJSONObject(i);

                            if (post.has("media") && !post.isNull("media")) {
                                if (post.get("media") instanceof JSONArray) {
                                    JSONArray mediaArray = post.getJSONArray("media");
                                    for (int j = 0; j < mediaArray.length(); j++) {
                                        JSONObject media = mediaArray.getJSONObject(j);
                                        String mediaType = media.getString("mediatype");

                                        // An image serves as its own thumbnail: both url and
                                        // thumbnail point at the one local copy.
                                        if (mediaType.equals("IMAGE")) {
                                            String mediaUrl = media.getString("url");
                                            downloadedFile = new File(downloadDir.getPath(), "media-" + i + "-" + j + AppUtils.getFileExtension(mediaUrl, ".jpg"));
                                            if (downloadedFile.exists()) {
                                                if (!downloadedFile.delete()) {
                                                    Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                                }
                                            }
                                            if (downloadFile(downloadedFile, mediaUrl)) {
                                                media.remove("url");
                                                media.put("url", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                                media.remove("thumbnail");
                                                media.put("thumbnail", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                            }
                                        } else if (mediaType.equals("VIDEO")) {
                                            // A video is saved as media-<post>-<media> and its
                                            // separate thumbnail as thumbnail-<post>-<media>.
                                            // Media types other than IMAGE and VIDEO are left
                                            // untouched.
                                            String mediaUrl = media.getString("url");
                                            downloadedFile = new File(downloadDir.getPath(), "media-" + i + "-" + j + AppUtils.getFileExtension(mediaUrl, ".mp4"));
                                            if (downloadedFile.exists()) {
                                                if (!downloadedFile.delete()) {
                                                    Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                                }
                                            }
                                            if (downloadFile(downloadedFile, mediaUrl)) {
                                                media.remove("url");
                                                media.put("url", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                            }

                                            String thumbnailUrl = media.getString("thumbnail");
                                            downloadedFile = new File(downloadDir.getPath(), "thumbnail-" + i + "-" + j + AppUtils.getFileExtension(thumbnailUrl, ".jpg"));
                                            if (downloadedFile.exists()) {
                                                if (!downloadedFile.delete()) {
                                                    Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                                }
                                            }
                                            if (downloadFile(downloadedFile, thumbnailUrl)) {
                                                media.remove("thumbnail");
                                                media.put("thumbnail", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                            }
                                        }
                                    }
                                } else {
                                    // Single media object under an array post: the media index is
                                    // fixed at 0.
                                    JSONObject media = post.getJSONObject("media");
                                    String mediaType = media.getString("mediatype");

                                    if (mediaType.equals("IMAGE")) {
                                        String mediaUrl = media.getString("url");
                                        downloadedFile = new File(downloadDir.getPath(), "media-" + i + "-0" + AppUtils.getFileExtension(mediaUrl, ".jpg"));
                                        if (downloadedFile.exists()) {
                                            if (!downloadedFile.delete()) {
                                                Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                            }
                                        }
                                        if (downloadFile(downloadedFile, mediaUrl)) {
                                            media.remove("url");
                                            media.put("url", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                            media.remove("thumbnail");
                                            media.put("thumbnail", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                        }
                                    } else if (mediaType.equals("VIDEO")) {
                                        String mediaUrl = media.getString("url");
                                        downloadedFile = new File(downloadDir.getPath(), "media-" + i + "-0" + AppUtils.getFileExtension(mediaUrl, ".mp4"));
                                        if (downloadedFile.exists()) {
                                            if (!downloadedFile.delete()) {
                                                Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                            }
                                        }
                                        if (downloadFile(downloadedFile, mediaUrl)) {
                                            media.remove("url");
                                            media.put("url", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                        }

                                        String thumbnailUrl = media.getString("thumbnail");
                                        downloadedFile = new File(downloadDir.getPath(), "thumbnail-" + i + "-0" + AppUtils.getFileExtension(thumbnailUrl, ".jpg"));
                                        if (downloadedFile.exists()) {
                                            if (!downloadedFile.delete()) {
                                                Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                            }
                                        }
                                        if (downloadFile(downloadedFile, thumbnailUrl)) {
                                            media.remove("thumbnail");
                                            media.put("thumbnail", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // Single post object: the post index is fixed at 0 in every media file
                        // name.
                        JSONObject post = instagram.getJSONObject("post");

                        if (post.has("media") && !post.isNull("media")) {
                            if (post.get("media") instanceof JSONArray) {
                                JSONArray mediaArray = post.getJSONArray("media");
                                for (int j = 0; j < mediaArray.length(); j++) {
                                    JSONObject media = mediaArray.getJSONObject(j);
                                    String mediaType = media.getString("mediatype");

                                    if (mediaType.equals("IMAGE")) {
                                        String mediaUrl = media.getString("url");
                                        downloadedFile = new File(downloadDir.getPath(), "media-0-" + j + AppUtils.getFileExtension(mediaUrl, ".jpg"));
                                        if (downloadedFile.exists()) {
                                            if (!downloadedFile.delete()) {
                                                Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                            }
                                        }
                                        if (downloadFile(downloadedFile, mediaUrl)) {
                                            media.remove("url");
                                            media.put("url", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                            media.remove("thumbnail");
                                            media.put("thumbnail", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                        }
                                    } else if (mediaType.equals("VIDEO")) {
                                        String mediaUrl = media.getString("url");
                                        downloadedFile = new File(downloadDir.getPath(), "media-0-" + j + AppUtils.getFileExtension(mediaUrl, ".mp4"));
                                        if (downloadedFile.exists()) {
                                            if (!downloadedFile.delete()) {
                                                Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                            }
                                        }
                                        if (downloadFile(downloadedFile, mediaUrl)) {
                                            media.remove("url");
                                            media.put("url", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                        }

                                        String thumbnailUrl = media.getString("thumbnail");
                                        downloadedFile = new File(downloadDir.getPath(), "thumbnail-0-" + j + AppUtils.getFileExtension(thumbnailUrl, ".jpg"));
                                        if (downloadedFile.exists()) {
                                            if (!downloadedFile.delete()) {
                                                Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                            }
                                        }
                                        if (downloadFile(downloadedFile, thumbnailUrl)) {
                                            media.remove("thumbnail");
                                            media.put("thumbnail", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                        }
                                    }
                                }
                            } else {
                                JSONObject media = post.getJSONObject("media");
                                String mediaType = media.getString("mediatype");

                                if (mediaType.equals("IMAGE")) {
                                    String mediaUrl = media.getString("url");
                                    downloadedFile = new File(downloadDir.getPath(), "media-0-0" + AppUtils.getFileExtension(mediaUrl, ".jpg"));
                                    if (downloadedFile.exists()) {
                                        if (!downloadedFile.delete()) {
                                            Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                        }
                                    }
                                    if (downloadFile(downloadedFile, mediaUrl)) {
                                        media.remove("url");
                                        media.put("url", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                        media.remove("thumbnail");
                                        media.put("thumbnail", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                    }
                                } else if (mediaType.equals("VIDEO")) {
                                    String mediaUrl = media.getString("url");
                                    downloadedFile = new File(downloadDir.getPath(), "media-0-0" + AppUtils.getFileExtension(mediaUrl, ".mp4"));
                                    if (downloadedFile.exists()) {
                                        if (!downloadedFile.delete()) {
                                            Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                        }
                                    }
                                    if (downloadFile(downloadedFile, mediaUrl)) {
                                        media.remove("url");
                                        media.put("url", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                    }

                                    String thumbnailUrl = media.getString("thumbnail");
                                    downloadedFile = new File(downloadDir.getPath(), "thumbnail-0-0" + AppUtils.getFileExtension(thumbnailUrl, ".jpg"));
                                    if (downloadedFile.exists()) {
                                        if (!downloadedFile.delete()) {
                                            Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                        }
                                    }
                                    if (downloadFile(downloadedFile, thumbnailUrl)) {
                                        media.remove("thumbnail");
                                        media.put("thumbnail", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                    }
                                }
                            }
                        }
                    }
                }

                // The hash is computed from json before the file is overwritten, so it reflects
                // the document as downloaded. needsDownload later compares this stored value with
                // the blob hash, since the rewritten file's own bytes no longer match.
                jsnobject.getJSONObject("instagram").put("hash", AppUtils.getFileHash(json.getPath()));

                // The file is deleted and recreated with the rewritten JSON; getBytes encodes it
                // with the platform default charset.
                if (json.exists()) {
                    if (!json.delete()) {
                        Log.d(TAG, "Couldn't delete file: " + json.getPath());
                    }
                }

                FileOutputStream fos = new FileOutputStream(json);
                fos.write(jsnobject.toString().getBytes());
                fos.flush();
                fos.close();
                Log.i(TAG, "Instagram saved");
            }
        } catch (Exception e) {
            Log.e(TAG, "processInstagram Error", e);
        }
    }

    /**
     * Replaces each slide's remote imageurl with a local imagepath. Slides are saved as
     * <index>.jpg whatever the URL's extension, and a single slide object is saved as 0.jpg.
     * Slides without imageurl are skipped, and a slideshow without slides still gets its hash
     * stored and the file rewritten.
     */
    private void processSlideshow(File json, File downloadDir, File cacheDir) {
        try {
            JSONObject jsnobject = new JSONObject(readTextFile(json));

            if (jsnobject.has("slideshow")) {
                if (jsnobject.getJSONObject("slideshow").has("slide") && !jsnobject.getJSONObject("slideshow").isNull("slide")) {
                    if (jsnobject.getJSONObject("slideshow").get("slide") instanceof JSONArray) {
                        JSONArray slideArray = jsnobject.getJSONObject("slideshow").getJSONArray("slide");
                        for (int i = 0; i < slideArray.length(); i++) {
                            JSONObject slide = slideArray.getJSONObject(i);
                            if (slide.has("imageurl")) {
                                String slideUrl = slide.getString("imageurl");
                                File downloadedFile = new File(downloadDir.getPath(), i + ".jpg");
                                if (downloadedFile.exists()) {
                                    if (!downloadedFile.delete()) {
                                        Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                    }
                                }
                                // The key is renamed from imageurl to imagepath only on success; a
                                // failed slide keeps its remote imageurl.
                                if (downloadFile(downloadedFile, slideUrl)) {
                                    slide.remove("imageurl");
                                    slide.put("imagepath", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                }
                            }
                        }
                    } else {
                        JSONObject slide = jsnobject.getJSONObject("slideshow").getJSONObject("slide");
                        if (slide.has("imageurl")) {
                            String slideUrl = slide.getString("imageurl");
                            File downloadedFile = new File(downloadDir.getPath(), 0 + ".jpg");
                            if (downloadedFile.exists()) {
                                if (!downloadedFile.delete()) {
                                    Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                }
                            }

                            if (downloadFile(downloadedFile, slideUrl)) {
                                slide.remove("imageurl");
                                slide.put("imagepath", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                            }
                        }
                    }
                }

                // As in processInstagram, the stored hash is that of the document before
                // rewriting.
                jsnobject.getJSONObject("slideshow").put("hash", AppUtils.getFileHash(json.getPath()));

                if (json.exists()) {
                    if (!json.delete()) {
                        Log.d(TAG, "Couldn't delete file: " + json.getPath());
                    }
                }

                FileOutputStream fos = new FileOutputStream(json);
                fos.write(jsnobject.toString().getBytes());
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "processSlideshow Error", e);
        }
    }

    /**
     * Unlike the other processors, the title screen carries its image inline as base64 text rather
     * than as a URL. writeBase64File decodes it into image.png, and the image field is replaced by
     * imagepath pointing into cacheDir.
     */
    private void processTitleScreen(File json, File downloadDir, File cacheDir) {
        try {
            JSONObject jsnobject = new JSONObject(readTextFile(json));

            if (jsnobject.has("titlescreen")) {
                if (jsnobject.getJSONObject("titlescreen").has("image")) {
                    String slideUrl = jsnobject.getJSONObject("titlescreen").getString("image");
                    File downloadedFile = new File(downloadDir.getPath(), "image.png");
                    if (downloadedFile.exists()) {
                        if (!downloadedFile.delete()) {
                            Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                        }
                    }

                    // If the base64 text is missing or cannot be written, the inline image stays
                    // in the document.
                    if (writeBase64File(downloadedFile, slideUrl)) {
                        jsnobject.getJSONObject("titlescreen").remove("image");
                        jsnobject.getJSONObject("titlescreen").put("imagepath", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                    }
                }

                // Hash of the document as downloaded, read back by needsDownload through
                // TitleScreenInfo.
                jsnobject.getJSONObject("titlescreen").put("hash", AppUtils.getFileHash(json.getPath()));

                if (json.exists()) {
                    if (!json.delete()) {
                        Log.d(TAG, "Couldn't delete file: " + json.getPath());
                    }
                }

                FileOutputStream fos = new FileOutputStream(json);
                fos.write(jsnobject.toString().getBytes());
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "processTitleScreen Error", e);
        }
    }

    /**
     * Same handling as processTitleScreen under the titleslide root key: the inline base64 image
     * is written to image.png and replaced by imagepath, then the pre-rewrite hash is stored.
     */
    private void processTitleSlide(File json, File downloadDir, File cacheDir) {
        try {
            JSONObject jsnobject = new JSONObject(readTextFile(json));

            if (jsnobject.has("titleslide")) {
                if (jsnobject.getJSONObject("titleslide").has("image")) {
                    String slideUrl = jsnobject.getJSONObject("titleslide").getString("image");
                    File downloadedFile = new File(downloadDir.getPath(), "image.png");
                    if (downloadedFile.exists()) {
                        if (!downloadedFile.delete()) {
                            Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                        }
                    }

                    if (writeBase64File(downloadedFile, slideUrl)) {
                        jsnobject.getJSONObject("titleslide").remove("image");
                        jsnobject.getJSONObject("titleslide").put("imagepath", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                    }
                }

                jsnobject.getJSONObject("titleslide").put("hash", AppUtils.getFileHash(json.getPath()));

                if (json.exists()) {
                    if (!json.delete()) {
                        Log.d(TAG, "Couldn't delete file: " + json.getPath());
                    }
                }

                FileOutputStream fos = new FileOutputStream(json);
                fos.write(jsnobject.toString().getBytes());
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "processTitleSlide Error", e);
        }
    }

    /**
     * Processor for ActionType.TWITTER documents. For each tweet the avatar is saved as
     * user-<index> and an optional tweet image as media-<index>, and a single tweet object uses
     * index 0. Every tweet must have profileimageurl; otherwise getString throws and the whole
     * document stays as downloaded.
     */
    private void processTwitterFeed(File json, File downloadDir, File cacheDir) {
        try {
            JSONObject jsnobject = new JSONObject(readTextFile(json));

            if (jsnobject.has("twitterfeed")) {
                if (jsnobject.getJSONObject("twitterfeed").has("tweet") && !jsnobject.getJSONObject("twitterfeed").isNull("tweet")) {
                    if (jsnobject.getJSONObject("twitterfeed").get("tweet") instanceof JSONArray) {
                        JSONArray tweetArray = jsnobject.getJSONObject("twitterfeed").getJSONArray("tweet");

                        for (int i = 0; i < tweetArray.length(); i++) {
                            JSONObject tweet = tweetArray.getJSONObject(i);

                            String profileImageUrl = tweet.getString("profileimageurl");
                            File downloadedFile = new File(downloadDir.getPath(), "user-" + i + AppUtils.getFileExtension(profileImageUrl, ".jpg"));
                            if (downloadedFile.exists()) {
                                if (!downloadedFile.delete()) {
                                    Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                }
                            }
                            if (downloadFile(downloadedFile, profileImageUrl)) {
                                tweet.remove("profileimageurl");
                                // Renamed key: once the avatar is local, the document holds
                                // profileimage in place of profileimageurl, and a local tweet
                                // image likewise moves from imageurl to image.
                                tweet.put("profileimage", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                            }

                            if (tweet.has("imageurl")) {
                                String imageUrl = tweet.getString("imageurl");
                                downloadedFile = new File(downloadDir.getPath(), "media-" + i + AppUtils.getFileExtension(imageUrl, ".jpg"));
                                if (downloadedFile.exists()) {
                                    if (!downloadedFile.delete()) {
                                        Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                    }
                                }
                                if (downloadFile(downloadedFile, imageUrl)) {
                                    tweet.remove("imageurl");
                                    tweet.put("image", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                }
                            }
                        }
                    } else {
                        JSONObject tweet = jsnobject.getJSONObject("twitterfeed").getJSONObject("tweet");

                        String profileImageUrl = tweet.getString("profileimageurl");
                        File downloadedFile = new File(downloadDir.getPath(), "user-" + 0 + AppUtils.getFileExtension(profileImageUrl, ".jpg"));
                        if (downloadedFile.exists()) {
                            if (!downloadedFile.delete()) {
                                Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                            }
                        }
                        if (downloadFile(downloadedFile, profileImageUrl)) {
                            tweet.remove("profileimageurl");
                            tweet.put("profileimage", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                        }

                        if (tweet.has("imageurl")) {
                            String imageUrl = tweet.getString("imageurl");
                            downloadedFile = new File(downloadDir.getPath(), "media-" + 0 + AppUtils.getFileExtension(imageUrl, ".jpg"));
                            if (downloadedFile.exists()) {
                                if (!downloadedFile.delete()) {
                                    Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                }
                            }
                            if (downloadFile(downloadedFile, imageUrl)) {
                                tweet.remove("imageurl");
                                tweet.put("image", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                            }
                        }
                    }
                }

                jsnobject.getJSONObject("twitterfeed").put("hash", AppUtils.getFileHash(json.getPath()));

                if (json.exists()) {
                    if (!json.delete()) {
                        Log.d(TAG, "Couldn't delete file: " + json.getPath());
                    }
                }

                FileOutputStream fos = new FileOutputStream(json);
                fos.write(jsnobject.toString().getBytes());
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "processTwitter Error", e);
        }
    }

    /**
     * Processor for ActionType.TWITTER_FEED documents, which share the twitterfeed root with
     * processTwitterFeed but keep the original key names. The local paths replace the values of
     * profileimageurl and of each media item's url. Media items sit under media.item, as an array
     * or a single object, and are saved as media-<tweet>-<item> with ".jpg" as the fallback
     * extension.
     */
    private void processTwitterFeedMedia(File json, File downloadDir, File cacheDir) {
        try {
            JSONObject jsnobject = new JSONObject(readTextFile(json));

            if (jsnobject.has("twitterfeed")) {
                if (jsnobject.getJSONObject("twitterfeed").has("tweet") && !jsnobject.getJSONObject("twitterfeed").isNull("tweet")) {
                    if (jsnobject.getJSONObject("twitterfeed").get("tweet") instanceof JSONArray) {
                        JSONArray tweetArray = jsnobject.getJSONObject("twitterfeed").getJSONArray("tweet");

                        for (int i = 0; i < tweetArray.length(); i++) {
                            JSONObject tweet = tweetArray.getJSONObject(i);

                            String profileImageUrl = tweet.getString("profileimageurl");
                            File downloadedFile = new File(downloadDir.getPath(), "user-" + i + AppUtils.getFileExtension(profileImageUrl, ".jpg"));
                            if (downloadedFile.exists()) {
                                if (!downloadedFile.delete()) {
                                    Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                }
                            }
                            if (downloadFile(downloadedFile, profileImageUrl)) {
                                tweet.remove("profileimageurl");
                                tweet.put("profileimageurl", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                            }

                            // A present media object must contain item; otherwise get throws and
                            // processing of the whole document stops in the catch below.
                            if (tweet.has("media") && !tweet.isNull("media")) {
                                if (tweet.getJSONObject("media").get("item") instanceof JSONArray) {
                                    JSONArray mediaArray = tweet.getJSONObject("media").getJSONArray("item");

                                    for (int j = 0; j < mediaArray.length(); j++) {
                                        JSONObject mediaItem = mediaArray.getJSONObject(j);

                                        String mediaUrl = mediaItem.getString("url");
                                        downloadedFile = new File(downloadDir.getPath(), "media-" + i + "-" + j + AppUtils.getFileExtension(mediaUrl, ".jpg"));
                                        if (downloadedFile.exists()) {
                                            if (!downloadedFile.delete()) {
                                                Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                            }
                                        }
                                        if (downloadFile(downloadedFile, mediaUrl)) {
                                            mediaItem.remove("url");
                                            mediaItem.put("url", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                        }
                                    }
                                } else {
                                    JSONObject mediaItem = tweet.getJSONObject("media").getJSONObject("item");

                                    String mediaUrl = mediaItem.getString("url");
                                    downloadedFile = new File(downloadDir.getPath(), "media-" + i + "-" + 0 + AppUtils.getFileExtension(mediaUrl, ".jpg"));
                                    if (downloadedFile.exists()) {
                                        if (!downloadedFile.delete()) {
                                            Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                        }
                                    }
                                    if (downloadFile(downloadedFile, mediaUrl)) {
                                        mediaItem.remove("url");
                                        mediaItem.put("url", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                    }
                                }
                            }
                        }
                    } else {
                        // Single tweet object: the tweet index is fixed at 0 in every file name.
                        JSONObject tweet = jsnobject.getJSONObject("twitterfeed").getJSONObject("tweet");

                        String profileImageUrl = tweet.getString("profileimageurl");
                        File downloadedFile = new File(downloadDir.getPath(), "user-" + 0 + AppUtils.getFileExtension(profileImageUrl, ".jpg"));
                        if (downloadedFile.exists()) {
                            if (!downloadedFile.delete()) {
                                Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                            }
                        }
                        if (downloadFile(downloadedFile, profileImageUrl)) {
                            tweet.remove("profileimageurl");
                            tweet.put("profileimageurl", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                        }

                        if (tweet.has("media") && !tweet.isNull("media")) {
                            if (tweet.getJSONObject("media").get("item") instanceof JSONArray) {
                                JSONArray mediaArray = tweet.getJSONObject("media").getJSONArray("item");

                                for (int j = 0; j < mediaArray.length(); j++) {
                                    JSONObject mediaItem = mediaArray.getJSONObject(j);

                                    String mediaUrl = mediaItem.getString("url");
                                    downloadedFile = new File(downloadDir.getPath(), "media-" + 0 + "-" + j + AppUtils.getFileExtension(mediaUrl, ".jpg"));
                                    if (downloadedFile.exists()) {
                                        if (!downloadedFile.delete()) {
                                            Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                        }
                                    }
                                    if (downloadFile(downloadedFile, mediaUrl)) {
                                        mediaItem.remove("url");
                                        mediaItem.put("url", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                    }
                                }
                            } else {
                                JSONObject mediaItem = tweet.getJSONObject("media").getJSONObject("item");

                                String mediaUrl = mediaItem.getString("url");
                                downloadedFile = new File(downloadDir.getPath(), "media-" + 0 + "-" + 0 + AppUtils.getFileExtension(mediaUrl, ".jpg"));
                                if (downloadedFile.exists()) {
                                    if (!downloadedFile.delete()) {
                                        Log.d(TAG, "Couldn't delete file: " + downloadedFile.getPath());
                                    }
                                }
                                if (downloadFile(downloadedFile, mediaUrl)) {
                                    mediaItem.remove("url");
                                    mediaItem.put("url", downloadedFile.getPath().replaceAll(downloadDir.getPath(), cacheDir.getPath()));
                                }
                            }
                        }
                    }
                }

                // Pre-rewrite hash again, read back by needsDownload through TwitterFeedConfig.
                jsnobject.getJSONObject("twitterfeed").put("hash", AppUtils.getFileHash(json.getPath()));

                if (json.exists()) {
                    if (!json.delete()) {
                        Log.d(TAG, "Couldn't delete file: " + json.getPath());
                    }
                }

                FileOutputStream fos = new FileOutputStream(json);
                fos.write(jsnobject.toString().getBytes());
                fos.flush();
                fos.close();

                Log.i(TAG, "Twitter Feed saved");
            }
        } catch (Exception e) {
            Log.e(TAG, "processTwitterFeed Error", e);
        }
    }

    /**
     * Reads the whole file as text, appending a newline after every line including the last. On
     * any read error the partial text is discarded and an empty string is returned. The JSONObject
     * constructor in the callers rejects that, sending them to their own catch blocks.
     */
    private String readTextFile(File inputFile) {
        BufferedReader reader = null;
        StringBuilder text = new StringBuilder();

        try {
            FileReader inputStreamReader = new FileReader(inputFile);
            reader = new BufferedReader(inputStreamReader);
            String line;

            while ((line = reader.readLine()) != null) {
                text.append(line).append('\n');
            }
            reader.close();
            inputStreamReader.close();
        } catch (Exception e) {
            Log.e(TAG, "DownloadFileTask readTextFile Error", e);
            text.setLength(0);
        }

        return text.toString();
    }

    /**
     * Fetches a URL into downloadedFile and returns true only if the whole stream was copied. As
     * in downloadUrlToFile, the file is created before connecting and left in place on failure, so
     * callers must use the return value rather than the file's existence. FileNotFoundException,
     * which URL.openStream throws for an HTTP 404 response, is logged without a stack trace.
     */
    private boolean downloadFile(File downloadedFile, String downloadUrl) {
        boolean saved = false;
        try {
            FileOutputStream fos = new FileOutputStream(downloadedFile);
            Log.d(TAG, "start download " + downloadUrl);

            InputStream is = null;
            DataInputStream dis = null;
            try {
                is = new URL(downloadUrl).openStream();
                dis = new DataInputStream(is);

                byte[] buffer = new byte[1024];
                int length;

                while ((length = dis.read(buffer)) != -1) {
                    fos.write(buffer, 0, length);
                }
                // Set only after read returned -1, so a stream that breaks part way leaves saved
                // false.
                saved = true;
                Log.d(TAG, "Saved " + downloadedFile.getPath());
            } catch (FileNotFoundException fnf) {
                Log.e(TAG, "File not found:" + fnf.getMessage());
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            } finally {
                if (dis != null) {
                    dis.close();
                }
                if (is != null) {
                    is.close();
                }
                // Closing happens in finally; an exception while closing escapes to the outer
                // catch, but saved keeps the value it already had.
                fos.flush();
                fos.close();
            }
        } catch (Exception e) {
            Log.e(TAG, "DownloadFileTask Error", e);
        }

        return saved;
    }

    /**
     * Public entry point for clients holding the binder. Null items and items whose isValid is
     * false are ignored, but startNextDownload is still called, so enqueue also restarts a queue
     * that was left waiting while offline.
     */
    public void enqueue(DownloadItem downloadItem) {
        // Queue the item unless it is already queued or its retry delay has not expired
        if (downloadItem != null && downloadItem.isValid()) {
            if (!downloadQueue.contains(downloadItem)) {
                if (isDelayExpired(downloadItem)) {
                    downloadQueue.add(downloadItem);
                } else {
                    Log.d(TAG, "Download " + downloadItem.getAlias() + " delayed");
                }
            }
        }
        startNextDownload();
    }

    /**
     * Nothing starts while busy or offline; items stay queued for a later call. Each item gets a
     * new thread, and busy stays set until processDownload posts scheduleNextTick.
     */
    public void startNextDownload() {
        if (downloadQueue.size() > 0) {
            if (!busy) {
                if (getApplicationContext() != null && AppUtils.isNetworkAvailable(getApplicationContext())) {
                    try {
                        busy = true;
                        // remove(0) makes the queue first in first out. busy is set before the
                        // thread starts, so a second call arriving meanwhile returns without
                        // starting another.
                        DownloadItem nextDownload = (DownloadItem) downloadQueue.remove(0);
                        new Thread(() -> AppService.this.runDownload(nextDownload)).start();
                    } catch (Exception e) {
                        Log.e(TAG, "AppService Error", e);
                        // If taking the item or starting the thread throws, busy is cleared again
                        // so later calls can still start downloads.
                        busy = false;
                    }
                }
            }
        }
    }

    /**
     * Drops only waiting items: an item already handed to a worker thread finishes, and the delay
     * and failure tables are kept.
     */
    public void clearQueue() {
        downloadQueue.clear();
    }

    /**
     * Each bind starts the periodic refresh, with duplicate posts collapsing as described at
     * periodicTask, and tries to start a queued download.
     */
    @Override
    public IBinder onBind(Intent intent) {
        mainHandler.post(periodicTask);
        startNextDownload();
        return binder;
    }

    /**
     * Tries to start a queued download; the periodic task is not posted here but by onBind,
     * onRebind and onStartCommand.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        startNextDownload();
    }

    /**
     * Clears the static queue and retry delays, which would otherwise outlive this instance. It
     * also removes every pending message on the shared main handler, including periodicTask and
     * any posted startNextDownload. failedDownloads is kept, so hasFailedDownloads still reflects
     * earlier failures.
     */
    @Override
    public void onDestroy() {
        downloadQueue.clear();
        delayedDownloads.clear();
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);

        // Restarts the periodic refresh that onUnbind stopped and resumes the queue.
        mainHandler.post(periodicTask);
        startNextDownload();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A started service runs the same startup as a bound one: post the refresh and try the
        // queue.
        mainHandler.post(periodicTask);
        startNextDownload();

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Stops the refresh chain and drops waiting items when clients unbind; the delay and
        // failure tables are kept.
        mainHandler.removeCallbacks(periodicTask);
        clearQueue();
        return super.onUnbind(intent);
    }

    /**
     * Binder for clients in the same process; getService hands them this service instance.
     */
    public class LocalBinder extends Binder {
        public AppService getService() {
            return AppService.this;
        }
    }
}
