/*
 * Acts as the saved state of the module's suspending execute call. On resume it stores the result,
 * sets the resumed bit in label and re-enters execute with a null first argument.
 */
package unnamed;

public final class ResumeContinuation extends ContinuationImpl {
    public int label;
    public Object result;
    public final SuspendModule module;

    public ResumeContinuation(SuspendModule suspendModule, Continuation continuation) {
        super(continuation);
        this.module = suspendModule;
    }

    @Override
    public final Object invokeSuspend(Object values) {
        this.result = values;
        this.label |= 0x80000000;
        return this.module.execute(null, this);
    }
}
