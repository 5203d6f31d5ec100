/*
 * Declares one accessor through which implementations supply a coroutine scope.
 */
package unnamed;

public interface ScopeProvider {
    CoroutineScope getScope();
}
