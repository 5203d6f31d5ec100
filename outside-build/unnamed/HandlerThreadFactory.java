/*
 * Creates a new HandlerThread on each get call, naming it with a prefix chosen by kind followed by
 * id through TextUtil.withPrefix.
 */
package unnamed;

import android.os.HandlerThread;

public final class HandlerThreadFactory implements ObjectSupplier {
   public final byte kind;
   public final int id;

   public HandlerThreadFactory(int id, byte kind) {
      this.kind = kind;
      this.id = id;
   }

   @Override
   public final Object get() {
      byte kind = this.kind;
      int id = this.id;
      Object thread;
      // Kind 0 uses the async adapter prefix and every other kind uses the queueing thread prefix.
      // The thread is returned without being started.
      switch (kind) {
         case 0:
            thread = new HandlerThread(TextUtil.withPrefix(id, "ExoPlayer:MediaCodecAsyncAdapter:"));
            break;
         default:
            thread = new HandlerThread(TextUtil.withPrefix(id, "ExoPlayer:MediaCodecQueueingThread:"));
      }

      return thread;
   }
}
