/*
 * Acts as the saved state of the worker's suspending refreshDevice call. On resume it stores the
 * result and re-enters that call with itself.
 */
package unnamed;

import uk.co.dalreria.trilbytvplayer.workers.RefreshWorker;

public final class RefreshContinuation extends ContinuationImpl {
    public final RefreshWorker worker;
    public Object result;
    public int label;

    public RefreshContinuation(RefreshWorker refreshWorker, ContinuationImpl continuation) {
        super(continuation);
        this.worker = refreshWorker;
    }

    @Override
    public final Object invokeSuspend(Object values) {
        this.result = values;
        // Setting the top bit of label marks this continuation as resumed, so the suspending
        // function can tell a resume from a first call.
        this.label |= 0x80000000;
        return this.worker.refreshDevice(this);
    }
}
