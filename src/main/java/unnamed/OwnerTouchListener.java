/*
 * Hands every touch event to the owning fragment's gestureDetector, so that detector decides
 * whether the event is consumed.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

public final class OwnerTouchListener implements View.OnTouchListener {
    public final PlayerFragment owner;

    public OwnerTouchListener(PlayerFragment owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return this.owner.gestureDetector.onTouchEvent(event);
    }
}
