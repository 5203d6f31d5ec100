/*
 * Lays a sheet out against the system insets each time they are applied, then passes the possibly
 * changed insets on to the view. The host must be a SheetDelegate. Its panel's anchorView gets
 * margins that match the top, left and right insets, and a strip view is added to parentView to
 * cover the status bar area. When the panel does not extend into the status bar and that strip
 * exists, the top inset is consumed before the insets are rebuilt and dispatched. The scratch
 * rects and the strip live on the panel and are reused from one call to the next.
 */
package unnamed;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import java.lang.reflect.Method;
import java.util.WeakHashMap;

public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {
    public final InsetsCallback host;
    public final View view;

    public WindowInsetsListener(View view, InsetsCallback callback) {
        this.view = view;
        this.host = callback;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        RecordSource createFrom = RecordSource.wrap(view, windowInsets);
        SheetDelegate sheetDelegate = (SheetDelegate) this.host;
        sheetDelegate.getClass();
        // Original top inset; it is compared with i2 at the end to decide whether the insets need
        // rebuilding.
        int i = createFrom.insets.getSystemInsets().top;
        SheetPanel sheetPanel = sheetDelegate.panel;
        Context context = sheetPanel.context;
        // Top inset to forward; it changes only when the status bar strip takes over that space.
        int i2 = createFrom.insets.getSystemInsets().top;
        View view2 = sheetPanel.anchorView;
        boolean z = false;
        boolean z2 = false;
        // Without margin layout params on the anchor nothing is adjusted, and the strip ends up
        // hidden because z stays false.
        if (view2 != null && (view2.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) sheetPanel.anchorView.getLayoutParams();
            if (sheetPanel.anchorView.isShown()) {
                // Both rects are created once and reused on later calls.
                if (sheetPanel.tempRect == null) {
                    sheetPanel.tempRect = new Rect();
                    sheetPanel.tempRect2 = new Rect();
                }
                Rect rect = sheetPanel.tempRect;
                Rect rect2 = sheetPanel.tempRect2;
                rect.set(createFrom.insets.getSystemInsets().left, createFrom.insets.getSystemInsets().top, createFrom.insets.getSystemInsets().right, createFrom.insets.getSystemInsets().bottom);
                ViewGroup viewGroup = sheetPanel.parentView;
                Method method = ViewUtils.computeFitSystemWindows;
                // computeFitSystemWindows is called reflectively on the parent to adjust rect. If
                // the method is missing or the call fails, rect keeps the raw system insets and
                // only a debug log is written.
                if (method != null) {
                    try {
                        method.invoke(viewGroup, rect, rect2);
                    } catch (Exception e) {
                        Log.d("ViewUtils", "Could not invoke computeFitSystemWindows", e);
                    }
                }
                int i3 = rect.top;
                int i4 = rect.left;
                int i5 = rect.right;
                ViewGroup viewGroup2 = sheetPanel.parentView;
                WeakHashMap weakHashMap = ViewCompatCache.cache;
                RecordSource rootInsets = RootInsets.getRootInsets(viewGroup2);
                // The root insets' side values inset the strip horizontally; with no root insets
                // they are 0.
                int i6 = rootInsets == null ? 0 : rootInsets.insets.getSystemInsets().left;
                int i7 = rootInsets == null ? 0 : rootInsets.insets.getSystemInsets().right;
                // z2 records any margin change, so setLayoutParams, which requests a new layout,
                // runs only when something changed.
                if (marginLayoutParams.topMargin != i3 || marginLayoutParams.leftMargin != i4 || marginLayoutParams.rightMargin != i5) {
                    marginLayoutParams.topMargin = i3;
                    marginLayoutParams.leftMargin = i4;
                    marginLayoutParams.rightMargin = i5;
                    z2 = true;
                }
                // The strip is created once, when the first positive top inset arrives. It is full
                // width (-1 is MATCH_PARENT), as tall as the anchor's top margin, uses gravity 51
                // (Gravity.TOP | Gravity.LEFT) and starts GONE (8) until the visibility update
                // below.
                if (i3 > 0 && sheetPanel.statusBarView == null) {
                    View view3 = new View(context);
                    sheetPanel.statusBarView = view3;
                    view3.setVisibility(8);
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-1, marginLayoutParams.topMargin, 51);
                    layoutParams.leftMargin = i6;
                    layoutParams.rightMargin = i7;
                    sheetPanel.parentView.addView(sheetPanel.statusBarView, -1, layoutParams);
                } else {
                    View view4 = sheetPanel.statusBarView;
                    if (view4 != null) {
                        ViewGroup.MarginLayoutParams marginLayoutParams2 = (ViewGroup.MarginLayoutParams) view4.getLayoutParams();
                        // On later passes the strip's params are rewritten only when its height or
                        // side margins differ.
                        if (marginLayoutParams2.height != marginLayoutParams.topMargin || marginLayoutParams2.leftMargin != i6 || marginLayoutParams2.rightMargin != i7) {
                            marginLayoutParams2.height = marginLayoutParams.topMargin;
                            marginLayoutParams2.leftMargin = i6;
                            marginLayoutParams2.rightMargin = i7;
                            sheetPanel.statusBarView.setLayoutParams(marginLayoutParams2);
                        }
                    }
                }
                View view5 = sheetPanel.statusBarView;
                boolean z3 = view5 != null;
                // The colour is picked only while the strip is not VISIBLE (0), so it is set
                // before the strip is shown rather than on every pass.
                if (z3 && view5.getVisibility() != 0) {
                    View view6 = sheetPanel.statusBarView;
                    // 8192 is View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; with it clear the scrim colour
                    // is used, and with it set the sheet background colour.
                    if ((view6.getWindowSystemUiVisibility() & 8192) == 0) {
                        view6.setBackgroundColor(context.getColor(R.color.bottom_sheet_scrim_color));
                    } else {
                        view6.setBackgroundColor(context.getColor(R.color.bottom_sheet_background));
                    }
                }
                // With extendIntoStatusBar false the strip fills the status bar area, so the top
                // inset passed to children is zeroed.
                if (!sheetPanel.extendIntoStatusBar && z3) {
                    i2 = 0;
                }
                z = z3;
            } else if (marginLayoutParams.topMargin != 0) {
                marginLayoutParams.topMargin = 0;
                z2 = true;
            }
            if (z2) {
                sheetPanel.anchorView.setLayoutParams(marginLayoutParams);
            }
        }
        View view7 = sheetPanel.statusBarView;
        if (view7 != null) {
            // Applied on every pass, so the strip hides whenever the anchor is hidden or lacks
            // margin params.
            view7.setVisibility(z ? 0 : 8);
        }
        // True only after i2 was zeroed. For example, system insets (0, 63, 0, 48) become (0, 0,
        // 0, 48), with left, right and bottom kept.
        if (i != i2) {
            int i8 = createFrom.insets.getSystemInsets().left;
            int i9 = createFrom.insets.getSystemInsets().right;
            int i10 = createFrom.insets.getSystemInsets().bottom;
            // The builder is chosen by SDK level, from 36 down to the base builder below 31.
            InsetsBuilder empty = Build.VERSION.SDK_INT >= 36 ? new EmptyRecordAdapter(createFrom) : Build.VERSION.SDK_INT >= 35 ? new RecordAdapter(createFrom) : Build.VERSION.SDK_INT >= 34 ? new Api34Builder(createFrom) : Build.VERSION.SDK_INT >= 31 ? new Api31Builder(createFrom) : new BaseInsetsBuilder(createFrom);
            empty.setInsets(InsetsUtil.of(i8, i2, i9, i10));
            createFrom = empty.build();
        }
        WeakHashMap weakHashMap2 = ViewCompatCache.cache;
        WindowInsets windowInsets2 = createFrom.toWindowInsets();
        if (windowInsets2 != null) {
            View view8 = view;
            // The view's own handling runs on the adjusted insets; a changed result is wrapped
            // again so the returned insets reflect what the view consumed.
            WindowInsets onApplyWindowInsets = view8.onApplyWindowInsets(windowInsets2);
            if (!onApplyWindowInsets.equals(windowInsets2)) {
                createFrom = RecordSource.wrap(view8, onApplyWindowInsets);
            }
        }
        return createFrom.toWindowInsets();
    }
}
