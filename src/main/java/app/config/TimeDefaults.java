/*
 * Builds two shared constants once at class load: a ValueHolder over null, and a U_2 whose a is
 * Long.MIN_VALUE.
 */
package app.config;

import com.google.android.gms.internal.ads.U_2;

public final class TimeDefaults {
    public static final ValueHolder defaultHolder = new ValueHolder((Object) null);
    public static final U_2 minTime;

    static {
        U_2 min = new U_2();
        min.a = Long.MIN_VALUE;
        minTime = min;
    }
}
