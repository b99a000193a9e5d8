package api;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Retry settings of one API method, read by ApiRequestInterceptor type 4 from the call's Retrofit
 * Invocation: an unsuccessful or failed call is tried again up to {@code max} more times (-1 without
 * limit), {@code delay} ms apart. A method without it gets the same defaults.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Retry {
    int max() default 3;

    long delay() default 1000L;
}
