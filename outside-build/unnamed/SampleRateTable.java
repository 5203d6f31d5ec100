/*
 * Extends an audio track configuration with a fixed four-entry sample rate table, two flags and a
 * frame counter.
 */
package unnamed;

public final class SampleRateTable extends AudioTrackConfig {
    public static final int[] SAMPLE_RATES = {5512, 11025, 22050, 44100};
    public boolean enabled;
    public boolean finished;
    public int frameCount;

    public SampleRateTable(Object obj) {
        super(obj);
    }
}
