/*
 * Abstract task with start and stop hooks, a running flag and a last-run time.
 */
package unnamed;

public abstract class ScheduledAction extends AbstractTask {
    public boolean isRunning;
    public long lastRunTime;

    public abstract void start();

    public abstract void stop();
}
