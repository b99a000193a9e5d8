/*
 * Gives each thread its own instance from the first get: type 0 a strict US-locale HTTP date
 * formatter in UTC, and any other type a Random.
 */
package app.interceptor;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;

public final class ThreadLocalValue extends ThreadLocal {

    public final int type;

    public ThreadLocalValue(int type) {
        this.type = type;
    }

    @Override
    public final Object initialValue() {
        switch (this.type) {
            case 0:
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
                // Non-lenient parsing rejects out-of-range fields instead of rolling them over.
                simpleDateFormat.setLenient(false);
                simpleDateFormat.setTimeZone(okhttp3.internal.Util.UTC);
                return simpleDateFormat;
            default:
                return new Random();
        }
    }
}
