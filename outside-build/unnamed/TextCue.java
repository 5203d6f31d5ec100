/*
 * Builds a Cue from styled text and placement values and keeps an index beside it; a shared
 * VariantFactory constant is created once when the class loads.
 */
package unnamed;

import android.text.Layout;
import android.text.SpannableStringBuilder;

public final class TextCue {
   public static final VariantFactory DEFAULT_FACTORY;
   public final Cue cue;
   public final int index;

   static {
      VariantFactory factory = new VariantFactory((byte)3);
      DEFAULT_FACTORY = factory;
   }

   public TextCue(SpannableStringBuilder text, Layout.Alignment alignment, float line, int lineAnchor, float position, int positionAnchor, boolean hasWindowColor, int windowColor, int index) {
      int color;
      // The window color is used only when hasWindowColor is true; otherwise the fixed constant
      // below is passed to the Cue.
      if (hasWindowColor) {
         color = windowColor;
      } else {
         color = -16777216;
      }

      this.cue = new Cue(text, alignment, null, null, line, 0, lineAnchor, position, positionAnchor, Integer.MIN_VALUE, -3.4028235E38F, -3.4028235E38F, -3.4028235E38F, hasWindowColor, color, Integer.MIN_VALUE, 0.0F, 0);
      this.index = index;
   }
}
