/*
 * Handles cancellation of a waiter by handing it on to the owner's next handle. If no handle takes
 * it, the waiter's list is closed and one more handle is tried before the owner completes with its
 * final state.
 */
package unnamed;

public final class CancellableWaiter extends CancellableTask {
    public final TaskWaiter waiter;
    public final DisposableHandle handle;
    public final TaskOwner owner;
    public final Object expected;

    public CancellableWaiter(TaskOwner taskOwner, TaskWaiter taskWaiter, DisposableHandle disposableHandle, Object expected) {
        this.owner = taskOwner;
        this.waiter = taskWaiter;
        this.handle = disposableHandle;
        this.expected = expected;
    }

    @Override
    public final boolean isCancelled() {
        // Always false, so this node never reports itself as cancelled.
        return false;
    }

    @Override
    public final void onCancellation(Throwable th2) {
        TaskWaiter taskWaiter = this.waiter;
        DisposableHandle disposableHandle = this.handle;
        TaskOwner taskOwner = this.owner;
        DisposableHandle nextHandle = TaskOwner.nextHandle(disposableHandle);
        // A missing handle and a refused wait both lead to closing the list.
        if (nextHandle == null || !taskOwner.tryWait(taskWaiter, nextHandle, this.expected)) {
            taskWaiter.list.close(new IllegalStateError(2), 2);
            // The lookup is repeated once after the close. The owner completes only if this second
            // attempt also finds no handle or is refused.
            DisposableHandle nextHandle2 = TaskOwner.nextHandle(disposableHandle);
            if (nextHandle2 == null || !taskOwner.tryWait(taskWaiter, nextHandle2, this.expected)) {
                taskOwner.complete(taskOwner.finalState(taskWaiter, this.expected));
            }
        }
    }
}
