package uk.co.dalreria.trilbytvplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.dalreria.trilbytvplayer.PlayerActivity;
import uk.co.dalreria.trilbytvplayer.R;

@RunWith(RobolectricTestRunner.class)
public class JobServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Enqueues the work and runs it as the system does. */
    private void runWork() {
        JobService.enqueueWork(app, new Intent());
        Robolectric.buildService(JobService.class).create().get().onHandleWork(new Intent());
    }

    @Test
    public void autoplayOnOpensThePlayer() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_autoplay), true).commit();
        runWork();
        assertEquals(PlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void autoplayOffDoesNothing() {
        runWork();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
