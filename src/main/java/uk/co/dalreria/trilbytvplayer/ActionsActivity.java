/*
 * Keeps this screen between a trigger and the player: on each start it hides the system bars and
 * action bar, then asks AppCache for a pending player action. If there is one, a worker thread
 * reports it as complete to the player service with the stored auth token, applies any reset or
 * restart it calls for, and posts loadPlayer back to the main thread to check again. Only once
 * getPendingAction returns null is PlayerActivity started, as the root of a fresh task.
 */
package uk.co.dalreria.trilbytvplayer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import cache.AppCache;
import common.ActionType;
import common.AppUtils;
import common.NetworkConfig;
import model.PlayerAction;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class ActionsActivity extends AppCompatActivity {

    private static final String TAG = ActionsActivity.class.getSimpleName();
    /**
     * Bound to the main looper so the worker thread in completeAndLoad can hand control back to
     * the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_actions);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // System UI flags can be lost while the activity is stopped, so they are set again on
        // every start rather than once in onCreate.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
            actionBar.setDisplayShowTitleEnabled(false);
        }

        // Called from onStart, so every return to this screen checks for a pending action again.
        loadPlayer();
    }

    /**
     * Runs on the main thread, both from onStart and when posted by completeAndLoad, so the
     * activity is started from the UI thread. If the pending action is still set after a round,
     * another worker thread is started for it.
     */
    private void loadPlayer() {
        PlayerAction playerAction = AppCache.getInstance().getPendingAction();
        if (playerAction != null) {
            runActionInBackground(playerAction);
        } else {
            Log.d(TAG, "Load player");
            Intent intent = new Intent(this, PlayerActivity.class);
            // Clearing the task makes PlayerActivity the only activity in it, so Back from the
            // player does not return to this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * The request must run off the main thread because Android rejects network calls there. Each
     * call runs on a new thread, which ends with it.
     */
    private void runActionInBackground(PlayerAction playerAction) {
        new Thread(() -> completeAndLoad(playerAction)).start();
    }

    /**
     * Runs on the worker thread. The request and any reset or restart finish before loadPlayer is
     * posted, so the next pending-action check sees their effect.
     */
    private void completeAndLoad(PlayerAction playerAction) {
        completeAction(this, playerAction);
        mainHandler.post(this::loadPlayer);
    }

    private static void completeAction(Context context, PlayerAction playerAction) {
        // With no token, nothing is sent and the reset or restart step is skipped, but
        // completeAndLoad still posts loadPlayer.
        String apiKey = AppCache.getAuthToken(context, false);
        if (apiKey != null) {
            sendCompleteRequest(context, apiKey, playerAction);
        }
    }

    /**
     * Sends a GET to the complete endpoint for the action's id, with the token as a bearer header,
     * and reads and discards the body. The reset or restart step at the end runs after a normal
     * finish and after any Exception, which is logged and not rethrown. Only a non-Exception
     * Throwable, such as an Error, skips that step and is rethrown after cleanup.
     */
    private static void sendCompleteRequest(Context context, String apiKey, PlayerAction action) {
        StringBuilder sb = new StringBuilder();
        HttpURLConnection httpURLConnection = null;
        InputStream inputStream = null;
        InputStreamReader responseStream = null;
        BufferedReader bufferedReader = null;

        try {
            Log.d(TAG, "doCompleteAction");
            if (apiKey != null) {
                @SuppressWarnings("SpellCheckingInspection") String stringUrl = "https://api.player-service.example/player/action/complete/" + action.getId();
                URL url = new URL(stringUrl);
                httpURLConnection = (HttpURLConnection) url.openConnection();
                // The same NetworkConfig.TIMEOUT bounds both connecting and each read, so a silent
                // server cannot hold the worker thread without limit.
                httpURLConnection.setConnectTimeout(NetworkConfig.TIMEOUT);
                httpURLConnection.setReadTimeout(NetworkConfig.TIMEOUT);
                httpURLConnection.setRequestProperty("Authorization", "Bearer " + apiKey);
                httpURLConnection.setRequestMethod("GET");
                // Caching is turned off so each completion reaches the server instead of being
                // answered from a stored response.
                httpURLConnection.setUseCaches(false);
                httpURLConnection.connect();
                // HttpURLConnection throws an IOException here for an error status such as 404 or
                // 500, so that case goes through the catch branch below.
                inputStream = httpURLConnection.getInputStream();
                responseStream = new InputStreamReader(inputStream);
                bufferedReader = new BufferedReader(responseStream);
                // The response body is read fully and then discarded
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    sb.append(line);
                }
                if (sb.length() != 0) {
                    sb.setLength(0);
                }
                // Closes run from the reader outward, each in its own try, so one failed close
                // does not leave the later streams or the connection open.
                try {
                    bufferedReader.close();
                } catch (Exception e) {
                    Log.e(TAG, "CleanCacheTask Error", e);
                }
                try {
                    responseStream.close();
                } catch (Exception e) {
                    Log.e(TAG, "CleanCacheTask Error", e);
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (Exception e) {
                        Log.e(TAG, "CleanCacheTask Error", e);
                    }
                }
                try {
                    httpURLConnection.disconnect();
                } catch (Exception e) {
                    Log.e(TAG, "CleanCacheTask Error", e);
                }
            }
        } catch (Exception e) {
            // Any of these may still be null when the failure came before it was opened, hence the
            // checks before each close.
            Log.e(TAG, "CleanCacheTask Error ", e);
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e2) {
                    Log.e(TAG, "CleanCacheTask Error", e2);
                }
            }
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (Exception e3) {
                    Log.e(TAG, "CleanCacheTask Error", e3);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e4) {
                    Log.e(TAG, "CleanCacheTask Error", e4);
                }
            }
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.disconnect();
                } catch (Exception e8) {
                    Log.e(TAG, "CleanCacheTask Error", e8);
                }
            }
        } catch (Throwable th) {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (Exception e5) {
                    Log.e(TAG, "CleanCacheTask Error", e5);
                }
            }
            if (responseStream != null) {
                try {
                    responseStream.close();
                } catch (Exception e6) {
                    Log.e(TAG, "CleanCacheTask Error", e6);
                }
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e7) {
                    Log.e(TAG, "CleanCacheTask Error", e7);
                }
            }
            if (httpURLConnection != null) {
                try {
                    httpURLConnection.disconnect();
                } catch (Exception e9) {
                    Log.e(TAG, "CleanCacheTask Error", e9);
                }
            }
            // The catch for Exception above comes first, so this branch only sees Errors and other
            // Throwables.
            throw th;
        }

        // Reset clears player state and the cache, and restart relaunches the app. Any other
        // action type only needs the completion call above.
        if (action.getType() == ActionType.RESET_PLAYER) {
            AppUtils.resetPlayer(context);
            AppUtils.clearCache(context);
        } else if (action.getType() == ActionType.RESTART_APP) {
            AppUtils.restartApp(context);
        }
    }
}
