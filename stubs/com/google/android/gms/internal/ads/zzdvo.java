// Stand-in for an internal class of the mobile ads SDK, as app/helpers/ValueHelpers.kt calls it:
// zza registers a task under a key, which here only logs it.
package com.google.android.gms.internal.ads;

import android.util.Log;

public class zzdvo {

    public static void zza(zzbqc<?> task, String key) {
        Log.d("Ads", "task registered under " + key + ": " + task);
    }
}
