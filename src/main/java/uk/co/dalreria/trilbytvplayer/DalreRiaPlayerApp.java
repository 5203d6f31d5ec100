package uk.co.dalreria.trilbytvplayer;

import android.app.Application;

/**
 * Application subclass with no setup beyond the framework default.
 */
public class DalreRiaPlayerApp extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}
