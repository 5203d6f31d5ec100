/*
 * Slides a FrameLayout into place when run. The view is moved one full height or width away from
 * its rest position, made visible, then animated back to zero over 500 ms. state.horizontal picks
 * the axis and kind picks the side.
 */
package unnamed;

import android.view.View;
import android.widget.FrameLayout;

public final class SlideInRunnable implements Runnable {
   public final byte kind;
   public final SlideConfig state;
   public final FrameLayout view;

   public SlideInRunnable(SlideConfig state, FrameLayout view, byte kind) {
      this.kind = kind;
      this.state = state;
      this.view = view;
   }

   @Override
   public final void run() {
      switch (this.kind) {
         // Kind 0 starts at the negative offset, above or to the left; every other kind starts at
         // the positive offset, below or to the right. The translation is set before the view is
         // shown, so the view first appears at the offset.
         case 0:
            if (!this.state.horizontal) {
               this.view.setTranslationY(this.view.getHeight() * -1.0F);
               this.view.setVisibility(View.VISIBLE);
               this.view.animate().translationY(0.0F).setDuration(500L);
            } else {
               this.view.setTranslationX(this.view.getWidth() * -1.0F);
               this.view.setVisibility(View.VISIBLE);
               this.view.animate().translationX(0.0F).setDuration(500L);
            }
            break;
         default:
            if (!this.state.horizontal) {
               this.view.setTranslationY(this.view.getHeight());
               this.view.setVisibility(View.VISIBLE);
               this.view.animate().translationY(0.0F).setDuration(500L);
            } else {
               this.view.setTranslationX(this.view.getWidth());
               this.view.setVisibility(View.VISIBLE);
               this.view.animate().translationX(0.0F).setDuration(500L);
            }
      }
   }
}
