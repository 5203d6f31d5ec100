package unnamed;

import android.widget.FrameLayout;

/**
 * Slides a view into place over 500 ms. Kind 0 starts one full height above or one width to the
 * left; any other kind starts below or to the right. It needs a laid-out view, because a size of 0
 * gives no movement.
 */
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
      byte kind = this.kind;
      FrameLayout view = this.view;
      SlideConfig state = this.state;
      switch (kind) {
         case 0:
            if (!state.horizontal) {
               view.setTranslationY(view.getHeight() * -1.0F);
               // The view is made visible only after it has been moved off its final spot, so it
               // never appears there before sliding.
               view.setVisibility(0);
               view.animate().translationY(0.0F).setDuration(500L);
            } else {
               view.setTranslationX(view.getWidth() * -1.0F);
               view.setVisibility(0);
               view.animate().translationX(0.0F).setDuration(500L);
            }
            break;
         default:
            if (!state.horizontal) {
               view.setTranslationY((float)view.getHeight());
               view.setVisibility(0);
               view.animate().translationY(0.0F).setDuration(500L);
            } else {
               view.setTranslationX((float)view.getWidth());
               view.setVisibility(0);
               view.animate().translationX(0.0F).setDuration(500L);
            }
      }
   }
}
