/*
 * Static wrappers, each forwarding its arguments unchanged to one framework method, so callers
 * reach these platform calls through a single class.
 */
package unnamed;

import android.app.job.JobScheduler;
import android.graphics.Rect;
import android.view.SurfaceView;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.accessibility.AccessibilityNodeInfo;

public abstract class ApiCompat {
    public static float getAxisVelocity(VelocityTracker tracker, int whichAxis) {
        return tracker.getAxisVelocity(whichAxis);
    }

    public static int getScaledMaxFlingVelocity(ViewConfiguration configuration, int inputDeviceId, int axis, int flowDirection) {
        return configuration.getScaledMaximumFlingVelocity(inputDeviceId, axis, flowDirection);
    }

    public static int getScaledMinFlingVelocity(ViewConfiguration configuration, int inputDeviceId, int axis, int flowDirection) {
        return configuration.getScaledMinimumFlingVelocity(inputDeviceId, axis, flowDirection);
    }

    public static void setSurfaceLifecycleMode(SurfaceView surfaceView) {
        // Always passes the fixed lifecycle mode 2; callers cannot choose another mode.
        surfaceView.setSurfaceLifecycle(2);
    }

    public static void getBoundsInWindow(AccessibilityNodeInfo info, Rect outBounds) {
        info.getBoundsInWindow(outBounds);
    }

    public static boolean isDataSensitive(AccessibilityNodeInfo info) {
        return info.isAccessibilityDataSensitive();
    }

    public static JobScheduler forAndroidxNamespace(JobScheduler jobScheduler) {
        // Jobs scheduled through the returned scheduler are kept apart from those in the default
        // namespace.
        JobScheduler namespaceJobScheduler = jobScheduler.forNamespace("androidx.work.systemjobscheduler");
        // Throws NullPointerException if the framework returns null, rather than handing null
        // back.
        namespaceJobScheduler.getClass();
        return namespaceJobScheduler;
    }

    public static AccessibilityNodeInfo.AccessibilityAction getScrollInDirectionAction() {
        return AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_IN_DIRECTION;
    }

    public static CharSequence getContainerTitle(AccessibilityNodeInfo info) {
        return info.getContainerTitle();
    }
}
