/*
 * Each broadcast is checked for a context and an action, then matched by action string. Logout
 * opens MainActivity. Code drops the stored autoplay preference before opening CodeActivity.
 * Playback copies AppCache's autoplay flag into the preference and opens ActionsActivity, which
 * completes any pending action before the player starts.
 */
package uk.co.dalreria.trilbytvplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import cache.AppCache;
import uk.co.dalreria.trilbytvplayer.service.JobService;

/**
 * Routes the three known action strings to a screen, and hands the boot broadcast to JobService's
 * autoplay. Any other action is ignored.
 */
public class PlayerDeviceReceiver extends BroadcastReceiver {

    private static final String TAG = PlayerDeviceReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        // Without a context or an intent there is nothing to start, so the broadcast is dropped
        // after logging.
        if (intent == null || context == null) {
            Log.e(TAG, "No intent or context");
            return;
        }

        final String action = intent.getAction();
        if (action == null) {
            Log.e(TAG, "No activity");
            return;
        }

        // A failure here, such as a failed startActivity, is logged instead of crashing the
        // receiver.
        try {
            Intent startIntent;
            switch (action) {
                case "Logout":
                    startIntent = new Intent(context.getApplicationContext(), MainActivity.class);
                    // The application context is not an activity, so NEW_TASK is needed to start
                    // from it. Clearing the task leaves the new screen alone in it.
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.getApplicationContext().startActivity(startIntent);
                    break;
                case "Code":
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                    SharedPreferences.Editor editor = prefs.edit();
                    // Removing the key, rather than storing false, leaves the preference unset, so
                    // autoplay is off after the code screen.
                    editor.remove(context.getString(R.string.pref_autoplay));
                    // apply writes in the background, so the screen launch below does not wait for
                    // the disk.
                    editor.apply();
                    startIntent = new Intent(context.getApplicationContext(), CodeActivity.class);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.getApplicationContext().startActivity(startIntent);
                    break;
                case "Playback":
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
                    SharedPreferences.Editor edit = pref.edit();
                    // When AppCache reports autoplay off, the key is removed rather than set to
                    // false, so the preference only ever holds true or is absent.
                    if (AppCache.getInstance().isAutoplay()) {
                        edit.putBoolean(context.getString(R.string.pref_autoplay), true);
                    } else {
                        edit.remove(context.getString(R.string.pref_autoplay));
                    }
                    edit.apply();
                    startIntent = new Intent(context.getApplicationContext(), ActionsActivity.class);
                    startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.getApplicationContext().startActivity(startIntent);
                    break;
                case Intent.ACTION_BOOT_COMPLETED:
                    JobService.enqueueWork(context, intent);
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "PlayerDeviceReceiver Error ", e);
        }
    }
}
