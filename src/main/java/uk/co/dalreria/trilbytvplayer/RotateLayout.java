package uk.co.dalreria.trilbytvplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cache.AppCache;

/**
 * The rotation is read from the cache once, in the constructor. Later cache changes are not
 * applied.
 */
public class RotateLayout extends FrameLayout {

    public RotateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateRotation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float translatePx;

        // Quarter turns swap the measure specs and shift the view back into place. Example:
        // 1920x1080 spec sizes differ by 840, giving X 420 and Y -420. Integer division drops
        // any odd pixel.
        if (getRotation() == 90 || getRotation() == 270) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            translatePx = (Math.abs(MeasureSpec.getSize(widthMeasureSpec) - MeasureSpec.getSize(heightMeasureSpec))) / 2;
            setTranslationX(translatePx);
            translatePx *= -1;
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            translatePx = 0.0f;
            setTranslationX(0.0f);
        }
        setTranslationY(translatePx);
    }

    private void updateRotation() {
        setRotation(AppCache.getInstance().getScreenRotation());
    }
}
