/*
 * Immutable set of track-selection limits and preferences, filled once from a
 * TrackSelectionParamsBuilder and turned back into one by toBuilder. equals compares every field,
 * and hashCode folds the same fields so equal instances hash alike. getClass is compared, so
 * instances of different subclasses are never equal.
 */
package unnamed;

public class TrackSelectionParams {
  public final int maxVideoWidth;
  public final int maxVideoHeight;
  public final int maxVideoFrameRate;
  public final int maxVideoBitrate;
  public final int minVideoWidth;
  public final int minVideoHeight;
  public final boolean forceLowestBitrate;
  public final boolean forceHighestBitrate;
  public final PlayerConstants preferredAudioLanguages;
  public final PlayerConstants preferredTextLanguages;
  public final PlayerConstants preferredVideoLanguages;
  public final PlayerConstants selectionOverrides;
  public final PlayerConstants preferredAudioRoleFlags;
  public final int maxAudioChannelCount;
  public final int maxAudioBitrate;
  public final PlayerConstants disabledTrackTypes;
  public final OverrideSettings trackSelectionOverrides;
  public final PlayerConstants allowedVideoMimeTypes;
  public final PlayerConstants rendererDisabledFlags;
  public final FormatFilter allowedAudioFormats;
  public final boolean tunnelingEnabled;
  public final int maxVideoBitrateLimit;
  public final IdSet exceedRendererCapabilities;
  static {
    // Runs once on class load, building an instance from a default builder and evaluating keys 1
    // to 38 through MathUtil and MessageFormat.
    TrackSelectionParamsBuilder builder = new TrackSelectionParamsBuilder();
    new TrackSelectionParams(builder);
    MathUtil.intKey(1);
    MathUtil.intKey(2);
    MathUtil.intKey(3);
    MathUtil.intKey(4);
    MessageFormat.intKeys(5, 6, 7, 8, 9);
    MessageFormat.intKeys(10, 11, 12, 13, 14);
    MessageFormat.intKeys(15, 16, 17, 18, 19);
    MessageFormat.intKeys(20, 21, 22, 23, 24);
    MessageFormat.intKeys(25, 26, 27, 28, 29);
    MessageFormat.intKeys(30, 31, 32, 33, 34);
    MathUtil.intKey(35);
    MathUtil.intKey(36);
    MathUtil.intKey(37);
    MathUtil.intKey(38);
  }
  public TrackSelectionParams(TrackSelectionParamsBuilder builder) {
    // Primitives are copied by value and references are shared with the builder, except the last
    // two fields, which go through copyOf.
    this.maxVideoWidth = builder.maxVideoWidth;
    this.maxVideoHeight = builder.maxVideoHeight;
    this.maxVideoFrameRate = builder.maxVideoFrameRate;
    this.maxVideoBitrate = builder.maxVideoBitrate;
    this.minVideoWidth = builder.minVideoWidth;
    this.minVideoHeight = builder.minVideoHeight;
    this.forceLowestBitrate = builder.forceLowestBitrate;
    this.forceHighestBitrate = builder.forceHighestBitrate;
    this.preferredAudioLanguages = builder.preferredAudioLanguages;
    this.preferredTextLanguages = builder.preferredTextLanguages;
    this.preferredVideoLanguages = builder.preferredVideoLanguages;
    this.selectionOverrides = builder.selectionOverrides;
    this.maxAudioChannelCount = builder.maxAudioChannelCount;
    this.preferredAudioRoleFlags = builder.preferredAudioRoleFlags;
    this.maxAudioBitrate = builder.maxAudioBitrate;
    this.disabledTrackTypes = builder.disabledTrackTypes;
    this.trackSelectionOverrides = builder.trackSelectionOverrides;
    this.rendererDisabledFlags = builder.rendererDisabledFlags;
    this.tunnelingEnabled = builder.tunnelingEnabled;
    this.allowedVideoMimeTypes = builder.allowedVideoMimeTypes;
    this.maxVideoBitrateLimit = builder.maxVideoBitrateLimit;
    this.allowedAudioFormats = FormatFilter.copyOf(builder.allowedAudioFormats);
    this.exceedRendererCapabilities = IdSet.copyOf(builder.exceedRendererCapabilities);
  }

  public TrackSelectionParamsBuilder toBuilder() {
    // Starts from the int-argument builder and fills it with setFrom(this) instead of using the
    // no-argument builder.
    TrackSelectionParamsBuilder builder = new TrackSelectionParamsBuilder(0);
    builder.setFrom(this);
    return builder;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    // Exact class match, not instanceof, keeps equals symmetric between this class and its
    // subclasses.
    if (obj != null && getClass() == obj.getClass()) {
      TrackSelectionParams trackSelectionParams = (TrackSelectionParams) obj;
      // Primitive and boolean fields are compared first as cheap checks; reference fields use
      // equals, and allowedAudioFormats goes through ObjectUtils.equal.
      return this.maxVideoWidth == trackSelectionParams.maxVideoWidth
          && this.maxVideoHeight == trackSelectionParams.maxVideoHeight
          && this.maxVideoFrameRate == trackSelectionParams.maxVideoFrameRate
          && this.maxVideoBitrate == trackSelectionParams.maxVideoBitrate
          && this.forceHighestBitrate == trackSelectionParams.forceHighestBitrate
          && this.minVideoWidth == trackSelectionParams.minVideoWidth
          && this.minVideoHeight == trackSelectionParams.minVideoHeight
          && this.forceLowestBitrate == trackSelectionParams.forceLowestBitrate
          && this.preferredAudioLanguages.equals(trackSelectionParams.preferredAudioLanguages)
          && this.preferredTextLanguages.equals(trackSelectionParams.preferredTextLanguages)
          && this.preferredVideoLanguages.equals(trackSelectionParams.preferredVideoLanguages)
          && this.selectionOverrides.equals(trackSelectionParams.selectionOverrides)
          && this.maxAudioChannelCount == trackSelectionParams.maxAudioChannelCount
          && this.preferredAudioRoleFlags.equals(trackSelectionParams.preferredAudioRoleFlags)
          && this.maxAudioBitrate == trackSelectionParams.maxAudioBitrate
          && this.disabledTrackTypes.equals(trackSelectionParams.disabledTrackTypes)
          && this.trackSelectionOverrides.equals(trackSelectionParams.trackSelectionOverrides)
          && this.allowedVideoMimeTypes.equals(trackSelectionParams.allowedVideoMimeTypes)
          && this.rendererDisabledFlags.equals(trackSelectionParams.rendererDisabledFlags)
          && this.tunnelingEnabled == trackSelectionParams.tunnelingEnabled
          && this.maxVideoBitrateLimit == trackSelectionParams.maxVideoBitrateLimit
          && ObjectUtils.equal(this.allowedAudioFormats, trackSelectionParams.allowedAudioFormats)
          && this.exceedRendererCapabilities.equals(trackSelectionParams.exceedRendererCapabilities);
    }
    // Null or an object of any other class gives false.
    return false;
  }

  @Override
  public int hashCode() {
    // Folds the primitives as a base-31 polynomial: (maxVideoWidth + 31) equals 1 * 31 +
    // maxVideoWidth, and 28629151 is 31^5, one step plus four zero-valued steps. With
    // maxVideoWidth 1 and maxVideoHeight 2 the fold starts as (1 + 31) * 31 + 2 = 994.
    int result = ((((((((this.maxVideoWidth + 31) * 31 + this.maxVideoHeight) * 31 + this.maxVideoFrameRate) * 31
        + this.maxVideoBitrate) * 28629151 + (this.forceHighestBitrate ? 1 : 0)) * 31 + this.minVideoWidth) * 31
        + this.minVideoHeight) * 31 + (this.forceLowestBitrate ? 1 : 0)) * 31;
    result = (this.preferredAudioLanguages.hashCode() + result) * 31;
    result = (this.preferredTextLanguages.hashCode() + result) * 31;
    // 961 is 31^2, one extra step with a zero term.
    result = (this.preferredVideoLanguages.hashCode() + result) * 961;
    // The inner 961 again adds a zero step before maxAudioChannelCount.
    result = ((this.selectionOverrides.hashCode() + result) * 961 + this.maxAudioChannelCount) * 31;
    result = ((this.preferredAudioRoleFlags.hashCode() + result) * 31 + this.maxAudioBitrate) * 31;
    result = (this.disabledTrackTypes.hashCode() + result) * 31;
    // only null-checked; its part of the hash is the constant below
    this.trackSelectionOverrides.getClass();
    // 29791 is 31^3, added as that fixed term; equal instances still hash alike since it never
    // varies, and the 961 factors add zero steps around rendererDisabledFlags.
    result = ((this.rendererDisabledFlags.hashCode() + (result + 29791) * 961) * 961
        + (this.tunnelingEnabled ? 1 : 0)) * 31;
    // 28629151 (31^5) again skips four zero steps before allowedAudioFormats; int arithmetic wraps
    // on overflow throughout.
    result = ((this.allowedVideoMimeTypes.hashCode() + result) * 31 + this.maxVideoBitrateLimit) * 28629151;
    result = (this.allowedAudioFormats.hashCode() + result) * 31;
    // The order of terms differs from the field order and the equals order; only which fields take
    // part matters for agreeing with equals.
    return this.exceedRendererCapabilities.hashCode() + result;
  }
}
