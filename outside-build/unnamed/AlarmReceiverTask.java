/*
 * Runnable that branches on a type byte fixed at construction. Only type 0 does anything: it reads
 * a static field of the alarm receiver class.
 */
package unnamed;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

public final class AlarmReceiverTask implements Runnable {
    public final byte type;

    /**
     * The callback is not stored and type is set to 2, so run on this instance returns at once.
     */
    public AlarmReceiverTask(TypefaceCallback typefaceCallback) {
        this.type = 2;
    }

    public AlarmReceiverTask(byte type) {
        this.type = type;
    }

    private void cancelPending() {
    }

    private void releaseResources() {
    }

    @Override
    public final void run() {
        switch (this.type) {
            case 0:
                {
                    // Reading the field makes sure the receiver class is initialised.
                    int flag = AlarmManagerSchedulerBroadcastReceiver.a;
                    return;
                }
            default:
                return;
        }
    }
}
