package uk.co.dalreria.trilbytvplayer;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * Application subclass with no setup beyond the framework default. It gives WorkManager its
 * configuration, so WorkManager starts the first time the app asks for it.
 */
public class DalreRiaPlayerApp extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
