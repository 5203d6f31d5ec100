/*
 * Runs a playlist inside one fragment: playNextOrReset rebuilds the list of playable items from
 * the shared view model at index 0, picks a player fragment for the current item's type and
 * commits it under the tag "Playback", and the same playerListener is handed to every player
 * fragment. A main-thread handler holds all timing: retries while nothing is playable, delayed
 * rebuilds when the observed playlist changes, and refreshTask asking the view model to refresh
 * every 60 seconds. onStart begins a pass, while onStop, onDestroyView and onDestroy clear every
 * pending post. Active alert playlists are reported once per id through markAlertShown.
 */
package unnamed

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TableLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType
import io.ktor.serialization.kotlinx.json.json
import kotlinx.coroutines.launch
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.json.Json
import uk.co.dalreria.trilbytvplayer.R
import uk.co.dalreria.trilbytvplayer.workers.CacheWorker
import java.util.ArrayList
import java.util.Calendar
import java.util.Collections

/**
 * Shows playlist items as child fragments tagged "Playback" in R.id.main_fragment, each replacing
 * the one before. When nothing is
 * playable, a placeholder fragment is shown and the playlist is rebuilt on a timer.
 */
class PlayerFragment : Fragment() {

    /**
     * Scoped to the host activity, so the playlist and current url are shared with the activity
     * and its other fragments.
     */
    val viewModel:PlayerViewModel by activityViewModels()
    /**
     * Items for the current pass: only valid ones that are available, shuffled when the playlist
     * asks, rebuilt only when index 0 is played.
     */
    private val playlist = ArrayList<ContentItem>()
    /**
     * One listener instance is passed to every player fragment created below.
     */
    private val playerListener = PlaybackListener(this)
    private var startDate = Calendar.getInstance().time
    private var endDate = Calendar.getInstance().time
    /**
     * Index into playlist of the item played last; playNext plays itemIndex + 1.
     */
    private var itemIndex = 0
    /**
     * Playlist read at the last rebuild; its active flag and id decide whether an alert report is
     * started.
     */
    private var alert: AlertState? = null
    private var reloading = false
    /**
     * When true, showInfo can only close an open info dialog and never opens one.
     */
    private var infoDismissed = false
    /**
     * Runs on the main looper so posted rebuilds touch fragments on the UI thread;
     * removeCallbacksAndMessages(null) on it drops all of this fragment's pending posts at once.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Set in onCreateView; receives touch and key input for the player area.
     */
    private lateinit var blocker: View
    private lateinit var cornerTable: TableLayout
    /**
     * Exposed as a plain field; the GestureListener receives this fragment.
     */
    @JvmField
    val gestureDetector = GestureDetector(context, GestureListener(this))
    /**
     * Holds the id last reported through markAlertShown. It is cleared when a report fails so the
     * next pass reports again.
     */
    private var shownAlertId: String? = null
    /** The last playlist id seen by the observer. */
    private var observedItemId: String? = null


    /**
     * Plays the item at index: index 0 first rebuilds playlist from the view model, an
     * out-of-range index restarts at 0, an empty list shows a placeholder and schedules a retry,
     * and otherwise the item's player fragment replaces the current one.
     */
    private fun playNextOrReset(index:Int) {
        reloading = false
        // Posted callbacks can run after the fragment is detached, when requireContext would
        // throw.
        if (!isAdded || context == null) {
            return
        }
        // Example: with 3 items, index 3 or -1 restarts at 0, which also rebuilds the list; index
        // 0 itself is never treated as out of range, even for an empty list.
        if((index != 0)&&((index>=playlist.size) || (index < 0))) {
            playNextOrReset(0)
            return
        }
        // True only when some valid item is not yet available but is cached and not among the
        // failed cache ids; only computed at index 0.
        val eitherCached:Boolean
        if(index == 0) {
            playlist.clear()
            val currentPlaylist = viewModel.playlist.value?.also { this.alert = it }
            // A null playlist leaves the list empty, which leads to the placeholder path below.
            if(currentPlaylist == null) {
                this.alert = null
                eitherCached = false
            } else {
                this.alert = currentPlaylist
                var anyCached = false
                for(item in currentPlaylist.items) {
                    when {
                        // Invalid items are dropped; valid ones either play now or, when cached
                        // and not failed, count toward eitherCached.
                        item.isValid -> {
                            if(item.isAvailable(requireContext())) {
                                playlist.add(item)
                            } else {
                                if (item.isCached) {
                                    if(item.id !in CacheWorker.failedCacheIds) {
                                        anyCached = true
                                    }
                                }
                            }
                        }
                    }
                }
                eitherCached = anyCached
                // Shuffled once per rebuild, so the order holds for the whole pass until playback
                // wraps to 0.
                if (currentPlaylist.shuffle) {
                    Collections.shuffle(playlist)
                }
            }
        } else {
            eitherCached = false
        }
        itemIndex = index
        // Nothing playable: a placeholder fragment replaces the player and the same call is
        // retried from index 0 after a delay.
        if(playlist.isEmpty()) {
            val connectivityManager = requireContext().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetwork = connectivityManager.activeNetwork
            val networkCapabilities: NetworkCapabilities? =
                if (activeNetwork != null) connectivityManager.getNetworkCapabilities(activeNetwork) else null
            // Wi-Fi, cellular or ethernet counts as online
            val interval = if (networkCapabilities != null && (networkCapabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_WIFI) || networkCapabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_CELLULAR) || networkCapabilities.hasTransport(
                    NetworkCapabilities.TRANSPORT_ETHERNET))
            ) {
                // Online: cached items waiting show the title screen with a 10 s retry; failed
                // caching shows the cache screen and otherwise the empty screen, both with 60 s
                // retries.
                if (eitherCached) {
                    childFragmentManager.beginTransaction().replace(R.id.main_fragment, TitleFragment(), "Playback").commit()
                    10000L
                } else if(CacheWorker.failedCacheIds.isNotEmpty()) {
                    childFragmentManager.beginTransaction().replace(R.id.main_fragment, CacheFragment(), "Playback").commit()
                    60000L
                } else {
                    childFragmentManager.beginTransaction().replace(R.id.main_fragment, EmptyFragment(), "Playback").commit()
                    60000L
                }
            } else {
                // Offline shows the offline screen and retries after 10 s.
                childFragmentManager.beginTransaction().replace(R.id.main_fragment, OfflineFragment(), "Playback").commit()
                10000L
            }
            // Cleared so no item name is shown while a placeholder is up.
            viewModel.setCurrentUrl(null)
            handler.postDelayed({
                playNextOrReset(0)
            }, interval)
            return
        }
        // A report starts only when an active alert's id differs from the last reported one, so
        // looping through the same alert reports it once; an inactive or missing alert clears
        // shownAlertId so a later active alert is reported again.
        val current = alert
        if(current != null && current.active) {
            if (shownAlertId == null || current.id != shownAlertId) {
                current.id?.also {id ->
                    shownAlertId = id
                    Log.i("PlayerFragment", "Playing alert: $id")
                    // Launched in lifecycleScope, so the report is cancelled when the fragment is
                    // destroyed.
                    lifecycleScope.launch { markAlertShown(id) }
                }
            }
        } else {
            shownAlertId = null
        }
        // index is in range here: nonzero indices were checked above and an empty list has
        // returned.
        val item = playlist.get(index)
        // requireContext below throws if the fragment is no longer attached.
        if(!isAdded) {
            return
        }
        // Items were available when the list was built; one that no longer is gets skipped, and
        // past the last item playback restarts at 0.
        if(!item.isAvailable(requireContext())) {
            playNext()
            return
        }
        // A missing or empty name shows the unnamed string instead.
        if(item.name.isNullOrEmpty()) {
            viewModel.setCurrentUrl(getString(R.string.unnamed))
        } else {
            viewModel.setCurrentUrl(item.name)
        }
        // Each handled type replaces the fragment tagged "Playback" with a new one with the item encoded as JSON;
        // unhandled types are skipped.
        when(item.type) {
            1 -> {
                val fragmentTransaction = childFragmentManager.beginTransaction()
                fragmentTransaction.setCustomAnimations(R.anim.nav_default_enter_anim,R.anim.nav_default_exit_anim,R.anim.nav_default_enter_anim,R.anim.nav_default_exit_anim)
                fragmentTransaction.replace(R.id.main_fragment,PlaybackVideoFragment().apply{
                    this.playbackCallback = this@PlayerFragment.playerListener
                    this.arguments = Bundle().apply {
                        putString("Item", Json.encodeToString(ContentItem.serializer(), item))
                    }
                }, "Playback")
                fragmentTransaction.commit()
            }
            5 -> {
                val fragmentTransaction = childFragmentManager.beginTransaction()
                fragmentTransaction.setCustomAnimations(R.anim.nav_default_enter_anim,R.anim.nav_default_exit_anim,R.anim.nav_default_enter_anim,R.anim.nav_default_exit_anim)
                fragmentTransaction.replace(R.id.main_fragment,SlideshowPlaybackFragment().apply{
                    playbackListener = playerListener
                    arguments = Bundle().apply {
                        putString("Item",Json.encodeToString(ContentItem.serializer(), item))
                    }
                }, "Playback")
                fragmentTransaction.commit()
            }
            3 -> {
                // An attached, visible web player with a web view is reused: the item is stored as
                // JSON in ITEM_KEY and on the fragment, then playback is stopped and started again
                // instead of replacing the fragment.
                val fragment = childFragmentManager.findFragmentByTag("Playback")
                if (fragment != null && fragment.isAdded && !fragment.isRemoving && fragment.view?.windowToken != null && fragment.view!!.visibility == View.VISIBLE && fragment is WebPlaybackFragment && fragment.webView != null) {
                    try {
                        WebPlaybackFragment.ITEM_KEY = Json { ignoreUnknownKeys = true }.encodeToString(ContentItem.serializer().nullable, item)
                        fragment.item = item
                    } catch (e: Exception) {
                        Log.e("WebPlayback", "Error loading item", e)
                        WebPlaybackFragment.ITEM_KEY = ""
                        fragment.item = null
                    }
                    Log.d("WebPlayback", "Change Item")
                    fragment.stopPlayback()
                    fragment.startPlayback()
                } else {
                    val fragmentTransaction = childFragmentManager.beginTransaction()
                    fragmentTransaction.setCustomAnimations(R.anim.nav_default_enter_anim,R.anim.nav_default_exit_anim,R.anim.nav_default_enter_anim,R.anim.nav_default_exit_anim)
                    fragmentTransaction.replace(R.id.main_fragment, WebPlaybackFragment().apply {
                        this.playbackListener = playerListener
                        this.arguments = Bundle().apply {
                            putString(WebPlaybackFragment.ITEM_KEY, Json.encodeToString(ContentItem.serializer(), item))
                        }
                    }, "Playback")
                    fragmentTransaction.commit()
                }
            }
            6 -> {
                val fragmentTransaction = childFragmentManager.beginTransaction()
                fragmentTransaction.setCustomAnimations(R.anim.nav_default_enter_anim,R.anim.nav_default_exit_anim,R.anim.nav_default_enter_anim,R.anim.nav_default_exit_anim)
                fragmentTransaction.replace(R.id.main_fragment, TitleSlidePlaybackFragment().apply {
                    playbackListener = playerListener
                    arguments = Bundle().apply {
                        putString("Item", Json.encodeToString(ContentItem.serializer(), item))
                    }
                }, "Playback")
                fragmentTransaction.commit()
            }
            8 -> {
                val fragmentTransaction = childFragmentManager.beginTransaction()
                fragmentTransaction.setCustomAnimations(R.anim.nav_default_enter_anim,R.anim.nav_default_exit_anim,R.anim.nav_default_enter_anim,R.anim.nav_default_exit_anim)
                fragmentTransaction.replace(R.id.main_fragment,InstagramFeedPlaybackFragment().apply {
                    this.playbackListener = playerListener
                    this.arguments = Bundle().apply {
                        putString("Item",Json.encodeToString(ContentItem.serializer(), item))
                    }
                }, "Playback")
                fragmentTransaction.commit()
            }
            else -> {
                playNext()
            }
        }
    }

    /**
     * Past the last item playNextOrReset wraps to 0 and rebuilds the playlist.
     */
    fun playNext() {
        playNextOrReset(index = itemIndex+1)
    }

    /**
     * Creates a client for each call and closes it after the post, also when the post throws. A
     * non-2xx status, a missing token or an exception lets the alert be reported again.
     */
    suspend fun markAlertShown(id:String) {
        try {
            // Runs inside the outer try, so a failing token refresh or a detached fragment ends in
            // the catch below.
            val token = AuthHelper.refreshTokenIfNeeded(requireContext())
            if(!token.isNullOrEmpty()) {
                val client = HttpClient(OkHttp) {
                    install(ContentNegotiation) {
                        json()
                    }
                }
                // A throwing post still closes the client through finally and then reaches the
                // outer catch.
                val response = try {
                    client.post("https://api.signage-player.example/player/alert/shown/$id") {
                        contentType(ContentType.Application.Json)
                        header(HttpHeaders.Authorization, "Bearer $token")
                    }
                } finally {
                    client.close()
                }
                if(response.status.value in 200..299) {
                    Log.i("PlayerFragment", "Alert $id marked as shown")
                } else {
                    Log.e("PlayerFragment", "Http Error ${response.status} when marking alert $id as shown.")
                    // Cleared only if shownAlertId still equals id, so a newer alert reported in
                    // the meantime is not reported again.
                    if(shownAlertId == id) {
                        shownAlertId = null
                    }
                }
            } else {
                Log.e("PlayerFragment", "No token when marking alert $id as shown.")
                if(shownAlertId == id) {
                    shownAlertId = null
                }
            }
        } catch (e: Exception) {
            Log.e("PlayerFragment", "Exception when marking alert $id as shown.", e)
            if(shownAlertId == id) {
                shownAlertId = null
            }
        }
    }

    /**
     * Toggles the dialog tagged "InfoFragment": opens it when absent and dismisses it when
     * present, unless infoDismissed limits this to closing; childFragmentManager is only touched
     * while attached.
     */
    fun showInfo() {
        if (isAdded && context != null) {
            if(!infoDismissed) {
                val infoDialog = childFragmentManager.findFragmentByTag("InfoFragment") as StorageInfoDialogFragment?
                if(infoDialog == null) {
                    StorageInfoDialogFragment().show(childFragmentManager, "InfoFragment")
                } else {
                    infoDialog.dismiss()
                }
            } else {
                val infoDialog = childFragmentManager.findFragmentByTag("InfoFragment") as StorageInfoDialogFragment?
                if(infoDialog != null) {
                    infoDialog.dismiss()
                }
            }
        }
    }

    /**
     * Starts each visible period with a fresh pass from index 0 and the first refresh; onStop
     * removed all earlier posts, so only one refreshTask chain runs.
     */
    override fun onStart() {
        super.onStart()
        playNextOrReset(0)
        handler.postDelayed(refreshTask, 60000)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A playlist with an id and no alertId restarts playback only when its id differs from the
        // last seen one. Example: emissions A, A, A give restart, no restart with observedItemId
        // cleared, then restart. Other emissions restart only while an id is being tracked.
        viewModel.playlist.observe(viewLifecycleOwner) { item ->
            if(item != null && item.id != null && item.alertId == null) {
                val oldId = observedItemId
                observedItemId = item.id
                if(oldId == item.id) {
                    observedItemId = null
                } else {
                    Log.d("PlayerFragment", "Old Id: $oldId, New Id: ${item.id}")
                    // Clearing first drops pending retries and the earlier refreshTask chain, so
                    // the rebuild 100 ms later starts from a clean schedule.
                    handler.removeCallbacksAndMessages(null)
                    handler.postDelayed(refreshTask, 60000)
                    handler.postDelayed({playNextOrReset(0)},100)
                }
            } else {
                if(observedItemId != null) {
                    observedItemId = null
                    Log.d("PlayerFragment", "Chance to new Item")
                    handler.removeCallbacksAndMessages(null)
                    handler.postDelayed(refreshTask, 60000)
                    handler.postDelayed({playNextOrReset(0)},100)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.playback_fragment, container, false)
        // The blocker takes touches and keys; requestFocus lets key events reach InfoKeyListener.
        blocker = view.findViewById(R.id.player_blocker)
        blocker.setOnTouchListener(OwnerTouchListener(this))
        blocker.setOnKeyListener(InfoKeyListener(this))
        blocker.requestFocus()
        // No item is playing until playNextOrReset picks one.
        viewModel.setCurrentUrl(null)
        cornerTable = view.findViewById(R.id.triple_box)
        // Four corner fragments from cornerPosition fill the corner containers, each under its own
        // tag.
        childFragmentManager.beginTransaction().add(R.id.top_left, cornerPosition(CornerPosition.TOP_LEFT), "TOP_LEFT").commit()
        childFragmentManager.beginTransaction().add(R.id.top_right, cornerPosition(CornerPosition.TOP_RIGHT), "TOP_RIGHT").commit()
        childFragmentManager.beginTransaction().add(R.id.bottom_left, cornerPosition(CornerPosition.BOTTOM_LEFT), "BOTTOM_LEFT").commit()
        childFragmentManager.beginTransaction().add(R.id.bottom_right, cornerPosition(CornerPosition.BOTTOM_RIGHT), "BOTTOM_RIGHT").commit()
        return view
    }

    /**
     * Drops every pending retry, delayed rebuild and refreshTask post; onStart posts them again.
     */
    override fun onStop() {
        super.onStop()
        handler.removeCallbacksAndMessages(null)
        // The info dialog is closed whenever the fragment stops.
        val infoDialog = childFragmentManager.findFragmentByTag("InfoFragment") as StorageInfoDialogFragment?
        if(infoDialog != null) {
            infoDialog.dismiss()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pending posts are dropped again so none runs on a destroyed fragment.
        handler.removeCallbacksAndMessages(null)
        Log.d("PlayerFragment", "onDestroy")
    }

    override fun onDestroyView() {
        super.onDestroyView()
        Log.d("PlayerFragment", "onDestroyView")
        // Clears the shown name and drops posted rebuilds so none replaces fragments in the
        // removed view.
        viewModel.setCurrentUrl(null)
        handler.removeCallbacksAndMessages(null)
        val infoDialog = childFragmentManager.findFragmentByTag("InfoFragment") as StorageInfoDialogFragment?
        if(infoDialog != null) {
            infoDialog.dismiss()
        }
    }

    override fun onPause() {
        super.onPause()
        // The info dialog is closed whenever the fragment pauses.
        val infoDialog = childFragmentManager.findFragmentByTag("InfoFragment") as StorageInfoDialogFragment?
        if(infoDialog != null) {
            infoDialog.dismiss()
        }
    }

    private val pollTask = Runnable {
        childFragmentManager.findFragmentByTag("Playback")?.also {
            if(it.isAdded && !it.isRemoving && it.view?.windowToken != null && it.view!!.visibility == View.VISIBLE) {
                if(it is WebPlaybackFragment && it.webView != null) {
                    it.updateCheck()
                }
            }
        }
    }

    /**
     * Reposts itself, so one chain refreshes every 60 s until the handler is cleared; onStart and
     * the playlist observer post it again after clearing.
     */
    private val refreshTask: Runnable = Runnable {
        viewModel.refresh()
        handler.postDelayed(refreshTask, 60000)
    }
}
