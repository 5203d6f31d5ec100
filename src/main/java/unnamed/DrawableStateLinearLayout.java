/*
 * A LinearLayout base that tells Android its drawing never overlaps, and treats a null drawable as
 * verified. The drawableStateChanged and onLayout overrides only delegate, but they are final, so
 * subclasses cannot replace them.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public abstract class DrawableStateLinearLayout extends LinearLayout {
    public DrawableStateLinearLayout(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override // android.view.View
    public final void drawableStateChanged() {
        super.drawableStateChanged();
    }

    @Override // android.view.View
    public final boolean hasOverlappingRendering() {
        // Returning false lets the framework apply alpha without an offscreen layer.
        return false;
    }

    @Override // android.view.View
    public final void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override // android.view.ViewGroup, android.view.View
    public final boolean verifyDrawable(Drawable drawable) {
        return super.verifyDrawable(drawable) || drawable == null;
    }
}
