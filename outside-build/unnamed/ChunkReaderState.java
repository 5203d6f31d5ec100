/*
 * Holds reading state for one stream: a header buffer built from CheckUtils.SYNC_BYTES, a
 * four-byte scratch buffer, and flags for written format and keyframe.
 */
package unnamed;

public final class ChunkReaderState extends AudioTrackConfig {
   public int fieldLength;
   public final ParsableBytes headerBuffer;
   public final ParsableBytes scratchBuffer;
   public int frameKind;
   public boolean formatWritten;
   public boolean keyframeWritten;

   public ChunkReaderState(TrackSink output) {
      super(output);
      this.headerBuffer = new ParsableBytes(CheckUtils.SYNC_BYTES);
      this.scratchBuffer = new ParsableBytes(4);
   }
}
