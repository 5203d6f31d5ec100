/*
 * Collects many unrelated callbacks in one class, AuthHelper, whose kind byte is read only by s
 * and getSummary; every other method acts the same for all kinds. For preferences, c turns an rt1
 * map into an e72 message of typed i72 values and writes it to a stream, e parses such a message
 * back into a new rt1, and d supplies the starting rt1. f, m and t build qm1 segments and pm1 or
 * om1 chain entries, and t copies an entry only when its get() is non-null. The rest create
 * workers by reflection, take an exclusive file lock with a backoff, wrap registrar components,
 * and build default settings, which l returns for any JSON. The companion keeps one shared
 * instance for each kind from 1 to 11, plus two nullable slots that start empty.
 */
package unnamed

// The library callbacks that R8 had merged into the app's AuthHelper; left out of the build.

import android.content.Context
import android.net.Uri
import android.os.Build
import android.text.TextUtils
import android.util.Log
import android.view.MenuItem
import android.webkit.WebView
import androidx.appcompat.widget.ActionMenuView
import androidx.preference.EditTextPreference
import androidx.preference.ListPreference
import androidx.preference.Preference
import androidx.work.WorkerParameters
import com.google.firebase.components.ComponentRegistrar
import java.io.BufferedReader
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.nio.channels.FileLock
import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.NoSuchElementException
import java.util.concurrent.Executor
import kotlin.reflect.typeOf
import org.json.JSONObject
import uk.co.dalreria.trilbytvplayer.workers.CacheWorker

class AuthHelper(@JvmField val kind: Byte) : ou,
    ay,
    gm1,
    an2,
    o20,
    yp1,
    pk,
    vo,
    sw2,
    t02,
    vo2,
    wa1,
    v92,
    o31,
    kn1 {

    /**
     * An instance built from an ActionMenuView always has kind 12. The view itself is not kept.
     */
    constructor(view: ActionMenuView) : this(12.toByte())

    companion object {
        // Both slots start as null, and nothing in this class writes to them.
        @JvmField
        var fallbackInstance: AuthHelper? = null

        @JvmField
        var cachedInstance: AuthHelper? = null

        // These shared instances, kinds 1 to 11, are created once when the companion loads; kind
        // 12 comes from the ActionMenuView constructor.
        @JvmField
        val kindOne = AuthHelper(1.toByte())

        @JvmField
        val kindTwo = AuthHelper(2.toByte())

        @JvmField
        val kindThree = AuthHelper(3.toByte())

        @JvmField
        val kindFour = AuthHelper(4.toByte())

        @JvmField
        val kindFive = AuthHelper(5.toByte())

        @JvmField
        val kindSix = AuthHelper(6.toByte())

        @JvmField
        val kindSeven = AuthHelper(7.toByte())

        @JvmField
        val kindEight = AuthHelper(8.toByte())

        @JvmField
        val kindNine = AuthHelper(9.toByte())

        @JvmField
        val kindTen = AuthHelper(10.toByte())

        @JvmField
        val kindEleven = AuthHelper(11.toByte())

        @JvmStatic
        fun defaultSettings(provider: z12): qo2 {
            // Each call builds fresh parts and reads the clock again, so two calls give different
            // expiry times. The provider argument is not read.
            val dt = na(8)
            val bkoffSlots = ra(true, false, false)
            // The expiry is one hour from now, since 3600000 ms = 60 × 60 × 1000.
            val expTs = System.currentTimeMillis() + 3600000L
            val nsgIpc = g81(2.toByte(), false)
            return qo2(
                expTs,
                dt,
                bkoffSlots,
                10.0,
                1.2,
                60,
                nsgIpc
            )
        }

    }

    /**
     * Returns a new array of i1 bytes taken from offset i. A negative i1 throws
     * NegativeArraySizeException, and i + i1 past bs.size throws IndexOutOfBoundsException.
     */
    override fun a(bs: ByteArray, i: Int, i1: Int): ByteArray {
        val copy = ByteArray(i1)
        System.arraycopy(bs, i, copy, 0, i1)
        return copy
    }

    /**
     * This has no value to return, so it throws on every call; n does the same.
     */
    override fun b(): Long {
        throw NoSuchElementException()
    }

    override fun c(o: Any, stream: OutputStream) {
        // If o is not an rt1, the cast throws ClassCastException. Each entry's key field a becomes
        // the name in the message, and its value is wrapped in an i72 whose setter depends on the
        // value's runtime type, checked in this order: Boolean, Float, Double, Int, Long, String,
        // Set, then ByteArray.
        val map = (o as rt1).a()
        val dataBuilder = e72.n()
        for (entry in map.entries) {
            val name = entry.key.a
            val value = entry.value
            val valueProto: i72
            if (value is Boolean) {
                val builder = i72.v()
                // d is called on the builder before every write to builder.q, and each branch
                // keeps this order; b then builds the finished i72.
                builder.d()
                (builder.q as i72).w(value)
                valueProto = builder.b() as i72
            } else if (value is Float) {
                val builder = i72.v()
                builder.d()
                (builder.q as i72).z(value)
                valueProto = builder.b() as i72
            } else if (value is Double) {
                val builder = i72.v()
                builder.d()
                (builder.q as i72).y(value)
                valueProto = builder.b() as i72
            } else if (value is Int) {
                val builder = i72.v()
                builder.d()
                (builder.q as i72).A(value)
                valueProto = builder.b() as i72
            } else if (value is Long) {
                val builder = i72.v()
                builder.d()
                (builder.q as i72).B(value)
                valueProto = builder.b() as i72
            } else if (value is String) {
                val builder = i72.v()
                builder.d()
                (builder.q as i72).C(value)
                valueProto = builder.b() as i72
            } else if (value is Set<*>) {
                val builder = i72.v()
                val setBuilder = g72.o()
                setBuilder.d()
                (setBuilder.q as g72).l(value as Set<String>)
                builder.d()
                (builder.q as i72).D(setBuilder.b() as g72)
                valueProto = builder.b() as i72
            } else {
                // An unsupported value type stops the whole write. dj0.n is called and the method
                // returns before anything is written to the stream, even for entries already
                // converted.
                if (value !is ByteArray) {
                    dj0.n(
                        "PreferencesSerializer does not support type: " + value.javaClass.name
                    )
                    return
                }
                val builder = i72.v()
                // zo.d gets the whole array, starting at offset 0, for value.size bytes.
                val bytes = zo.d(value, 0, value.size)
                builder.d()
                (builder.q as i72).x(bytes)
                valueProto = builder.b() as i72
            }
            dataBuilder.d()
            (dataBuilder.q as e72).m().put(name, valueProto)
        }
        val build = dataBuilder.b() as e72
        // build.a(null) gives the serialized size, which is used here only to size the output
        // buffer.
        val serializedSize = build.a(null)
        // The buffer never exceeds 4096 bytes. A 300-byte message gets a 300-byte buffer, and a
        // 10000-byte message gets 4096.
        val bufferSize = if (serializedSize > 4096) 4096 else serializedSize
        val output = zv(stream, bufferSize)
        build.b(output)
        // Remaining buffered output is written only when output.d is above zero.
        if (output.d > 0) {
            output.k()
        }
    }

    /**
     * The new rt1 is built with true, the same flag e passes to the rt1 it returns.
     */
    override fun d(): Any {
        return rt1(true)
    }

    override fun e(stream: InputStream): Any? {
        val e: e72
        try {
            e = e72.o(stream)
        } catch (e2: rb1) {
            throw g30("Unable to parse preferences proto.", e2)
        }
        // The working map is built with false, and b is called on it before entries are added. Its
        // contents are copied into a separate rt1 at the end.
        val mutablePreferences = rt1(false)
        mutablePreferences.b()
        for (entry in e.l().entries) {
            val str = entry.key
            val value = entry.value
            val valueCase = value.u()
            // A valueCase of 0 maps to -1 and throws. Case 9 also throws, and any unmapped result
            // calls hg1.i() and returns null instead of a partial map.
            when (if (valueCase == 0) -1 else b72.a[uy1.A(valueCase)]) {
                -1 -> throw g30("Value case is null.", null)
                // Cases 1 to 6 each store a single value read through l, p, o, q, r or s under the
                // same z62 key.
                1 -> mutablePreferences.d(z62(str), value.l())
                2 -> mutablePreferences.d(z62(str), value.p())
                3 -> mutablePreferences.d(z62(str), value.o())
                4 -> mutablePreferences.d(z62(str), value.q())
                5 -> mutablePreferences.d(z62(str), value.r())
                6 -> mutablePreferences.d(z62(str), value.s())
                7 -> {
                    val strings = value.t().n()
                    mutablePreferences.d(z62(str), dw.I0(strings))
                }

                8 -> {
                    val m = value.m()
                    val size = m.size()
                    val bytes: ByteArray
                    // An empty byte string reuses the shared cb1.b array rather than allocating a
                    // zero-length one.
                    if (size == 0) {
                        bytes = cb1.b
                    } else {
                        bytes = ByteArray(size)
                        // m.e fills the new array with size bytes from the byte string.
                        m.e(size, bytes)
                    }
                    mutablePreferences.d(z62(str), bytes)
                }

                9 -> throw g30("Value not set.", null)
                else -> {
                    hg1.i()
                    return null
                }
            }
        }
        // Entries are copied into a LinkedHashMap, which keeps the order they were read in.
        return rt1(LinkedHashMap(mutablePreferences.a()), true)
    }

    override fun f(sm: sm1, i: Int): hm1 {
        return qm1(sm, i)
    }

    override fun g(
        segment: hm1,
        entry: fm1,
        value: Any
    ) {
        segment as qm1
        entry as pm1
        value as bm1
    }

    override fun get(): Any {
        return b03.a
    }

    override val key: y9 get() = o51.c

    override fun h(
        aq: aq1,
        item: MenuItem
    ): Boolean {
        return false
    }

    override fun i(o: Any, d: d31) {
        val committedRequestStrat = o as o51
        // o must be an o51. An n51 built from it and d is registered on d.s at m41.m, the same
        // pipeline that s uses at m41.i for every kind except 1.
        d.s.g(m41.m, n51(committedRequestStrat, d, null))
    }

    override fun j(uri: Uri, p: p70): Any {
        // Only the first line of p is read. readLine returns null for an empty stream, and that
        // null is passed on to x63.M.
        return x63.M(BufferedReader(InputStreamReader(p)).readLine())
    }

    override fun k(l: Long): Long {
        return l
    }

    /**
     * The JSON is ignored, so the same defaults come back for any input.
     */
    override fun l(provider: z12, json: JSONObject): qo2 {
        return defaultSettings(provider)
    }

    /**
     * When next is null a lone pm1 is built. Otherwise an om1 is built that links to next.
     */
    override fun m(
        segment: hm1,
        key: Any?,
        hash: Int,
        next: fm1?
    ): fm1 {
        val owner = segment as qm1
        val nextEntry = next as pm1?
        return if (nextEntry == null) pm1(
            owner.v,
            key,
            hash
        ) else om1(
            owner.v,
            key,
            hash,
            nextEntry
        )
    }

    override fun n(): Long {
        throw NoSuchElementException()
    }

    override fun next(): Boolean {
        return false
    }

    override fun o(aq: aq1) {
    }

    override fun p(o: Any?): d34 {
        return h40.q(true)
    }

    override fun q(x: x6): Any {
        // x.j is asked for an ia2 key built from al and Executor, and its result must be an
        // Executor, or the cast throws.
        val executor = x.j(ia2(
            al::class.java,
            Executor::class.java
        ))
        return h40.r(executor as Executor)
    }

    override fun r(xw: xw0): Any {
        // An xi2 of kind 25 is registered on xw before a new o51 is returned.
        xw.a(xi2(25.toByte()))
        return o51()
    }

    /**
     * kind picks both the pipeline and the handler. Kind 1 goes on d.v at m41.h, kind 9 goes on
     * d.s at m41.i with fc2, and every other kind goes on d.s at m41.i with cd0.
     */
    override fun s(d: d31, tx: tx2) {
        when (kind) {
            (1).toByte() -> d.v.g(
                m41.h,
                i4(tx as lx0, null, 0.toByte())
            )

            (9).toByte() -> d.s.g(
                m41.i,
                fc2(tx as mx0, null, 1.toByte())
            )

            else -> d.s.g(
                m41.i,
                cd0(tx as mx0, null, 4.toByte())
            )
        }
    }

    override fun t(
        param1: hm1,
        param2: fm1,
        param3: fm1?
    ): fm1? {
        // The copy is dropped, with null returned, when param2.get() is null. Otherwise it keeps
        // param2's hash a and is chained onto param3 in the same way m chains onto next.
        val owner = param1 as qm1
        val param5 = param2 as pm1
        val param4 = param3 as pm1?
        val o = param5.get() ?: return null
        val int = param5.a
        return if (param4 == null) pm1(
            owner.v,
            o,
            int
        ) else om1(
            owner.v,
            o,
            int,
            param4
        )
    }

    /**
     * Components with a non-null name are rebuilt around a cy factory that wraps the original, and
     * the rest pass through unchanged. List order is preserved.
     */
    fun wrapComponents(registrar: ComponentRegistrar): List<ox> {
        val list = ArrayList<ox>()
        for (ox in registrar.components as List<ox>) {
            var oxMaybeWrapped = ox
            val name = ox.a
            if (name != null) {
                val factory = cy(name, ox, 0.toByte())
                // The boolean ox.e is passed as 1 or 0, and fields b, c, d and g are copied as
                // they are.
                oxMaybeWrapped = ox(name, ox.b, ox.c, ox.d, if (ox.e) 1 else 0, factory, ox.g)
            }
            list.add(oxMaybeWrapped)
        }
        return list
    }

    fun getSummary(param0: Preference): CharSequence? {
        val summary: String? = null
        when (kind) {
            22.toByte() -> {
                // Kind 22 casts to EditTextPreference and every other kind casts to
                // ListPreference, so a preference of the other type throws ClassCastException.
                val preference: Preference = param0 as EditTextPreference
                return if (TextUtils.isEmpty(null)) preference.p.getString(2131886257) else summary
            }

            else -> {
                val preference: Preference = param0 as ListPreference
                return if (TextUtils.isEmpty(null)) preference.p.getString(2131886257) else summary
            }
        }
    }

    /**
     * The class must be a li1 subclass with a (Context, WorkerParameters) constructor. Lookup and
     * construction failures are logged and then rethrown.
     */
    fun createWorker2(context: Context, workerClassName: String, workerParams: WorkerParameters): li1 {
        val cls: Class<out li1>
        try {
            cls = Class.forName(workerClassName)
                .asSubclass(li1::class.java)
        } catch (th: Throwable) {
            jk1.d().c(zd3.a, "Invalid class: $workerClassName", th)
            throw th
        }
        val listenableWorker: li1
        try {
            listenableWorker = cls.getDeclaredConstructor(
                Context::class.java,
                WorkerParameters::class.java
            ).newInstance(context, workerParams)
        } catch (th2: Throwable) {
            jk1.d().c(zd3.a, "Could not instantiate $workerClassName", th2)
            throw th2
        }
        // A worker whose d flag is already set is rejected, because each call must hand back a
        // fresh instance.
        if (listenableWorker.d) {
            // The message contains the full class name from javaClass.name.
            val simpleName = this.javaClass.name
            throw IllegalStateException(
                "WorkerFactory ($simpleName) returned an instance of a ListenableWorker ($workerClassName) which has already been invoked. createWorker() must always return a new instance of a ListenableWorker."
            )
        }
        return listenableWorker
    }

    /**
     * The returned lock belongs to the caller, and nothing here releases it or closes the stream.
     */
    suspend fun lockWithRetry(stream: FileOutputStream): FileLock {
        // Retries while the lock reports a deadlock, doubling the wait up to a minute
        var delayMillis = 10L
        while (delayMillis <= 60000L) {
            try {
                // Position 0 with size Long.MAX_VALUE covers the whole file, including bytes added
                // later, and shared=false makes the lock exclusive.
                return stream.channel.lock(0L, Long.MAX_VALUE, false)
            } catch (e: IOException) {
                val message = e.message
                // Only an IOException whose message passes fv2.g0 against the deadlock text is
                // retried. A null message or any other message is rethrown at once.
                if (message == null || !fv2.g0(message, "Resource deadlock would occur", false)) {
                    throw e
                }
                e70.q(delayMillis)
                // The waits run 10, 20, 40 … 40960 ms, which is thirteen retries and about 82 s in
                // total. The loop ends when the delay reaches 81920.
                delayMillis *= 2L
            }
        }
        // This is one last attempt after the backoff runs out, and any exception from it reaches
        // the caller.
        return stream.channel.lock(0L, Long.MAX_VALUE, false)
    }

}
