// Stand-in for an internal class of the mobile ads SDK, as app/helpers/ValueHelpers.kt calls it:
// zzc logs an error with its cause.
package com.google.android.gms.internal.ads;

import android.util.Log;

public class zzawo {

    public static void zzc(String message, Throwable cause) {
        Log.e("Ads", message, cause);
    }
}
