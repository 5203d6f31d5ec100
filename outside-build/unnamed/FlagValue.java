/*
 * Exposes each configuration flag as a shared constant whose byte kind picks, in get(), which
 * typed flag to read and which default it carries. Most kinds first read FlagRegistry.flags and
 * call the MeasurementFlags or TestFlags instance. They then build a flag through
 * MeasurementFlagDefinitions.factory and return its current value. The double test flag is instead
 * created once and kept in a shared atomic cache slot. The same class also acts as an event logger
 * that discards events, and as a module resolver that compares a remote and a local version and
 * records which one wins.
 */
package unnamed;

import android.content.Context;

import java.util.List;
import java.util.concurrent.atomic.AtomicReferenceArray;

public final class FlagValue implements ValueSupplier, EventLogger, ModuleLoader, FlagProvider {
   /**
    * Each constant holds a distinct kind, and 15 is not used, so the constants carry 0 to 14 and
    * 16 to 18.
    */
   public static final FlagValue uploadWindowInterval = new FlagValue((byte) 0);
   public static final FlagValue uploadMinimumDelay = new FlagValue((byte) 1);
   public static final FlagValue initialUploadDelay = new FlagValue((byte) 2);
   public static final FlagValue maxQueueTime = new FlagValue((byte) 3);
   public static final FlagValue idleDisconnectMillis = new FlagValue((byte) 4);
   public static final FlagValue maxBundles = new FlagValue((byte) 5);
   public static final FlagValue doubleTestFlag = new FlagValue((byte) 6);
   public static final FlagValue maxBundlesPerIteration = new FlagValue((byte) 7);
   public static final FlagValue minAdServicesVersion = new FlagValue((byte) 8);
   public static final FlagValue attributionUriAuthority = new FlagValue((byte) 9);
   public static final FlagValue attributionUserProperties = new FlagValue((byte) 10);
   public static final FlagValue attributionMaxQueueTime = new FlagValue((byte) 11);
   public static final FlagValue bundleForBackgroundedApps = new FlagValue((byte) 12);
   public static final FlagValue timedFlag = new FlagValue((byte) 13);
   public static final FlagValue featureToggleA = new FlagValue((byte) 14);
   public static final FlagValue featureToggleB = new FlagValue((byte) 16);
   public static final FlagValue featureToggleC = new FlagValue((byte) 17);
   public static final FlagValue featureToggleD = new FlagValue((byte) 18);
   /**
    * Set at construction and never changed; get() branches on it, and any value without its own
    * case falls to the default branch.
    */
   public final byte kind;

   public FlagValue(byte kind) {
      this.kind = kind;
   }

   @Override
   public Object get() {
      // The boxed result's type depends on the kind (Long, Integer, Double, String or Boolean), so
      // callers must cast to the type that matches the constant they use.
      switch(this.kind) {
         case 0: {
            // Reading FlagRegistry.flags and calling the instance's get() before the factory call
            // loads those classes first; both results are discarded.
            List flags = FlagRegistry.flags;
            MeasurementFlags.instance.get();
            // The factory receives a small integer, the default value and the key, and the built
            // flag's get() supplies the result, cast to Long.
            return (Long) MeasurementFlagDefinitions.factory.createLong(84, 3600000L, "measurement.upload.window_interval").get();
         }
         case 1: {
            List flags = FlagRegistry.flags;
            MeasurementFlags.instance.get();
            return (Long) MeasurementFlagDefinitions.factory.createLong(27, 500L, "measurement.upload.minimum_delay").get();
         }
         case 2: {
            List flags = FlagRegistry.flags;
            MeasurementFlags.instance.get();
            return (Long) MeasurementFlagDefinitions.factory.createLong(69, 15000L, "measurement.upload.initial_upload_delay_time").get();
         }
         case 3: {
            List flags = FlagRegistry.flags;
            MeasurementFlags.instance.get();
            return (Long) MeasurementFlagDefinitions.factory.createLong(78, 518400000L, "measurement.upload.max_queue_time").get();
         }
         case 4: {
            List flags = FlagRegistry.flags;
            MeasurementFlags.instance.get();
            // The key names milliseconds, so the default of 5000 is five seconds.
            return (Long) MeasurementFlagDefinitions.factory.createLong(35, 5000L, "measurement.service_client.idle_disconnect_millis").get();
         }
         case 5: {
            List flags = FlagRegistry.flags;
            MeasurementFlags.instance.get();
            // The flag is read as a Long and narrowed with an int cast, so a value beyond the int
            // range would wrap; the default of 100 fits.
            return (int) ((Long) MeasurementFlagDefinitions.factory.createLong(72, 100L, "measurement.upload.max_bundles").get()).longValue();
         }
         case 6: {
            List flags = FlagRegistry.flags;
            TestFlags.instance.get();
            // Unlike the other kinds, this flag is built only once and kept in slot 2 of the
            // shared cache array, so later calls reuse the same DoubleFlag.
            FlagCacheState cache = DoubleFlags.cache;
            AtomicReferenceArray cachedValues = (AtomicReferenceArray) cache.values;
            CachedFlag flag = (CachedFlag) cachedValues.get(2);
            if (flag == null) {
               FlagContext context = (FlagContext) ((FlagSource) cache.source).context;
               // The new flag takes the context from the cache's source, and it is published only
               // if the slot is still empty.
               flag = new DoubleFlag("measurement.test.double_flag", context);

               // Publish the new flag unless another thread cached one first
               do {
                  // On success this thread's flag becomes the cached one and is read at once.
                  if (cachedValues.compareAndSet(2, null, flag)) {
                     return (Double) flag.get();
                  }
               } while (cachedValues.get(2) == null);
               // Another thread filled the slot first, so its flag is read and this thread's copy
               // is dropped, which keeps one instance in the slot.
               flag = (CachedFlag) cachedValues.get(2);
            }

            return (Double) flag.get();
         }
         case 7: {
            List flags = FlagRegistry.flags;
            MeasurementFlags.instance.get();
            return (int) ((Long) MeasurementFlagDefinitions.factory.createLong(3, 100L, "measurement.max_bundles_per_iteration").get()).longValue();
         }
         case 8: {
            List flags = FlagRegistry.flags;
            MeasurementFlags.instance.get();
            return (int) ((Long) MeasurementFlagDefinitions.factory.createLong(25, 7L, "measurement.rb.attribution.client.min_ad_services_version")
                  .get()).longValue();
         }
         case 9: {
            List flags = FlagRegistry.flags;
            MeasurementFlags.instance.get();
            return (String) MeasurementFlagDefinitions.factory.createString(61, "measurement.rb.attribution.uri_authority", "google-analytics.com")
                  .get();
         }
         case 10: {
            List flags = FlagRegistry.flags;
            MeasurementFlags.instance.get();
            return (String) MeasurementFlagDefinitions.factory.createString(85, "measurement.rb.attribution.user_properties", "_npa,npa|_fot,fot").get();
         }
         case 11: {
            List flags = FlagRegistry.flags;
            MeasurementFlags.instance.get();
            return (Long) MeasurementFlagDefinitions.factory.createLong(62, 864000000L, "measurement.rb.attribution.max_queue_time").get();
         }
         case 12: {
            List flags = FlagRegistry.flags;
            MeasurementFlags.instance.get();
            return (Boolean) MeasurementFlagDefinitions.factory.createBoolean(2, "measurement.config.bundle_for_all_apps_on_backgrounded", true).get();
         }
         case 13: {
            List flags = FlagRegistry.flags;
            MeasurementFlags.instance.get();
            // Unlike the other keys, this one is numeric rather than a dotted name.
            return (Long) MeasurementFlagDefinitions.factory.createLong(11, 3600000L, "45769094").get();
         }
         case 14: {
            List flags = FlagRegistry.flags;
            // The holder is read only to access the supplier; the returned value comes from the
            // static BooleanFlagHolder.flag field.
            BooleanFlagHolder holder = (BooleanFlagHolder) FlagsHolderOne.instance.supplier.value;
            return (Boolean) BooleanFlagHolder.flag.get();
         }
         case 16: {
            List flags = FlagRegistry.flags;
            BooleanFlagHolderTwo holder = (BooleanFlagHolderTwo) FlagsHolderTwo.instance.supplier.value;
            return (Boolean) BooleanFlagHolderTwo.flag.get();
         }
         case 17: {
            BooleanFlagHolderThree holder = (BooleanFlagHolderThree) FlagsHolderThree.instance.supplier.value;
            boolean booleanValue = (Boolean) BooleanFlagHolderThree.flag.get();
            // The unboxed result is boxed again into a new Boolean, which gives the same value as
            // cases 14 and 16.
            return new Boolean(booleanValue);
         }
         default: {
            // Reached by featureToggleD (kind 18) and by any kind that has no case of its own.
            BooleanFlagHolderFour holder = (BooleanFlagHolderFour) FlagsHolderFour.instance.supplier.value;
            boolean booleanValue = (Boolean) BooleanFlagHolderFour.flag.get();
            return new Boolean(booleanValue);
         }
      }
   }

   @Override
   public void logEvent(String str, String str1) {
   }

   @Override
   public ModuleLoadResult resolveModule(Context context, String str, ModuleVersionResolver moduleVersionResolver) {
      ModuleLoadResult loadResult = new ModuleLoadResult();
      // The remote version is fetched first because it decides which flag the local lookup
      // receives.
      int remoteVersion = moduleVersionResolver.getRemoteVersion(context, str);
      int localVersion;
      loadResult.remoteVersion = remoteVersion;
      if(remoteVersion != 0) {
         localVersion = moduleVersionResolver.getLocalVersion(context, str, false);
         loadResult.localVersion = localVersion;
      } else {
         // The local lookup is called with true only when the remote version is 0.
         localVersion = moduleVersionResolver.getLocalVersion(context, str, true);
         loadResult.localVersion = localVersion;
      }

      // 0 when neither version exists, -1 when the remote one is at least as new, else 1
      int finalVersion;
      // Example: remote 5 with local 3 gives -1; remote 2 with local 7 gives 1; remote 0 with
      // local 4 compares 0 with 4 and gives 1.
      int selection = 1;
      if(loadResult.remoteVersion == 0) {
         if(localVersion == 0) {
            loadResult.selection = 0;
            return loadResult;
         }
         // With no remote version, 0 stands in for it in the comparison, so a positive local
         // version yields 1.
         finalVersion = 0;
      } else {
         finalVersion = loadResult.remoteVersion;
      }

      if(finalVersion >= localVersion) {
         selection = -1;
      }
      loadResult.selection = selection;
      return loadResult;
   }
}
