/*
 * Bundles several small interface implementations into one class whose kind byte selects behavior:
 * getFlagValue reads one configuration flag per kind, currentTime chooses a clock, and the seeker,
 * extractor and component hooks return fixed results. The prebuilt KIND_13 to KIND_29 instances
 * cover the flag kinds. The static helpers, which filter and encode protocol lists and map view
 * visibility, do not use kind at all.
 */
package unnamed;

import android.os.SystemClock;
import android.view.View;

import androidx.leanback.widget.SearchBar;

import com.google.firebase.analytics.connector.internal.AnalyticsConnectorRegistrar;

import java.util.ArrayList;
import java.util.List;

public final class ConfigFlag implements ComponentCreator, Seeker, ExtractorHook,
        ClockSource, ValueSupplier {
    public static final ConfigFlag KIND_13 = new ConfigFlag((byte) 13);
    public static final ConfigFlag KIND_14 = new ConfigFlag((byte) 14);
    public static final ConfigFlag KIND_15 = new ConfigFlag((byte) 15);
    public static final ConfigFlag KIND_16 = new ConfigFlag((byte) 16);
    public static final ConfigFlag KIND_17 = new ConfigFlag((byte) 17);
    public static final ConfigFlag KIND_18 = new ConfigFlag((byte) 18);
    public static final ConfigFlag KIND_19 = new ConfigFlag((byte) 19);
    public static final ConfigFlag KIND_20 = new ConfigFlag((byte) 20);
    public static final ConfigFlag KIND_21 = new ConfigFlag((byte) 21);
    public static final ConfigFlag KIND_22 = new ConfigFlag((byte) 22);
    public static final ConfigFlag KIND_23 = new ConfigFlag((byte) 23);
    public static final ConfigFlag KIND_24 = new ConfigFlag((byte) 24);
    public static final ConfigFlag KIND_25 = new ConfigFlag((byte) 25);
    public static final ConfigFlag KIND_26 = new ConfigFlag((byte) 26);
    public static final ConfigFlag KIND_27 = new ConfigFlag((byte) 27);
    public static final ConfigFlag KIND_28 = new ConfigFlag((byte) 28);
    public static final ConfigFlag KIND_29 = new ConfigFlag((byte) 29);
    public final byte kind;
    public ConfigFlag(byte kind) {
        this.kind = kind;
    }
    public ConfigFlag(SearchBar searchBar) {
        this((byte) 3);
    }

    /**
     * Two passes: the first drops every HTTP_1_0 entry, the second maps each remaining Protocol to
     * its protocolName, keeping order. For [HTTP_1_0, HTTP_2] the result holds only HTTP_2's name;
     * an empty list gives an empty list, and a non-Protocol element throws ClassCastException.
     */
    public static ArrayList toProtocolNames(List list) {
        ArrayList arrayList = new ArrayList();
        for (Object next : list) {
            Protocol protocol = (Protocol) next;
            if (protocol != Protocol.HTTP_1_0) {
                arrayList.add(next);
            }
        }
        List<Protocol> list2 = arrayList;
        // Sized from the filtered list, not the input.
        ArrayList arrayList2 = new ArrayList(CollectionUtils.collectionSizeOrDefault(list2, 10));
        for (Protocol protocol2 : list2) {
            arrayList2.add(protocol2.protocolName);
        }
        return arrayList2;
    }

    public static ViewVisibility getVisibilityState(View view) {
        // A view that is VISIBLE (0) but fully transparent is reported as INVISIBLE, since nothing
        // of it can be seen; every other case defers to fromVisibility.
        if (view.getAlpha() == 0.0f && view.getVisibility() == 0) {
            return ViewVisibility.INVISIBLE;
        }
        return fromVisibility(view.getVisibility());
    }

    /** Length-prefixed protocol names, HTTP/1.0 left out. */
    public static byte[] encodeProtocolNames(List list) {
        Buffer buffer = new Buffer();
        for (Object name : toProtocolNames(list)) {
            String str = (String) name;
            // Each entry is one length byte followed by the name's UTF-8 bytes, so a 6-character
            // ASCII name takes 7 bytes; the length is the char count, which equals the byte count
            // only for ASCII text.
            buffer.writeByte(str.length());
            buffer.writeUtf8(str);
        }
        // Reads out everything written, so the returned array holds all entries back to back.
        return buffer.readByteArray(buffer.size);
    }

    /**
     * Maps the platform constants VISIBLE (0), INVISIBLE (4) and GONE (8); any other value is
     * logged and yields null, which callers must handle.
     */
    public static ViewVisibility fromVisibility(int i) {
        if (i == 0) {
            return ViewVisibility.VISIBLE;
        }
        if (i != 4) {
            if (i == 8) {
                return ViewVisibility.GONE;
            }
            ErrorLogger.log(MessageFormat.joinNumber(i, "Unknown visibility "));
            return null;
        }
        return ViewVisibility.INVISIBLE;
    }

    @Override
    public final Object getFlagValue() {
        // Each case first touches its supplier (get() or delegate.value), then reads one flag from
        // that group's static factory with a fixed default. Kinds 13, 29 and any value without a
        // case take the default branch.
        switch (kind) {
            case 14:
                ServiceFlags serviceFlags = (ServiceFlags) ServiceFlagsSupplier.INSTANCE.delegate.value;
                // Re-boxes the flag in a new Boolean, so the returned object is never the cached
                // Boolean.TRUE or Boolean.FALSE.
                return new Boolean(((Boolean) ServiceFlags.flag.get()).booleanValue());
            case 15:
                ExperimentFlagsSupplier.INSTANCE.get();
                return new Boolean(((Boolean) ExperimentFlags.factory.booleanFlag(4, "45816274", false).get()).booleanValue());
            case 16:
                ExperimentFlagsSupplier.INSTANCE.get();
                return new Boolean(((Boolean) ExperimentFlags.factory.booleanFlag(7, "45835040", false).get()).booleanValue());
            case 17:
                ExperimentFlagsSupplier.INSTANCE.get();
                return new Boolean(((Boolean) ExperimentFlags.factory.booleanFlag(16, "45770413", true).get()).booleanValue());
            case 18:
                ExperimentFlagsSupplier.INSTANCE.get();
                return new Boolean(((Boolean) ExperimentFlags.factory.booleanFlag(19, "45770416", true).get()).booleanValue());
            case 19:
                ClientFlags clientFlags = (ClientFlags) ClientFlagsSupplier.INSTANCE.delegate.value;
                return new Boolean(((Boolean) ClientFlags.flag.get()).booleanValue());
            case 20:
                List list = FlagRegistry.entries;
                AttributionFlagsSupplier.INSTANCE.get();
                return (Boolean) AttributionFlags.factory.booleanFlag(6, "measurement.rb.attribution.uuid_generation", true).get();
            case 21:
                List list2 = FlagRegistry.entries;
                AttributionFlagsSupplier.INSTANCE.get();
                return (Boolean) AttributionFlags.factory.booleanFlag(1, "measurement.rb.attribution.service.trigger_uris_high_priority", true).get();
            case 22:
                List list3 = FlagRegistry.entries;
                UploadFlagsSupplier.INSTANCE.get();
                // A long flag narrowed with an int cast: values beyond the int range wrap, so
                // 50000 stays 50000 but 2^31 would become negative.
                Long l = (Long) UploadFlags.factory.longFlag(77, 50000L,
                        "measurement.upload.max_public_events_per_day").get();
                return Integer.valueOf((int) l.longValue());
            case 23:
                List list4 = FlagRegistry.entries;
                UploadFlagsSupplier.INSTANCE.get();
                // Kinds 23, 24 and 28 return Strings, kinds 25 and 27 Longs, kinds 22 and 26
                // Integers and the rest Booleans, so callers must cast by kind.
                return (String) UploadFlags.factory.stringFlag(83, "measurement.upload.url",
                        "https://app-measurement.com/a").get();
            case 24:
                List list5 = FlagRegistry.entries;
                UploadFlagsSupplier.INSTANCE.get();
                return (String) UploadFlags.factory.stringFlag(49, "measurement.sgtm.upload.backoff_http_codes",
                        "404,429,503,504").get();
            case 25:
                List list6 = FlagRegistry.entries;
                UploadFlagsSupplier.INSTANCE.get();
                // Returned as Long without narrowing, unlike kinds 22 and 26.
                return (Long) UploadFlags.factory.longFlag(40, 120000L,
                        "measurement.sgtm.batch.retry_interval").get();
            case 26:
                List list7 = FlagRegistry.entries;
                UploadFlagsSupplier.INSTANCE.get();
                Long l2 = (Long) UploadFlags.factory.longFlag(51, 5L,
                        "measurement.sgtm.upload.batches_retrieval_limit").get();
                return Integer.valueOf((int) l2.longValue());
            case 27:
                List list8 = FlagRegistry.entries;
                UploadFlagsSupplier.INSTANCE.get();
                return (Long) UploadFlags.factory.longFlag(5, 86400000L,
                        "measurement.config.cache_time").get();
            case 28:
                List list9 = FlagRegistry.entries;
                UploadFlagsSupplier.INSTANCE.get();
                return (String) UploadFlags.factory.stringFlag(44, "45811201",
                        "de.aboutyou.mobile.app,de.zalando.prive,it.gruppobper.ams.android.bper,com.measurement.testapp,com.ingka.ikea.app,net.skyscanner.android.main,pl.com.rossmann.centauros").get();
            default:
                List list10 = FlagRegistry.entries;
                SdkFlags sdkFlags = (SdkFlags) SdkFlagsSupplier.INSTANCE.delegate.value;
                return (Boolean) SdkFlags.factory.booleanFlag(5, "45849586", true).get();
        }
    }

    @Override
    public final SeekMap createSeeker() {
        // -9223372036854775807L is Long.MIN_VALUE + 1; a new unseekable map is made on each call.
        return new UnseekableSeekMap(-9223372036854775807L);
    }

    public final long currentTime() {
        // Kind 9 uses elapsed time since boot, which wall-clock changes do not move; every other
        // kind returns System.currentTimeMillis().
        switch (kind) {
            case 9:
                return SystemClock.elapsedRealtime();
            default:
                return System.currentTimeMillis();
        }
    }

    @Override
    public final Object getComponents(ComponentLookup container) {
        // Hands the lookup straight to the registrar's zza and returns its result unchanged.
        return AnalyticsConnectorRegistrar.zza(container);
    }

    @Override
    public final long getDurationUs(ExtractorInput extractorInput) {
        // Reports -1 without reading the input.
        return -1L;
    }

    @Override
    public final void setPosition(long j) {
    }
}
