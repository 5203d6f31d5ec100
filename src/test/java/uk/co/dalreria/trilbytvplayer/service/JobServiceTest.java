/*
 * Checks that the boot broadcast schedules JobService as job 1, and that running its work starts
 * the player only once the autoplay preference is stored. boot sends the broadcast, idles the main
 * looper and confirms the pending job. It then cancels the job and calls onHandleWork on a freshly
 * created service. The single test boots twice, first without and then with the preference.
 */
package uk.co.dalreria.trilbytvplayer.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Intent;
import android.os.Looper;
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

    /** Sends the boot broadcast, then runs the work that it enqueued as the system does. */
    private void boot() {
        JobScheduler scheduler = app.getSystemService(JobScheduler.class);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // getPendingJob returns null when no job with id 1 exists, so a boot that scheduled
        // nothing fails on the next line.
        JobInfo job = scheduler.getPendingJob(1);
        assertEquals(JobService.class.getName(), job.getService().getClassName());
        scheduler.cancel(1);
        Robolectric.buildService(JobService.class).create().get().onHandleWork(new Intent(Intent.ACTION_BOOT_COMPLETED));
    }

    /** One test: JobIntentService keeps the job scheduler of the app that first enqueued, for the process's life. */
    @Test
    public void bootPlaysOnlyWithAutoplayStored() {
        boot();
        // With no autoplay stored yet, the work must start no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        // commit() writes synchronously, so the second boot reads the stored value.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(app.getString(R.string.pref_autoplay), true).commit();
        boot();
        assertEquals(PlayerActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
