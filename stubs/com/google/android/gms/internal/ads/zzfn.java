// Stand-in for an internal class of the mobile ads SDK, as app/helpers/ValueHelpers.kt calls it:
// a remote-call proxy whose a() hands out a fresh Parcel for the arguments and whose b(code,
// parcel) would send it; the stand-in has no remote side, so b sends nothing.
package com.google.android.gms.internal.ads;

import android.os.Parcel;
import android.os.RemoteException;

public class zzfn {

    public Parcel a() {
        return Parcel.obtain();
    }

    public void b(int code, Parcel data) throws RemoteException {
    }
}
