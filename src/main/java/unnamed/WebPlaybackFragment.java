/*
 * Shows a web content item in a WebView inside a fragment. onCreate decodes the item from its JSON
 * argument, onCreateView finds the WebView and progress bar, and onViewCreated configures the
 * WebView. The start and resume callbacks start playback, and the pause and stop callbacks stop
 * it. Starting loads the item's URL, takes a display duration from its fields and posts a timeout
 * task on the main-thread handler; stopping cancels posted tasks, removes the JavaScript bridge
 * and blanks the page. Failures are reported to the optional playback listener.
 */
package unnamed;

import uk.co.dalreria.trilbytvplayer.R;

import androidx.fragment.app.Fragment;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import java.util.ListIterator;

import kotlinx.serialization.builtins.BuiltinSerializersKt;
import kotlinx.serialization.json.Json;

public final class WebPlaybackFragment extends Fragment {

    /**
     * Argument key under which the item's JSON is read in onCreate.
     */
    public static String ITEM_KEY = "Item";

    /**
     * Bound to the main looper, so posted tasks run on the UI thread.
     */
    public final Handler handler;
    public final WebPlaybackRunnable hideProgressTask;
    public final WebPlaybackRunnable timeoutTask;

    public ContentItem item;

    public WebView webView;

    /**
     * Seconds to show the page. Reset to 7 on every start and replaced by the item's duration
     * field when it parses.
     */
    public int durationSeconds;
    /**
     * playing guards startPlayback against repeats. loadPending is cleared on stop and read by
     * updateCheck.
     */
    public boolean loadPending, playing;

    public ProgressBar progressBar;

    public PlaybackListener playbackListener;

    /**
     * Exposed to pages as jsInterface for some content types only.
     */
    public final JsBridge jsBridge = new JsBridge(this);

    public WebPlaybackFragment() {
        this.handler = new Handler(Looper.getMainLooper());
        this.hideProgressTask = new WebPlaybackRunnable(this, (byte) 0);
        this.timeoutTask = new WebPlaybackRunnable(this, (byte) 1);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopPlayback();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onStart and onResume both call startPlayback; the playing guard turns the second call
        // into a no-op.
        startPlayback();
    }

    @Override
    public void onStart() {
        super.onStart();
        startPlayback();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopPlayback();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The WebView is null if the layout lacked web_view, and then nothing is configured.
        if (this.webView != null) {
            this.webView.getSettings().setJavaScriptEnabled(true);
            this.webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
            this.webView.getSettings().setSupportZoom(false);
            this.webView.getSettings().setGeolocationEnabled(false);
            this.webView.getSettings().setDomStorageEnabled(true);
            if (Build.VERSION.SDK_INT < 35) {
                this.webView.getSettings().setDatabaseEnabled(true);
            }
            this.webView.getSettings().setSupportMultipleWindows(false);
            this.webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            this.webView.getSettings().setAllowFileAccess(true);
            // HTTPS pages may not load HTTP subresources.
            this.webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            this.webView.getSettings().setUseWideViewPort(true);
            this.webView.getSettings().setLoadWithOverviewMode(true);
            this.webView.setWebChromeClient(new ChromeClient());
            this.webView.setWebViewClient(new WebClient(this));
            // Shows a blank page until playback loads the item's URL.
            this.webView.loadUrl("about:blank");
            this.webView.setVisibility(View.VISIBLE);
        }
    }

    public final void hideProgress() {
        // Removes any pending delayed hide so it cannot run again after hiding now.
        this.handler.removeCallbacks(this.hideProgressTask);
        if (this.progressBar != null) {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    public final void startPlayback() {
        if (this.playing) {
            Log.d("WebPlayback", "Content already playing");
            return;
        }
        // Resets posted tasks, the bridge and the page before starting fresh.
        stopPlayback();
        // Set before the failure checks, so after a failure further start calls stay no-ops until
        // stopPlayback runs.
        this.playing = true;
        this.durationSeconds = 7;
        ItemField durationField = null;
        if (this.webView == null) {
            if (this.playbackListener != null) {
                this.playbackListener.onPlaybackFailed();
            }
            return;
        }
        ContentItem contentItem = this.item;
        // Only items of type 3 are shown here; a null item or any other type fails.
        if (contentItem == null || contentItem.type != 3) {
            if (this.playbackListener != null) {
                this.playbackListener.onPlaybackFailed();
            }
            Log.e("WebPlayback", "Not web content");
            return;
        }
        Log.d("WebPlayback", "Start item");
        if (this.webView != null) {
            String url = CacheHelpers.getUrl(contentItem);
            if (url == null || url.length() == 0) {
                if (this.playbackListener != null) {
                    this.playbackListener.onPlaybackFailed();
                }
                Log.e("WebPlayback", "No URL");
                return;
            }
            Log.d("WebPlayback", "Got url " + url);
            // Content type 2 is reported to the listener as a sequence.
            boolean isSequence = CacheHelpers.getContentType(contentItem) == 2;
            int contentType = CacheHelpers.getContentType(contentItem);
            // The bridge is added only for content types 2 to 6, and before the URL loads so the
            // new page can reach it.
            if (contentType == 3 || contentType == 2 || contentType == 5 || contentType == 6 || contentType == 4) {
                this.webView.addJavascriptInterface(this.jsBridge, "jsInterface");
                Log.d("WebPlayback", "JS Interface added");
            }
            this.webView.loadUrl(url);
            // The last field of kind 8 overrides the default duration
            ListIterator<ItemField> listIterator = contentItem.fields.listIterator(contentItem.fields.size());
            while (true) {
                if (!listIterator.hasPrevious()) {
                    break;
                }
                ItemField previous = listIterator.previous();
                if (previous.kind == 8) {
                    durationField = previous;
                    break;
                }
            }
            if (durationField != null && durationField.value != null) {
                try {
                    // A non-numeric value is logged and the 7-second default kept; "15" gives 15.
                    this.durationSeconds = Integer.parseInt(durationField.value);
                } catch (NumberFormatException e) {
                    Log.e("ContentItemHelpers", e.getMessage(), e);
                }
            }
            // Posts the timeout task 1000 ms later; stopPlayback removes it again.
            this.handler.postDelayed(this.timeoutTask, 1000L);
            if (this.playbackListener != null) {
                this.playbackListener.onPlaybackStarted(isSequence);
            }
            Log.i("WebPlayback", "Showing url " + url);
        }
    }

    public final void stopPlayback() {
        // Cleared first so the next start gets past its guard.
        this.playing = false;
        this.handler.removeCallbacks(this.timeoutTask);
        this.handler.removeCallbacks(this.hideProgressTask);
        this.loadPending = false;
        hideProgress();
        if (this.webView != null) {
            // Removes the bridge and loads a blank page so the previous item's page is unloaded.
            this.webView.removeJavascriptInterface("jsInterface");
            this.webView.loadUrl("about:blank");
        }
    }

    /** Loads the page again while its load is still pending, e.g. after a failed first load. */
    public final void updateCheck() {
        // Reloads only while playing, with a pending load, an item and a view present.
        if (this.webView != null && this.playing && this.loadPending && this.item != null) {
            Log.d("WebPlayback", "Reloading pending page");
            this.webView.reload();
        }
    }

    public final void destroyWebView() {
        // Stops first so posted tasks and the bridge are gone before the view is destroyed.
        stopPlayback();
        WebView webView = this.webView;
        if (webView != null) {
            // The field is cleared before destroy, so later lifecycle calls see no WebView even if
            // destroy throws.
            this.webView = null;
            try {
                webView.destroy();
                Log.d("WebPlayback", "WebView destroyed");
            } catch (Exception e) {
                Log.e("WebPlayback", "Error destroying WebView", e);
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        BaseBundle arguments = getArguments();
        // Without arguments the item stays null, and startPlayback will report failure.
        if (arguments == null) {
            return;
        }
        try {
            Json jsonFormat = ApiClientKt.getLenientJson();
            // A missing key decodes an empty string; any decoding exception leaves the item null.
            String itemJson = arguments.getString(ITEM_KEY, "");
            // The nullable serializer lets a JSON null produce a null item.
            this.item = jsonFormat.decodeFromString(BuiltinSerializersKt.getNullable(ContentItem.Companion.serializer()), itemJson);
        } catch (Exception e) {
            Log.e("WebPlayback", "Error loading item", e);
            this.item = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.web_playback, viewGroup, false);
        // Both lookups may return null if the layout lacks those ids; the other methods check for
        // that.
        this.webView = view.findViewById(R.id.web_view);
        this.progressBar = view.findViewById(R.id.progress_bar);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The WebView belongs to the view hierarchy, so it is destroyed together with it.
        destroyWebView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops again. With the WebView already gone this only resets flags, posted tasks and the
        // progress bar.
        stopPlayback();
    }
}
