/*
 * Gathers small stateless helpers that do arithmetic, build strings, fill maps and log, plus a few
 * wrappers around Parcel, binder and Firebase calls. No function keeps state and each works only
 * on its arguments. Those that take a StringBuilder or a map change that object in place, so any
 * text or entries already there remain and show up in the result. The StringBuilder capacity
 * arguments only size the initial buffer and never cut the output.
 */
@file:JvmName("ValueHelpers")

package app.helpers

import android.app.Activity
import android.os.IInterface
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import android.util.Log

import com.google.android.gms.dynamic.IObjectWrapper
import com.google.android.gms.internal.ads.zzawo
import com.google.android.gms.internal.ads.zzbqc
import com.google.android.gms.internal.ads.zzdvo
import com.google.android.gms.internal.ads.zzfn
import com.google.android.gms.internal.ads.zzfp
import com.google.firebase.database.DataSnapshot

import java.util.concurrent.Executor

/**
 * Subtracts factor before scaling, then adds offset: value 5, factor 1, scale 2 and offset 3 give
 * (5 - 1) * 2 + 3 = 11.
 */
fun scaleAndOffset(value: Float, factor: Float, scale: Float, offset: Float) =
    ((value - factor) * scale + offset)

/**
 * A null obj becomes the text "null" through Kotlin's Any?.toString, so null with offset 1 gives 4
 * + 1 = 5.
 */
fun measureWithOffset(obj: Any?, offset: Int) = obj.toString().length + offset

/**
 * The map key is first, not pair.first, and any entry already under that key is replaced; the
 * return value ignores the map and is just source + sink, e.g. 2 and 3 give 5, wrapping on Int
 * overflow.
 */
fun putPairAndSum(pair: Pair<*, *>, result: MutableMap<Any?, Any?>, first: Any?, source: Int, sink: Int): Int {
    result[first] = pair.second
    return source + sink
}

/**
 * The returned exception carries neither message nor cause; both go only to zzawo.zzc, which runs
 * before the exception is built.
 */
fun newRemoteException(message: String, cause: Throwable): RemoteException {
    zzawo.zzc(message, cause)
    return RemoteException()
}

/**
 * The parcel is recycled before returning, so the caller must not read from it or recycle it
 * again.
 */
fun readObjectWrapper(parcel: Parcel): IObjectWrapper? {
    val rg = IObjectWrapper.Stub.asInterface(parcel.readStrongBinder())
    parcel.recycle()
    return rg
}

/**
 * The new zzbqc is passed with key to zzdvo.zza and then returned as the same instance.
 */
fun createExecutorTask(obj: Any, executor: Executor, key: String) = zzbqc<Any>(obj, executor)
    .also { zzdvo.zza(it, key) }

/**
 * An index outside 0 until it.length throws IndexOutOfBoundsException before apply runs.
 */
fun charAt(it: CharSequence, index: Int, apply: (Char) -> Any?) = apply(it[index])

/**
 * For example, buildMixed(8, "id", 3) gives "id3"; a negative capacity throws
 * NegativeArraySizeException.
 */
fun buildMixed(capacity: Int, prefix: String, count: Int): String =
    java.lang.StringBuilder(capacity).append(prefix).append(count).toString()

fun buildMixedLong(capacity: Int, head: String, mid: Int, tail: String, tailCount: Int): String =
    java.lang.StringBuilder(capacity).append(head).append(mid).append(tail).append(tailCount).toString()

fun buildPair(capacity: Int, head: String, tail: String): String =
    java.lang.StringBuilder(capacity).append(head).append(tail).toString()

fun buildTriple(capacity: Int, head: String, mid: String, tail: String): String =
    java.lang.StringBuilder(capacity).append(head).append(mid).append(tail).toString()

fun buildQuad(capacity: Int, first: String, second: String, third: String, fourth: String): String =
    java.lang.StringBuilder(capacity).append(first).append(second).append(third).append(fourth).toString()

// The messages name the checked expressions, as in Kotlin's own null checks.
fun getActivityString(view: Any?,
                      prefix: String,
                      activity: Activity,
                      key: Int,
                      suffix: String): String {
    // Only the nullness of view is checked and it is not otherwise used; a failed check throws
    // IllegalStateException with the given message.
    checkNotNull(view) { "$prefix must not be null" }
    val string: String? = activity.getString(key)
    checkNotNull(string) { "$suffix must not be null" }
    return string
}

fun concatInt(value: String, count: Int) = value + count

fun concatIntWrap(prefix: String, count: Int, suffix: String) = prefix + count + suffix

fun concatLong(value: String, count: Long) = value + count

/**
 * A null count appears as "null" here and in concatObjectWrap, so concatObject("x", null) gives
 * "xnull".
 */
fun concatObject(value: String, count: Any?) = value + count

fun concatObjectWrap(prefix: String, count: Any?, suffix: String) = prefix + count + suffix

fun concatStrings(first: String, second: String) = first + second

fun concatThreeStrings(first: String, mid: String, second: String) = first + mid + second

/**
 * Text already in output stays in front: an empty builder with index 2, middle ": ", an entry
 * named A and suffix ']' yields "2: A]", and output keeps that text afterwards.
 */
fun appendEnumEntry(output: StringBuilder,
                    index: Int,
                    middle: String,
                    value: Enum<*>,
                    suffix: Char): String {
    output.append(index)
    output.append(middle)
    output.append(value.name)
    output.append(suffix)
    return output.toString()
}

fun appendObjectPair(output: StringBuilder,
                     first: Any?,
                     suffix: String): String {
    output.append(first)
    output.append(suffix)
    return output.toString()
}

fun appendStringPair(output: StringBuilder,
                     first: String,
                     suffix: String): String {
    output.append(first)
    output.append(suffix)
    return output.toString()
}

/**
 * The child path is the whole builder after key and last are appended, including anything written
 * earlier; a child with no value yields the text "null".
 */
fun readSnapshotValue(builder: StringBuilder, key: String, last: String, snapshot: DataSnapshot, route: String): String {
    builder.append(key)
    builder.append(last)
    val child: DataSnapshot? = snapshot.child(builder.toString())
    checkNotNull(child) { "$route must not be null" }
    return child
        .value
        .toString()
}

fun newBuilderFrom(key: String): StringBuilder {
    return StringBuilder().append(key)
}

/**
 * Any list already stored under first is replaced by the new empty list, which the caller fills in
 * place so the map sees the additions.
 */
fun putNewList(map: MutableMap<Any?, Any?>, first: Any?): ArrayList<Any?> {
    return ArrayList<Any?>().also { map[first] = it }
}

@Throws(RemoteException::class)
fun writeInterfaceParcel(parcel: zzfn, value: IInterface, flags: Int) {
    // zzfp.zza gets the object returned by a() together with value before b is called with flags
    // and that same object.
    parcel.b(flags, parcel.a().also { zzfp.zza(it, value) })
}

@Throws(RemoteException::class)
fun writeParcelable(parcel: zzfn, value: Parcelable, flags: Int) {
    parcel.b(flags, parcel.a().also { zzfp.zza(it, value) })
}

/**
 * Produces name@hex like Object's default toString, but the class comes from instance and the hash
 * from value; identity hash codes ignore an overridden hashCode, so two equal values usually print
 * different hex.
 */
fun appendIdentity(instance: Class<*>, builder: StringBuilder, at: Char, value: Any, suffix: String) {
    builder.append(instance.name)
        .append(at)
        .append(Integer.toHexString(System.identityHashCode(value)))
        .append(suffix)
}

fun newBuilderQuad(capacity: Int, first: String, second: String, third: String, fourth: String): StringBuilder {
    return StringBuilder(capacity)
        .append(first)
        .append(second)
        .append(third)
        .append(fourth)
}

fun newBuilderIntWrap(prefix: String, count: Int, suffix: String): StringBuilder {
    return StringBuilder().append(prefix).append(count).append(suffix)
}

fun newBuilderPair(first: String, second: String): StringBuilder {
    return StringBuilder().append(first).append(second)
}

fun logVerbose(head: String, main: Any?, tail: String) {
    // tail is the log tag and head followed by main is the message; a null main prints as "null".
    Log.v(tail, "$head$main")
}
