/*
 * Turns drags on a view into yaw and pitch of a SceneRenderer. onTouch feeds events to a
 * GestureDetector, which calls onDown to record the start point and onScroll to accumulate
 * offsets. The angle from onRotationChanged turns the drag axes.
 */
package unnamed;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class TouchRotationListener extends GestureDetector.SimpleOnGestureListener implements View.OnTouchListener, RotationListener {
    public volatile float angle;
    public final GestureDetector gestureDetector;
    public final PointF lastTouch = new PointF();
    public final PointF offset = new PointF();
    public final SceneRenderer renderer;
    /**
     * Drag pixels are divided by this, so 25 pixels of drag turn the view one degree.
     */
    public final float sensitivity;

    public TouchRotationListener(Context context, SceneRenderer renderer) {
        this.sensitivity = 25.0f;
        this.renderer = renderer;
        this.gestureDetector = new GestureDetector(context, this);
        // Starts at pi until the first rotation callback arrives.
        this.angle = 3.1415927f;
    }

    @Override
    public final void onRotationChanged(float[] matrix, float displacement) {
        // Keeps only the negated displacement; the matrix is not used.
        this.angle = -displacement;
    }

    @Override
    public final boolean onDown(MotionEvent e) {
        this.lastTouch.set(e.getX(), e.getY());
        // Returning true claims the gesture, so the later move events reach onScroll.
        return true;
    }

    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // Measures from the last recorded point rather than using distanceX and distanceY.
        float dx = (e2.getX() - this.lastTouch.x) / this.sensitivity;
        float dy = (e2.getY() - this.lastTouch.y) / this.sensitivity;
        this.lastTouch.set(e2.getX(), e2.getY());
        // Turn the drag by the current angle so it follows the screen axes.
        double angle = this.angle;
        // A bare angle of 0 leaves the drag as it is. With the starting angle pi, cosine is -1, so
        // the drag is reversed on both axes.
        float cosA = (float) Math.cos(angle);
        float sinA = (float) Math.sin(angle);
        // For example, at angle pi a 25-pixel drag to the right adds 1 to offset.x.
        this.offset.x -= (cosA * dx) - (sinA * dy);
        // Pitch is clamped to plus or minus 45 degrees; yaw in offset.x is unbounded.
        this.offset.y = Math.max(-45.0f, Math.min(45.0f, (cosA * dy) + (sinA * dx) + this.offset.y));
        SceneRenderer s = this.renderer;
        PointF pos = this.offset;
        // Pitch and both matrices change under the renderer's lock, so code that locks the
        // renderer sees them change together.
        synchronized (s) {
            s.pitch = pos.y;
            // Pitch turns about the axis (cos roll, sin roll, 0) in the xy-plane; yaw turns about
            // the y axis by the negated x offset.
            Matrix.setRotateM(s.pitchMatrix, 0, -s.pitch, (float) Math.cos(s.roll), (float) Math.sin(s.roll), 0.0f);
            Matrix.setRotateM(s.yawMatrix, 0, -pos.x, 0.0f, 1.0f, 0.0f);
        }
        return true;
    }

    @Override
    public final boolean onSingleTapUp(MotionEvent e) {
        // A single tap is forwarded as a click on the renderer's view.
        return this.renderer.view.performClick();
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return this.gestureDetector.onTouchEvent(event);
    }
}
