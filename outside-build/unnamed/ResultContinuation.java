/*
 * Continuation for ResponseProcessor.process, holding a response, an iterator, a count and the
 * last result.
 */
package unnamed;

import java.util.Iterator;

public final class ResultContinuation extends Continuation2 {
    public HttpResponse response;
    public Iterator iterator;
    public int count;
    public Object result;
    public int label;

    public ResultContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        this.result = obj;
        // Marks label's top bit, then re-enters process with itself.
        this.label |= Integer.MIN_VALUE;
        return ResponseProcessor.process(null, null, this);
    }
}
