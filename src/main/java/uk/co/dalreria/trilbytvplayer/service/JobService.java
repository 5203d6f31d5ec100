package uk.co.dalreria.trilbytvplayer.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.core.app.JobIntentService;

import cache.AppCache;
import uk.co.dalreria.trilbytvplayer.R;

public class JobService extends JobIntentService {
    private static final String TAG = "JobService";

    public static void enqueueWork(Context mContext, Intent work) {
        Log.d(TAG,"Enquire work");
        // Every enqueue for this class must use the same job id, so all work shares id 1.
        enqueueWork(mContext, JobService.class, 1, work);
    }

    @Override
    protected void onHandleWork(Intent intent) {
        // We have received work to do.  The system or framework is already
        // holding a wake lock for us at this point, so we can just go.
        Log.d(TAG,"Handle work");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // An unset preference reads as false, so playback starts only after autoplay was
        // explicitly enabled.
        boolean autoplay = sharedPref.getBoolean(getApplicationContext().getString(R.string.pref_autoplay), false);
        if(autoplay) {
            // Start playback
            Log.d(TAG,"autoplay");
            // Application context, because this service may stop once onHandleWork returns.
            AppCache.getInstance().startPlayback(getApplicationContext());
        } else {
            Log.d(TAG,"autoplay off");
        }

    }
}
