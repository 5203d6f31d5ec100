package uk.co.dalreria.trilbytvplayer;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

import cache.AppCache;
import unnamed.ServiceBinding;

/**
 * Application subclass: it makes the AppCache that the older screens read, gives ServiceBinding its
 * context for the device facts, and gives WorkManager its configuration, so WorkManager starts the
 * first time the app asks for it.
 */
public class DalreRiaPlayerApp extends Application implements Configuration.Provider {

    @Override
    public void onCreate() {
        super.onCreate();
        AppCache.create(this);
        ServiceBinding.context = this;
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
