/*
 * Delivers a FrameSize to an event object in one of two ways, chosen by the constructor that ran.
 * The one-argument form forwards the size to a SizeListener. The two-argument form patches the
 * pending format of a PlaybackStatsTracker.
 */
package unnamed;

public final class MetadataUpdateListener implements EventConsumer {
   public final byte kind;
   public final FrameSize update;

   public MetadataUpdateListener(FrameSize update) {
      this.kind = 1;
      this.update = update;
   }

   public MetadataUpdateListener(Token token, FrameSize update) {
      this.kind = 0;
      this.update = update;
   }

   @Override
   public final void accept(Object event) {
      byte kind = this.kind;
      FrameSize update = this.update;
      // Kind 0 fills in width and height only when a pending format exists and its height is -1;
      // otherwise the tracker is left unchanged. The entry is rebuilt with the same source and
      // label.
      switch (kind) {
         case 0:
            PlaybackStatsTracker tracker = (PlaybackStatsTracker)event;
            FormatEntry pending = tracker.pendingFormat;
            if (pending != null) {
               TrackFormat format = (TrackFormat)pending.format;
               if (format.height == -1) {
                  TrackFormatBuilder builder = format.buildUpon();
                  builder.width = update.width;
                  builder.height = update.height;
                  TrackFormat sizedFormat = new TrackFormat(builder);
                  tracker.pendingFormat = new FormatEntry(sizedFormat, pending.source, (String)pending.label, (byte)2);
               }
            }

            int width = update.width;
            break;
         default:
            ((SizeListener)event).onSizeChanged(update);
      }

   }
}
