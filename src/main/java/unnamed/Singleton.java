/*
 * Exposes one eagerly created, stateless shared instance through INSTANCE.
 */
package unnamed;

public final class Singleton {
    public static final Singleton INSTANCE = new Singleton();
}
