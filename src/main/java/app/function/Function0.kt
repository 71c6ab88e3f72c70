/*
 * Declares a no-argument function type whose invoke returns an R.
 */
package app.function

public interface Function0<out R> : Function<R> {
    public operator fun invoke(): R
}
