/*
 * Continuation for a suspending ProducerScope loop: on resume it stores the result, sets the sign
 * bit of label and re-enters owner.loop with itself.
 */
package unnamed;

public final class SuspendContinuation extends Continuation2 {
    public final ProducerScope owner;
    public boolean hasResult;
    public int label;
    public StateValue continuationState;
    public Object result;

    public SuspendContinuation(ProducerScope producerScope, Continuation continuation) {
        super(continuation);
        this.owner = producerScope;
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        this.label |= Integer.MIN_VALUE;
        return this.owner.loop(false, this);
    }
}
