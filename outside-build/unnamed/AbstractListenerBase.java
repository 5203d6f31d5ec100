/*
 * Abstract base that implements Listener without adding any members.
 */
package unnamed;

public abstract class AbstractListenerBase implements Listener {
}
