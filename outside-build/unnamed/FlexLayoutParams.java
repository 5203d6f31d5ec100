/*
 * Layout parameters that add flex-item settings to BaseLayoutParams. The three constructors only
 * forward to the superclass, so every added field starts at 0 or false.
 */
package unnamed;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public final class FlexLayoutParams extends BaseLayoutParams {
    public int alignment;
    public int order;

    public boolean flexShrinkable;

    public boolean hidden;

    public boolean excluded;

    public boolean wrapBefore;

    public FlexLayoutParams(int size) {
        super(size);
    }

    public FlexLayoutParams(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public FlexLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super(layoutParams);
    }
}
