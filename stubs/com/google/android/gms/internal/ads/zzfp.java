// Stand-in for an internal class of the mobile ads SDK, as app/helpers/ValueHelpers.kt calls it:
// writes an interface's binder or a Parcelable into a Parcel.
package com.google.android.gms.internal.ads;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

public class zzfp {

    public static void zza(Parcel parcel, IInterface value) {
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }

    public static void zza(Parcel parcel, Parcelable value) {
        parcel.writeParcelable(value, 0);
    }
}
