/*
 * Lets code outside this package run JobService.onHandleWork, through same-package access, passing
 * an empty Intent.
 */
package uk.co.dalreria.trilbytvplayer.service;

import android.content.Intent;

/** Lets the start command run JobService's work as the system would. */
public final class JobServiceRun {
    private JobServiceRun() {
    }

    public static void onHandleWorkForRun(JobService service) {
        service.onHandleWork(new Intent());
    }
}
