// Stand-in for an internal class of the mobile ads SDK, as app/helpers/ValueHelpers.kt calls it:
// a task that keeps an object and the executor meant to run it.
package com.google.android.gms.internal.ads;

import java.util.concurrent.Executor;

public class zzbqc<T> {
    private final Object target;
    private final Executor executor;

    public zzbqc(Object target, Executor executor) {
        this.target = target;
        this.executor = executor;
    }
}
