/*
 * Carries fields for one pending host.request call; resuming it re-enters that method with this
 * same object.
 */
package unnamed;

public final class RequestContinuation extends Continuation2 {
  public final RequestService host;
  public int    flags;
  public        Object value;
  public        String url;
  public        int    savedIndex;
  public        int    savedSize;
  public        int    savedStep;
  public        String[] headers;
  public        RequestService owner;
  public        RequestClient client;
  public RequestContinuation(RequestService host, Continuation2 completion) {
    super(completion);
    this.host = host;
  }
  @Override
  public final Object invokeSuspend(Object value) {
    this.value  = value;
    // Sets the top bit of flags before re-entering request with null and 0.
    this.flags  |= Integer.MIN_VALUE;
    return host.request(null, 0, this);
  }
}
