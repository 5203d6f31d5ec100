/*
 * Manages the tick-mark drawable of a seek bar view: it loads the thumb, tick mark and tick tint
 * attributes, tints the tick mark, and draws it at every step. loadFromAttributes swaps in the new
 * tick mark, detaching the old one's callback, then reads tint mode and tint list and applies the
 * tint again. The hasTickMarkTint flags record whether a tint was given, so applyTickMarkTint
 * changes nothing until one is. drawTickMarks draws nothing unless a tick mark is set and max is
 * above 1.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import java.util.WeakHashMap;

public final class SeekBarHelper extends AbstractTintHelper {
    public Drawable tickMark;
    public final SeekBarView seekBar;
    public ColorStateList tickMarkTintList = null;
    public PorterDuff.Mode tickMarkTintMode = null;
    public boolean hasTickMarkTintList = false;
    public boolean hasTickMarkTintMode = false;

    public SeekBarHelper(SeekBarView seekBarView) {
        super(seekBarView, (byte) 1);
        this.seekBar = seekBarView;
    }

    public final void applyTickMarkTint() {
        Drawable drawable = this.tickMark;
        if (drawable != null && (this.hasTickMarkTintList || this.hasTickMarkTintMode)) {
            // mutate gives this drawable its own state, so tinting does not change other users of
            // the same resource.
            Drawable mutated = drawable.mutate();
            this.tickMark = mutated;
            if (this.hasTickMarkTintList) {
                mutated.setTintList(this.tickMarkTintList);
            }
            if (this.hasTickMarkTintMode) {
                this.tickMark.setTintMode(this.tickMarkTintMode);
            }
            // A stateful drawable receives the view's current state so the tint picks the matching
            // color.
            if (this.tickMark.isStateful()) {
                this.tickMark.setState(this.seekBar.getDrawableState());
            }
        }
    }

    public final void drawTickMarks(Canvas canvas) {
        if (this.tickMark != null) {
            SeekBarView seekBarView = this.seekBar;
            int max = seekBarView.getMax();
            // With max 0 or 1 there are no intermediate steps, so no ticks are drawn.
            if (max > 1) {
                int intrinsicWidth = this.tickMark.getIntrinsicWidth();
                int intrinsicHeight = this.tickMark.getIntrinsicHeight();
                int i = 1;
                // Half sizes center the drawable on the origin, and an unknown (negative) size
                // falls back to 1; for example, 8x6 gives bounds (-4,-3,4,3).
                int i2 = intrinsicWidth >= 0 ? intrinsicWidth / 2 : 1;
                if (intrinsicHeight >= 0) {
                    i = intrinsicHeight / 2;
                }
                this.tickMark.setBounds(-i2, -i, i2, i);
                // Spacing is track width divided by max; for example, width 220 with 10 px padding
                // on each side and max 4 gives 50 px.
                float width = ((float) ((seekBarView.getWidth() - seekBarView.getPaddingLeft()) - seekBarView.getPaddingRight())) / ((float) max);
                int save = canvas.save();
                // The origin moves to the start of the track at the view's vertical center.
                canvas.translate((float) seekBarView.getPaddingLeft(), (float) (seekBarView.getHeight() / 2));
                // The loop runs max+1 times so both ends get a tick; max 4 draws 5 ticks.
                for (int i3 = 0; i3 <= max; i3++) {
                    this.tickMark.draw(canvas);
                    canvas.translate(width, 0.0f);
                }
                // Undoes every translate made above.
                canvas.restoreToCount(save);
            }
        }
    }

    @Override
    public final void loadFromAttributes(AttributeSet attributeSet, int i) {
        super.loadFromAttributes(attributeSet, 2130969306);
        SeekBarView seekBarView = this.seekBar;
        Context context = seekBarView.getContext();
        int[] styleable = AttrIds.seekBarAttrs;
        TypedArrayWrapper values = TypedArrayWrapper.obtain(context, attributeSet, styleable, 2130969306);
        TypedArray typedArray = (TypedArray) values.typedArray;
        WeakHashMap weakHashMap = ViewCompatCache.animatorMap;
        ViewCompatHelper.saveAttributeData(seekBarView, seekBarView.getContext(), styleable, attributeSet, (TypedArray) values.typedArray, 2130969306, 0);
        // The thumb is replaced only when the attribute supplies a drawable.
        Drawable thumb = values.getDrawableIfKnown(0);
        if (thumb != null) {
            seekBarView.setThumb(thumb);
        }
        Drawable newTickMark = values.getDrawable(1);
        Drawable drawable2 = this.tickMark;
        // The old tick mark's callback is cleared so it can no longer invalidate this view.
        if (drawable2 != null) {
            drawable2.setCallback(null);
        }
        this.tickMark = newTickMark;
        if (newTickMark != null) {
            newTickMark.setCallback(seekBarView);
            newTickMark.setLayoutDirection(seekBarView.getLayoutDirection());
            if (newTickMark.isStateful()) {
                newTickMark.setState(seekBarView.getDrawableState());
            }
            // This call still uses the tint values from before, because attributes 3 and 2 are
            // read below.
            applyTickMarkTint();
        }
        seekBarView.invalidate();
        if (typedArray.hasValue(3)) {
            this.tickMarkTintMode = GravityHelper.parseTintMode(typedArray.getInt(3, -1), this.tickMarkTintMode);
            this.hasTickMarkTintMode = true;
        }
        if (typedArray.hasValue(2)) {
            this.tickMarkTintList = values.getColorStateList(2);
            this.hasTickMarkTintList = true;
        }
        // The tint values have already been copied out, so recycling before the final tint is
        // fine.
        values.recycle();
        // Applies the tint mode and tint list just read to the new tick mark.
        applyTickMarkTint();
    }
}
