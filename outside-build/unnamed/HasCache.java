/*
 * Interface for objects that expose a CacheEntry through getCache.
 */
package unnamed;

public interface HasCache {
    CacheEntry getCache();
}
