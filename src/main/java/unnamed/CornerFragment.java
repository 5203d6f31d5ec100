package unnamed;

import com.squareup.picasso.Picasso;
import kotlin.text.StringsKt;
import androidx.lifecycle.LifecycleOwner;
import kotlin.reflect.KClass;
import kotlin.jvm.internal.Reflection;
import androidx.lifecycle.ViewModelLazy;
import androidx.fragment.app.Fragment;
import android.graphics.Color;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

/**
 * Shows one configurable item in a screen corner: a clock, a date, the device name, an image or a
 * line of text. The corner comes from the "Position" argument, 1 to 4, and the item type comes
 * from the view model.
 */
public final class CornerFragment extends Fragment {

    public final ViewModelLazy viewModelLazy;

    public LinearLayout container;

    /**
     * Corner index from 1 to 4. The default 0 selects no corner: no gravity is set, the type stays
     * 0 and the corner stays empty.
     */
    public int position;

    /**
     * Type of the item currently built, where 0 means none. It doubles as the view's tag, so the
     * update methods find the view by this number.
     */
    public int cornerType;

    /**
     * Text read together with cornerType at the last build. A rebuild is skipped only when both
     * still match.
     */
    public String currentText;

    public CornerFragment() {
        final KClass playerViewModel = Reflection.getOrCreateKotlinClass(PlayerViewModel.class);
        final ViewModelSourceProvider ownerProducer = new ViewModelSourceProvider(this, (byte) 0);
        final ViewModelSourceProvider storeProducer = new ViewModelSourceProvider(this, (byte) 1);
        final ViewModelSourceProvider extrasProducer = new ViewModelSourceProvider(this, (byte) 2);
        // The argument order differs from the creation order: the selector 2 producer goes third
        // and the selector 1 producer goes last.
        this.viewModelLazy = new ViewModelLazy(playerViewModel, ownerProducer, extrasProducer, storeProducer);
        this.position = 0;
        this.cornerType = 0;
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final BaseBundle arguments = getArguments();
        if (arguments != null) {
            // Missing arguments or a missing key keep position 0.
            this.position = arguments.getInt("Position", 0);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, Bundle savedInstanceState) {
        final View inflate = inflater.inflate(2131623981, viewGroup, false);
        final LinearLayout container = (LinearLayout)inflate;
        this.container = container;
        // Each corner aligns the container differently. Any other position keeps the inflated
        // layout's gravity.
        final int position = this.position;
        if (position == 1) {
            final LinearLayout container2 = container;
            if (container2 != null) {
                container2.setGravity(51);
            }
        }
        else if (position == 2) {
            final LinearLayout container3 = container;
            if (container3 != null) {
                container3.setGravity(53);
            }
        }
        else if (position == 3) {
            final LinearLayout container4 = container;
            if (container4 != null) {
                container4.setGravity(83);
            }
        }
        else if (position == 4) {
            final LinearLayout container5 = container;
            if (container5 != null) {
                container5.setGravity(85);
            }
        }
        return inflate;
    }

    @Override
    public final void onViewCreated(final View view, Bundle savedInstanceState) {
        // Builds from whatever values the view model already holds, before any observer is
        // attached.
        this.rebuildCorner();
        // Each corner watches only its own pair of type and text sources, the same pair
        // rebuildCorner reads for that position.
        final int position = this.position;
        if (position == 1) {
            this.getViewModel().topLeft.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new CornerChangeObserver(this, (byte) 0), (byte) 0));
            this.getViewModel().topLeftText.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new CornerChangeObserver(this, (byte) 5), (byte) 0));
        }
        else if (position == 2) {
            this.getViewModel().topRight.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new CornerChangeObserver(this, (byte) 6), (byte) 0));
            this.getViewModel().topRightText.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new CornerChangeObserver(this, (byte) 7), (byte) 0));
        }
        else if (position == 3) {
            this.getViewModel().bottomLeft.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new CornerChangeObserver(this, (byte) 8), (byte) 0));
            this.getViewModel().bottomLeftText.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new CornerChangeObserver(this, (byte) 9), (byte) 0));
        }
        else if (position == 4) {
            this.getViewModel().bottomRight.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new CornerChangeObserver(this, (byte) 10), (byte) 0));
            this.getViewModel().bottomRightText.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new CornerChangeObserver(this, (byte) 11), (byte) 0));
        }
        // These sources are watched for every corner. The view lifecycle owner detaches the
        // observers when the view is destroyed.
        this.getViewModel().color.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new CornerChangeObserver(this, (byte) 1), (byte) 0));
        this.getViewModel().currentUrl.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new CornerChangeObserver(this, (byte) 2), (byte) 0));
        this.getViewModel().text.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new CornerChangeObserver(this, (byte) 3), (byte) 0));
        this.getViewModel().logo.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new CornerChangeObserver(this, (byte) 4), (byte) 0));
    }

    public final PlayerViewModel getViewModel() {
        return (PlayerViewModel) this.viewModelLazy.getValue();
    }

    public final void updateTextColor() {
        // Types 0 and 1 have no text view: 0 is empty and 1 is an image.
        if (this.isAdded() && this.cornerType != 0 && this.cornerType != 1) {
            int intValue;
            if (this.getViewModel().color.getValue() != null) {
                final Object value = this.getViewModel().color.getValue();
                intValue = ((Number) value).intValue();
            }
            else {
                // No color yet. As an ARGB int, -1 is 0xFFFFFFFF, which is opaque white.
                intValue = -1;
            }
            final ViewGroup container = this.container;
            if (container != null) {
                // Tags are boxed Integers and findViewWithTag matches by equals, so the int key
                // finds the view built for the current type.
                final TextView textView = container.findViewWithTag(this.cornerType);
                if (textView != null) {
                    textView.setTextColor(intValue);
                }
            }
        }
    }

    public final void updateImage() {
        if (this.isAdded()) {
            final ViewGroup container = this.container;
            ImageView imageView;
            if (container != null) {
                // Tag 1 is only set on the image built for type 1.
                imageView = container.findViewWithTag(1);
            }
            else {
                imageView = null;
            }
            if (imageView != null) {
                final CharSequence s = (CharSequence) this.getViewModel().logo.getValue();
                // A null or empty title clears any previous image rather than leaving it shown.
                if (s != null && s.length() != 0) {
                    // These are fixed pixel bounds, not multiplied by the screen scale used
                    // elsewhere.
                    Picasso.get().load((String)this.getViewModel().logo.getValue()).resize(1824, 160).centerInside().onlyScaleDown().into(imageView);
                }
                else {
                    imageView.setImageBitmap(null);
                }
            }
        }
    }

    public final void updateSubtitle() {
        if (this.isAdded()) {
            final ViewGroup container = this.container;
            if (container != null) {
                // Only a type 6 view carries tag 6, so this writes the text into that corner
                // alone and otherwise does nothing.
                final TextView textView = container.findViewWithTag(6);
                if (textView != null) {
                    textView.setText((CharSequence)this.getViewModel().text.getValue());
                }
            }
        }
    }

    public final void updateTitle() {
        if (this.isAdded()) {
            final ViewGroup container = this.container;
            if (container != null) {
                // The same applies to type 7, which shows the currentUrl value.
                final TextView textView = container.findViewWithTag(7);
                if (textView != null) {
                    textView.setText((CharSequence)this.getViewModel().currentUrl.getValue());
                }
            }
        }
    }

    /**
     * Rebuilds the corner view from this position's type and text. It returns early when the
     * fragment is not attached or when both values match the last build. Otherwise it clears the
     * container and adds at most one new view.
     */
    public final void rebuildCorner() {
        if (!this.isAdded()) {
            return;
        }
        Integer value = 0;
        String s = null;
        if (this.position == 1) {
            // Type and text come from the pair owned by this position. Position 0 keeps type 0 and
            // null text.
            value = (Integer) this.getViewModel().topLeft.getValue();
            s = (String) this.getViewModel().topLeftText.getValue();
        }
        else if (this.position == 2) {
            value = (Integer) this.getViewModel().topRight.getValue();
            s = (String) this.getViewModel().topRightText.getValue();
        }
        else if (this.position == 3) {
            value = (Integer) this.getViewModel().bottomLeft.getValue();
            s = (String) this.getViewModel().bottomLeftText.getValue();
        }
        else if (this.position == 4) {
            value = (Integer) this.getViewModel().bottomRight.getValue();
            s = (String) this.getViewModel().bottomRightText.getValue();
        }
        final int cornerType = this.cornerType;
        int n = 0;
        // A null type never counts as unchanged, so it always forces a rebuild, which then uses
        // type 0.
        if (value != null && cornerType == value) {
            n = (StringsKt.equals(this.currentText, s, false) ? 1 : 0);
        }
        // nothing changed since the last build
        if (n != 0) {
            return;
        }
        Log.d("CornerFragment", "update corner");
        this.cornerType = ((value != null) ? value : 0);
        this.currentText = s;
        final ViewGroup container = this.container;
        if (container != null) {
            // The old view is dropped even when the new type builds nothing, which leaves the
            // corner empty.
            container.removeAllViews();
        }
        final DisplayMetrics displayMetrics = this.requireContext().getResources().getDisplayMetrics();
        final int widthPixels = displayMetrics.widthPixels;
        final int heightPixels = displayMetrics.heightPixels;
        int n2;
        // Uses the longer side so the scale is the same in portrait and landscape.
        if (widthPixels < heightPixels) {
            n2 = heightPixels;
        }
        else {
            n2 = widthPixels;
        }
        // scale relative to a 1920 px long side
        final float n3 = n2 / 1920.0f;
        // For example, at 1280x720 the scale is 1280/1920 ≈ 0.667. That gives 16 px padding, 26.7
        // px text and a 53 px high image.
        final View container2 = this.container;
        if (container2 != null) {
            final int n5 = (int)(24.0f * n3);
            container2.setPadding(n5, n5, n5, n5);
        }
        final ViewGroup container3 = this.container;
        if (container3 != null) {
            // With clipping off, children and their shadows may draw into the padding and past
            // their own bounds.
            container3.setClipToPadding(false);
        }
        final ViewGroup container4 = this.container;
        if (container4 != null) {
            container4.setClipChildren(false);
        }
        TextView textView;
        final int cornerType2 = this.cornerType;
        // Types 2, 4 and 3 are clocks showing the time only, the time over the date, and the date
        // only. Each sets a 12-hour and a 24-hour pattern, and TextClock picks one from the system
        // setting.
        if (cornerType2 == 2) {
            final TextClock textClock = new TextClock(this.requireContext());
            textClock.setFormat12Hour((CharSequence)"h:mm a");
            textClock.setFormat24Hour((CharSequence)"HH:mm");
            final TextView view = textClock;
            textView = view;
        }
        else if (cornerType2 == 4) {
            final TextClock textClock2 = new TextClock(this.requireContext());
            textClock2.setFormat12Hour((CharSequence)"h:mm a\ndd MMMM yyyy");
            textClock2.setFormat24Hour((CharSequence)"HH:mm\ndd MMMM yyyy");
            final TextView view2 = textClock2;
            textView = view2;
        }
        else if (cornerType2 == 3) {
            final TextClock textClock3 = new TextClock(this.requireContext());
            textClock3.setFormat12Hour((CharSequence)"dd MMMM yyyy");
            textClock3.setFormat24Hour((CharSequence)"dd MMMM yyyy");
            final TextView view3 = textClock3;
            textView = view3;
        }
        else {
            if (cornerType2 == 5) {
                final TextView textView2 = new TextView(this.requireContext());
                // Type 5 shows the device name. The manufacturer is left out when the model
                // already starts with it: "Maker T1" stays as is, while "T1" becomes "Maker T1".
                final String manufacturer = Build.MANUFACTURER;
                final String model = Build.MODEL;
                String i;
                if (StringsKt.startsWith(model, manufacturer, false)) {
                    i = model;
                }
                else {
                    i = manufacturer + " " + model;
                }
                textView2.setText(i);
                final TextView view4 = textView2;
                textView = view4;
            }
            else {
                // Types 6 and 7 get a plain text view, filled by updateTitle and updateSubtitle.
                // Type 1 builds an image. Every other type returns with the corner empty.
                if (cornerType2 != 7 && cornerType2 != 6) {
                    if (cornerType2 == 1) {
                        final ImageView imageView = new ImageView(this.requireContext());
                        imageView.setAdjustViewBounds(true);
                        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, 0);
                        final float n6 = 80.0f * n3;
                        // Unit 0 is pixels, so applyDimension returns n6 unchanged: 80 px at a
                        // 1920 px long side.
                        layoutParams.height = (int)TypedValue.applyDimension(0, n6, this.requireContext().getResources().getDisplayMetrics());
                        imageView.setLayoutParams((ViewGroup.LayoutParams)layoutParams);
                        // Left corners pin the image to the start and right corners to the end.
                        if (this.position == 1 || this.position == 3) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_START);
                        }
                        else if (this.position == 2 || this.position == 4) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_END);
                        }
                        imageView.setTag((Object)this.cornerType);
                        final ViewGroup container5 = this.container;
                        if (container5 != null) {
                            container5.addView((View)imageView);
                        }
                        // Returns after loading, so the text styling below never applies to the
                        // image.
                        this.updateImage();
                    }
                    return;
                }
                final TextView textView3 = new TextView(this.requireContext());
                textView3.setTag((Object)this.cornerType);
                final TextView view5 = textView3;
                textView = view5;
            }
        }
        if (textView != null) {
            textView.setTag((Object)this.cornerType);
            // Unit 0 is pixels: 40 px at a 1920 px long side, scaled with the screen.
            textView.setTextSize(0, 40.0f * n3);
            textView.setShadowLayer(4.0f * n3, 1.0f * n3, 2.0f * n3, Color.BLACK);
            final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(-1, -1);
            textView.setLayoutParams((ViewGroup.LayoutParams)layoutParams2);
            textView.setSingleLine(false);
            // Allows up to four lines, cut with an ellipsis at the end.
            textView.setMaxLines(4);
            textView.setBreakStrategy(0);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setClipToOutline(false);
            // The text aligns to the same corner as the container.
            if (this.position == 1) {
                textView.setGravity(51);
            }
            else if (this.position == 2) {
                textView.setGravity(53);
            }
            else if (this.position == 3) {
                textView.setGravity(83);
            }
            else if (this.position == 4) {
                textView.setGravity(85);
            }
            final ViewGroup container6 = this.container;
            if (container6 != null) {
                container6.addView((View)textView);
            }
            // These run after the view is added, because each one finds it through the container
            // by tag.
            this.updateTextColor();
            this.updateTitle();
            this.updateSubtitle();
        }
    }
}
