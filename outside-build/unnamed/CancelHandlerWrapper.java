/*
 * Builds a readable toString() for one cancel-related object held with a kind byte; the kind
 * decides how target is cast and labelled, so the two must match when the wrapper is constructed.
 */
package unnamed;

import java.util.concurrent.ScheduledFuture;

public final class CancelHandlerWrapper implements CancelHandler {
   // 0: scheduled future, 1: user-supplied handler, otherwise a disposable handle
   public final byte kind;
   public final Object target;

   public CancelHandlerWrapper(Object target, byte kind) {
      this.kind = kind;
      this.target = target;
   }

   @Override
   public final String toString() {
      Object handler = this.target;
      switch (this.kind) {
         case 0:
            StringBuilder futureText = new StringBuilder("CancelFutureOnCancel[");
            // The cast throws ClassCastException if target is not a ScheduledFuture when kind is
            // 0.
            futureText.append((ScheduledFuture)handler);
            futureText.append("]");
            return futureText.toString();
         case 1:
            StringBuilder userText = new StringBuilder("CancelHandler.UserSupplied[");
            userText.append(((UserCancelHandler)handler).getClass().getSimpleName());
            userText.append("@");
            // The address printed is this wrapper's, while the name printed is the user handler's
            // class.
            userText.append(DebugStrings.hexAddress(this));
            userText.append("]");
            return userText.toString();
         default:
            StringBuilder disposeText = new StringBuilder("DisposeOnCancel[");
            disposeText.append((DisposableHandle)handler);
            disposeText.append("]");
            return disposeText.toString();
      }
   }
}
