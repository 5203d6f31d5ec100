/*
 * Shows one configurable element in one screen corner, chosen by the Position argument (1
 * top-left, 2 top-right, 3 bottom-left, 4 bottom-right), using LiveData from a PlayerViewModel
 * obtained through viewModelLazy. onViewCreated builds the corner once, then observes that
 * corner's type and text plus the shared color, currentUrl, text and logo values. rebuildCorner
 * replaces the container's children with a view for the current type: a clock, the device name,
 * plain text or an image. Each of these views is tagged with the type so the update methods can
 * find and refill it. The rebuild and update methods return at once while the fragment is not
 * added.
 */
package unnamed;

import uk.co.dalreria.trilbytvplayer.R;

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
import android.text.Layout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

public final class CornerFragment extends Fragment {

    /**
     * Resolves the PlayerViewModel lazily from store, factory and extras producers; getViewModel
     * casts its value.
     */
    public final ViewModelLazy viewModelLazy;

    public LinearLayout container;

    /**
     * Corner index read from the Position argument. The default 0 matches no corner, so no gravity
     * is set and no corner-specific values are observed.
     */
    public int position;

    /**
     * Type of the view currently built: 1 image, 2 time, 3 date, 4 time and date, 5 device name, 6
     * view model text, 7 current URL. Any other value builds nothing.
     */
    public int cornerType;

    /**
     * Text the corner was last built with. It is compared with the new text to skip needless
     * rebuilds.
     */
    public String currentText;

    public CornerFragment() {
        final KClass playerViewModel = Reflection.getOrCreateKotlinClass(PlayerViewModel.class);
        // The three producers differ only in their byte selector. They are passed in store,
        // factory, extras order, matching the ViewModelLazy constructor.
        final ViewModelSourceProvider storeProducer = new ViewModelSourceProvider(this, (byte) 0);
        final ViewModelSourceProvider extrasProducer = new ViewModelSourceProvider(this, (byte) 1);
        final ViewModelSourceProvider factoryProducer = new ViewModelSourceProvider(this, (byte) 2);
        this.viewModelLazy = new ViewModelLazy(playerViewModel, storeProducer, factoryProducer, extrasProducer);
        this.position = 0;
        this.cornerType = 0;
    }

    @Override
    public final void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        final BaseBundle arguments = getArguments();
        if (arguments != null) {
            // A missing key also yields 0.
            this.position = arguments.getInt("Position", 0);
        }
    }

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup viewGroup, Bundle savedInstanceState) {
        // The root of the corner layout is used directly as the LinearLayout container.
        final View view = inflater.inflate(R.layout.corner, viewGroup, false);
        final LinearLayout container = (LinearLayout)view;
        this.container = container;
        final int position = this.position;
        // The container's gravity pushes its children into the matching corner; position 0 keeps
        // the layout's own gravity.
        if (position == 1) {
            if (container != null) {
                container.setGravity(Gravity.TOP | Gravity.LEFT);
            }
        }
        else if (position == 2) {
            if (container != null) {
                container.setGravity(Gravity.TOP | Gravity.RIGHT);
            }
        }
        else if (position == 3) {
            if (container != null) {
                container.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            }
        }
        else if (position == 4) {
            if (container != null) {
                container.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            }
        }
        return view;
    }

    @Override
    public final void onViewCreated(final View view, Bundle savedInstanceState) {
        // Building first shows the current values straight away. The observers are tied to the
        // view lifecycle owner, so LiveData stops delivering to them once the view is destroyed.
        this.rebuildCorner();
        final int position = this.position;
        if (position == 1) {
            // Each corner observes only its own type and text pair, and position picks which pair
            // that is.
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
        // Color, current URL, text and logo are observed for every corner, whatever its type.
        this.getViewModel().color.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new CornerChangeObserver(this, (byte) 1), (byte) 0));
        this.getViewModel().currentUrl.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new CornerChangeObserver(this, (byte) 2), (byte) 0));
        this.getViewModel().text.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new CornerChangeObserver(this, (byte) 3), (byte) 0));
        this.getViewModel().logo.observe(this.getViewLifecycleOwner(), new ObserverAdapter(new CornerChangeObserver(this, (byte) 4), (byte) 0));
    }

    public final PlayerViewModel getViewModel() {
        return (PlayerViewModel) this.viewModelLazy.getValue();
    }

    public final void updateTextColor() {
        // Types 0 and 1 have no text view to color, so they are skipped.
        if (this.isAdded() && this.cornerType != 0 && this.cornerType != 1) {
            int intValue;
            if (this.getViewModel().color.getValue() != null) {
                intValue = this.getViewModel().color.getValue();
            }
            else {
                // No color yet: opaque white.
                intValue = Color.WHITE;
            }
            final ViewGroup container = this.container;
            if (container != null) {
                // The view is found by its Integer tag equal to cornerType, which was set when the
                // corner was built.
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
                // A view with tag 1 exists only when the corner is of image type.
                imageView = container.findViewWithTag(1);
            }
            else {
                imageView = null;
            }
            if (imageView != null) {
                final String logo = this.getViewModel().logo.getValue();
                // A null or empty logo clears any previous image rather than leaving it shown.
                if (logo != null && logo.length() != 0) {
                    // Picasso fits the logo inside 1824 by 160 pixels, keeping its aspect ratio,
                    // and only ever shrinks it, never enlarges it.
                    Picasso.get().load(logo).resize(1824, 160).centerInside().onlyScaleDown().into(imageView);
                }
                else {
                    imageView.setImageBitmap(null);
                }
            }
        }
    }

    public final void updateText() {
        if (this.isAdded()) {
            final ViewGroup container = this.container;
            if (container != null) {
                // Only a type 6 view carries tag 6, so this writes the text into that corner
                // alone and otherwise does nothing.
                final TextView textView = container.findViewWithTag(6);
                if (textView != null) {
                    textView.setText(this.getViewModel().text.getValue());
                }
            }
        }
    }

    public final void updateNowPlaying() {
        if (this.isAdded()) {
            final ViewGroup container = this.container;
            if (container != null) {
                // A view with tag 7 exists only in the current-URL corner, so other corners ignore
                // URL changes.
                final TextView textView = container.findViewWithTag(7);
                if (textView != null) {
                    textView.setText(this.getViewModel().currentUrl.getValue());
                }
            }
        }
    }

    public final void rebuildCorner() {
        if (!this.isAdded()) {
            return;
        }
        // Starts at 0 so that a position outside 1 to 4 keeps type 0.
        Integer type = 0;
        String text = null;
        if (this.position == 1) {
            type = this.getViewModel().topLeft.getValue();
            text = this.getViewModel().topLeftText.getValue();
        }
        else if (this.position == 2) {
            type = this.getViewModel().topRight.getValue();
            text = this.getViewModel().topRightText.getValue();
        }
        else if (this.position == 3) {
            type = this.getViewModel().bottomLeft.getValue();
            text = this.getViewModel().bottomLeftText.getValue();
        }
        else if (this.position == 4) {
            type = this.getViewModel().bottomRight.getValue();
            text = this.getViewModel().bottomRightText.getValue();
        }
        boolean unchanged = false;
        // A rebuild is skipped only when the type is non-null, equals cornerType and the text
        // matches case-sensitively, with two nulls counting as equal. For example, the first call
        // with type 0 and null text leaves the empty container untouched.
        if (type != null && this.cornerType == type) {
            unchanged = StringsKt.equals(this.currentText, text, false);
        }
        if (unchanged) {
            return;
        }
        Log.d("CornerFragment", "update corner");
        // A null type is stored as 0, which clears the corner and builds nothing.
        this.cornerType = ((type != null) ? type : 0);
        this.currentText = text;
        final ViewGroup container = this.container;
        if (container != null) {
            container.removeAllViews();
        }
        final DisplayMetrics displayMetrics = this.requireContext().getResources().getDisplayMetrics();
        final int widthPixels = displayMetrics.widthPixels;
        final int heightPixels = displayMetrics.heightPixels;
        int longSide;
        // Using the longer side gives the same scale in portrait and landscape.
        if (widthPixels < heightPixels) {
            longSide = heightPixels;
        }
        else {
            longSide = widthPixels;
        }
        // scale relative to a 1920 px long side
        final float scale = longSide / 1920.0f;
        if (this.container != null) {
            // Example: on a 1280 by 720 screen the scale is 1280 / 1920 ≈ 0.667, which gives 16 px
            // of padding and 26.7 px text.
            final int padding = (int)(24.0f * scale);
            this.container.setPadding(padding, padding, padding, padding);
            // Turning off clipping lets children and their text shadow draw past the padding and
            // the container bounds.
            this.container.setClipToPadding(false);
            this.container.setClipChildren(false);
        }
        TextView textView;
        final int cornerType = this.cornerType;
        if (cornerType == 2) {
            // TextClock shows the 12-hour or 24-hour format according to the system time setting.
            final TextClock textClock = new TextClock(this.requireContext());
            textClock.setFormat12Hour("h:mm a");
            textClock.setFormat24Hour("HH:mm");
            textView = textClock;
        }
        else if (cornerType == 4) {
            final TextClock textClock2 = new TextClock(this.requireContext());
            textClock2.setFormat12Hour("h:mm a\ndd MMMM yyyy");
            textClock2.setFormat24Hour("HH:mm\ndd MMMM yyyy");
            textView = textClock2;
        }
        else if (cornerType == 3) {
            final TextClock textClock3 = new TextClock(this.requireContext());
            textClock3.setFormat12Hour("dd MMMM yyyy");
            textClock3.setFormat24Hour("dd MMMM yyyy");
            textView = textClock3;
        }
        else {
            if (cornerType == 5) {
                final TextView textView2 = new TextView(this.requireContext());
                final String manufacturer = Build.MANUFACTURER;
                final String model = Build.MODEL;
                String deviceName;
                // When the model already begins with the manufacturer name (checked
                // case-sensitively), only the model is shown so the name does not appear twice.
                // Otherwise the two are joined with a space.
                if (StringsKt.startsWith(model, manufacturer, false)) {
                    deviceName = model;
                }
                else {
                    deviceName = manufacturer + " " + model;
                }
                textView2.setText(deviceName);
                textView = textView2;
            }
            else {
                // Types 6 and 7 get a plain text view, filled by updateNowPlaying and updateText.
                // Type 1 builds an image. Every other type returns with the corner empty.
                if (cornerType != 7 && cornerType != 6) {
                    if (cornerType == 1) {
                        final ImageView imageView = new ImageView(this.requireContext());
                        imageView.setAdjustViewBounds(true);
                        // The width fills the container; the height of 0 is replaced just below.
                        final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
                        final float height = 80.0f * scale;
                        // In pixels, applyDimension returns the height unchanged: 80 px at a
                        // 1920 px long side.
                        layoutParams.height = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, height, this.requireContext().getResources().getDisplayMetrics());
                        imageView.setLayoutParams(layoutParams);
                        // The image aligns to the left edge in left corners and to the right edge
                        // in right corners.
                        if (this.position == 1 || this.position == 3) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_START);
                        }
                        else if (this.position == 2 || this.position == 4) {
                            imageView.setScaleType(ImageView.ScaleType.FIT_END);
                        }
                        // Tagging before updateImage lets that call find the view and load the
                        // logo into it.
                        imageView.setTag(this.cornerType);
                        if (this.container != null) {
                            this.container.addView(imageView);
                        }
                        this.updateImage();
                    }
                    return;
                }
                final TextView textView3 = new TextView(this.requireContext());
                textView3.setTag(this.cornerType);
                textView = textView3;
            }
        }
        if (textView != null) {
            // Clock and device name views are tagged only here, and the tag lets updateTextColor
            // find them.
            textView.setTag(this.cornerType);
            // 40 px at a 1920 px long side, scaled with the screen.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 40.0f * scale);
            textView.setShadowLayer(4.0f * scale, 1.0f * scale, 2.0f * scale, Color.BLACK);
            final LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(layoutParams2);
            textView.setSingleLine(false);
            // Text wraps to at most four lines and ends with an ellipsis when it is longer.
            textView.setMaxLines(4);
            textView.setBreakStrategy(Layout.BREAK_STRATEGY_SIMPLE);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setClipToOutline(false);
            if (this.position == 1) {
                textView.setGravity(Gravity.TOP | Gravity.LEFT);
            }
            else if (this.position == 2) {
                textView.setGravity(Gravity.TOP | Gravity.RIGHT);
            }
            else if (this.position == 3) {
                textView.setGravity(Gravity.BOTTOM | Gravity.LEFT);
            }
            else if (this.position == 4) {
                textView.setGravity(Gravity.BOTTOM | Gravity.RIGHT);
            }
            if (this.container != null) {
                this.container.addView(textView);
            }
            // Color and text are filled only after the view is in the container, because the
            // update methods look it up there by tag.
            this.updateTextColor();
            this.updateNowPlaying();
            this.updateText();
        }
    }
}
