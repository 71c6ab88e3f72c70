package app.property

import kotlin.reflect.KProperty

/**
 * A read-only property delegate that provides a value of type [V] for properties of type [T].
 *
 * When the delegate is accessed, the [getValue] operator function is called.
 *
 * @param T the type of the object that owns the property.
 * @param V the type of the value returned by the property.
 *
 */
public fun interface ReadOnlyProperty<in T, out V> {
    /**
     * Returns the value of the property for the given object.
     *
     * @param thisRef the object for which the value is requested.
     * @param property the metadata for the property.
     * @return the property value.
     */
    public operator fun getValue(thisRef: T, property: KProperty<*>): V
}
