/*
 * Maps a small index to one measurement setting and returns that setting's current value from
 * supply(). The static block builds nineteen shared instances, indices 0 to 18, one per public
 * constant, and the receiver constructor yields index 19. supply() switches on the index: most
 * branches ask a flag factory for a typed flag by name and default and read it, the two test-flag
 * branches use a second factory, and three branches read a ready flag from a holder's supplier.
 * Several long flags are narrowed to int before return, so callers receive Integer, Long, String
 * or Boolean depending on the index.
 */
package unnamed;

import com.google.android.gms.measurement.AppMeasurementReceiver;

import java.util.List;

public final class MeasurementFlag implements ValueSupplier, ValueProvider {
   public static final MeasurementFlag URL_SCHEME;
   public static final MeasurementFlag REALTIME_UPLOAD_INTERVAL;
   public static final MeasurementFlag STALE_DATA_DELETION_INTERVAL;
   public static final MeasurementFlag RETRY_TIME;
   public static final MeasurementFlag MAX_CURRENCY_TRACKED;
   public static final MeasurementFlag TEST_BOOLEAN_FLAG;
   public static final MeasurementFlag TEST_CACHED_LONG_FLAG;
   public static final MeasurementFlag MAX_ITEM_SCOPED_CUSTOM_PARAMETERS;
   public static final MeasurementFlag APP_INSTANCE_ID_TTL;
   public static final MeasurementFlag MAX_DAILY_DCU_REALTIME_EVENTS;
   public static final MeasurementFlag ENGAGEMENT_INTERVAL;
   public static final MeasurementFlag QUERY_PARAMETERS_TO_REMOVE;
   public static final MeasurementFlag MIN_TIME_AFTER_BOOT_SECONDS;
   public static final MeasurementFlag NOTIFY_APP_DELAY_MILLIS;
   public static final MeasurementFlag MAX_EVENTS_PER_BUNDLE;
   public static final MeasurementFlag BOOLEAN_FEATURE;
   public static final MeasurementFlag LONG_FEATURE;
   public static final MeasurementFlag MAX_EVENTS_PER_DAY;
   public static final MeasurementFlag EXTRA_BOOLEAN_FEATURE;
   /**
    * Selects the branch in supply(); values 0 to 17 each have their own case, and any other value,
    * such as 18 or 19, takes the default branch.
    */
   public final byte index;

   static {
      // Each constant's index equals its position in this block, from 0 for URL_SCHEME to 18 for
      // EXTRA_BOOLEAN_FEATURE; changing an index moves the constant to another supply() branch.
      MeasurementFlag urlScheme = new MeasurementFlag((byte)0);
      URL_SCHEME = urlScheme;
      MeasurementFlag realtimeUploadInterval = new MeasurementFlag((byte)1);
      REALTIME_UPLOAD_INTERVAL = realtimeUploadInterval;
      MeasurementFlag staleDataDeletionInterval = new MeasurementFlag((byte)2);
      STALE_DATA_DELETION_INTERVAL = staleDataDeletionInterval;
      MeasurementFlag retryTime = new MeasurementFlag((byte)3);
      RETRY_TIME = retryTime;
      MeasurementFlag maxCurrencyTracked = new MeasurementFlag((byte)4);
      MAX_CURRENCY_TRACKED = maxCurrencyTracked;
      MeasurementFlag testBooleanFlag = new MeasurementFlag((byte)5);
      TEST_BOOLEAN_FLAG = testBooleanFlag;
      MeasurementFlag testCachedLongFlag = new MeasurementFlag((byte)6);
      TEST_CACHED_LONG_FLAG = testCachedLongFlag;
      MeasurementFlag maxItemScopedCustomParameters = new MeasurementFlag((byte)7);
      MAX_ITEM_SCOPED_CUSTOM_PARAMETERS = maxItemScopedCustomParameters;
      MeasurementFlag appInstanceIdTtl = new MeasurementFlag((byte)8);
      APP_INSTANCE_ID_TTL = appInstanceIdTtl;
      MeasurementFlag maxDailyDcuRealtimeEvents = new MeasurementFlag((byte)9);
      MAX_DAILY_DCU_REALTIME_EVENTS = maxDailyDcuRealtimeEvents;
      MeasurementFlag engagementInterval = new MeasurementFlag((byte)10);
      ENGAGEMENT_INTERVAL = engagementInterval;
      MeasurementFlag queryParametersToRemove = new MeasurementFlag((byte)11);
      QUERY_PARAMETERS_TO_REMOVE = queryParametersToRemove;
      MeasurementFlag minTimeAfterBootSeconds = new MeasurementFlag((byte)12);
      MIN_TIME_AFTER_BOOT_SECONDS = minTimeAfterBootSeconds;
      MeasurementFlag notifyAppDelayMillis = new MeasurementFlag((byte)13);
      NOTIFY_APP_DELAY_MILLIS = notifyAppDelayMillis;
      MeasurementFlag maxEventsPerBundle = new MeasurementFlag((byte)14);
      MAX_EVENTS_PER_BUNDLE = maxEventsPerBundle;
      MeasurementFlag booleanFeature = new MeasurementFlag((byte)15);
      BOOLEAN_FEATURE = booleanFeature;
      MeasurementFlag longFeature = new MeasurementFlag((byte)16);
      LONG_FEATURE = longFeature;
      MeasurementFlag maxEventsPerDay = new MeasurementFlag((byte)17);
      MAX_EVENTS_PER_DAY = maxEventsPerDay;
      MeasurementFlag extraBooleanFeature = new MeasurementFlag((byte)18);
      EXTRA_BOOLEAN_FEATURE = extraBooleanFeature;
   }

   public MeasurementFlag(byte index) {
      this.index = index;
   }

   /**
    * The receiver argument is not read; the fixed index 19 matches no explicit case, so supply()
    * returns the same flag value as EXTRA_BOOLEAN_FEATURE.
    */
   public MeasurementFlag(AppMeasurementReceiver receiver) {
      this.index = (byte)19;
   }

   @Override
   public Object supply() {
      // In each branch that uses a factory, the matching holder's get() is called first and its
      // result discarded; the flag is then created by name with the default given and read at
      // once.
      switch (this.index) {
         case 0:
            List registry = FlagRegistry.flags;
            ConfigFlagsHolder.INSTANCE.get();
            return (String) FlagFactory.factory.createString(8, "measurement.config.url_scheme", "https").get();
         case 1:
            registry = FlagRegistry.flags;
            ConfigFlagsHolder.INSTANCE.get();
            // Cases 1, 2, 3, 6, 8 and 10 keep the Long, so these indices return Long rather than
            // Integer.
            return (Long) FlagFactory.factory.createLong(32, 10000L, "measurement.upload.realtime_upload_interval").get();
         case 2:
            registry = FlagRegistry.flags;
            ConfigFlagsHolder.INSTANCE.get();
            return (Long) FlagFactory.factory.createLong(58, 86400000L, "measurement.upload.stale_data_deletion_interval").get();
         case 3:
            registry = FlagRegistry.flags;
            ConfigFlagsHolder.INSTANCE.get();
            // The default is 30 * 60 * 1000 = 1,800,000.
            return (Long) FlagFactory.factory.createLong(82, 30 * 60 * 1000l, "measurement.upload.retry_time").get();
         case 4:
            registry = FlagRegistry.flags;
            ConfigFlagsHolder.INSTANCE.get();
            // The Long is narrowed to int, so this branch returns an Integer; the default 4 stays
            // 4, while a stored value outside the int range would wrap.
            return (int)((Long) FlagFactory.factory.createLong(17, 4L, "measurement.lifetimevalue.max_currency_tracked").get()).longValue();
         case 5:
            registry = FlagRegistry.flags;
            DoubleFlagsHolder.INSTANCE.get();
            // Cases 5 and 6 read the test flags through the DoubleFlags factory instead of
            // FlagFactory.
            return (Boolean) DoubleFlags.factory.createBoolean(0, "measurement.test.boolean_flag", false).get();
         case 6:
            registry = FlagRegistry.flags;
            DoubleFlagsHolder.INSTANCE.get();
            return (Long) DoubleFlags.factory.createLong(1, -1L, "measurement.test.cached_long_flag").get();
         case 7:
            registry = FlagRegistry.flags;
            ConfigFlagsHolder.INSTANCE.get();
            return (int)((Long) FlagFactory.factory.createLong(23, 27L, "measurement.upload.max_item_scoped_custom_parameters").get()).longValue();
         case 8:
            registry = FlagRegistry.flags;
            ConfigFlagsHolder.INSTANCE.get();
            // The default is 2 * 60 * 60 * 1000 = 7,200,000.
            return (Long) FlagFactory.factory.createLong(67, 2 * 60 * 60 * 1000l, "measurement.redaction.app_instance_id.ttl").get();
         case 9:
            registry = FlagRegistry.flags;
            ConfigFlagsHolder.INSTANCE.get();
            return (int)((Long) FlagFactory.factory.createLong(18, 1L, "measurement.dma_consent.max_daily_dcu_realtime_events").get()).longValue();
         case 10:
            registry = FlagRegistry.flags;
            ConfigFlagsHolder.INSTANCE.get();
            return (Long) FlagFactory.factory.createLong(13, 3600000L, "measurement.session.engagement_interval").get();
         case 11:
            registry = FlagRegistry.flags;
            ConfigFlagsHolder.INSTANCE.get();
            return (String) FlagFactory.factory.createString(64, "measurement.rb.attribution.query_parameters_to_remove", "").get();
         case 12:
            registry = FlagRegistry.flags;
            ConfigFlagsHolder.INSTANCE.get();
            return (int)((Long) FlagFactory.factory.createLong(60, 90L, "measurement.rb.attribution.client.min_time_after_boot_seconds").get()).longValue();
         case 13:
            registry = FlagRegistry.flags;
            ConfigFlagsHolder.INSTANCE.get();
            return (int)((Long) FlagFactory.factory.createLong(29, 3000L, "measurement.rb.attribution.notify_app_delay_millis").get()).longValue();
         case 14:
            registry = FlagRegistry.flags;
            ConfigFlagsHolder.INSTANCE.get();
            return (int)((Long) FlagFactory.factory.createLong(75, 1000L, "measurement.upload.max_events_per_bundle").get()).longValue();
         case 15:
            registry = FlagRegistry.flags;
            // The value comes from the static BooleanFlags.flag, not from the cast instance; a
            // supplier instance of another type throws ClassCastException at the cast.
            BooleanFlags booleanFlags = (BooleanFlags) BooleanFlagHolder.INSTANCE.supplier.instance;
            return (Boolean) BooleanFlags.flag.get();
         case 16:
            registry = FlagRegistry.flags;
            LongFlags longFlags = (LongFlags) LongFlagHolder.INSTANCE.supplier.instance;
            // As in the other int branches, the long value is narrowed with a plain cast, so only
            // its low 32 bits survive.
            return (int)(((Long) LongFlags.flag.get()).longValue());
         case 17:
            registry = FlagRegistry.flags;
            ConfigFlagsHolder.INSTANCE.get();
            // The default 100000 fits in an int and comes back unchanged as Integer 100000.
            return (int)((Long) FlagFactory.factory.createLong(76, 100000L, "measurement.upload.max_events_per_day").get()).longValue();
         default:
            // Reached for index 18 and for the receiver-built index 19; the flag value is unboxed
            // and reboxed, so a null value would throw NullPointerException.
            ExtraBooleanFlags extraFlags = (ExtraBooleanFlags) ExtraBooleanFlagHolder.INSTANCE.supplier.instance;
            boolean enabled = (Boolean) ExtraBooleanFlags.flag.get();
            return new Boolean(enabled);
      }
   }
}
