package unnamed;

/**
 * {@link Callback} that has no operation, so it may be used as
 * callback which unconditionally runs nothing at all
 */
public final class NoOpCallback implements Callback
{
    /**
     * Holds no state, so one shared instance serves every caller.
     */
    public static final NoOpCallback INSTANCE = new NoOpCallback();

    @Override
    public final void onComplete()
    {
        // do nothing
    }
}
