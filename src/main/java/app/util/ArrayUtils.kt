/*
 * Helpers for nullable Any arrays: making one of a non-negative size, copying one to a new size,
 * and nulling one slot or a half-open range. There is also a check for MediaStore content Uris.
 */
package app.util

import android.net.Uri
import android.provider.MediaStore

fun createArray(initialCapacity: Int): Array<Any?> {
    if (initialCapacity < 0) {
        throw IllegalArgumentException("capacity must be non-negative.")
    }
    return arrayOfNulls(initialCapacity)
}
fun isMediaUri(uri: Uri?): Boolean {
    return uri != null && "content" == uri.scheme && MediaStore.AUTHORITY == uri.authority
}

fun Array<Any?>.resizedCopy(newSize: Int): Array<Any?> {
    return copyOf(newSize)
}
fun Array<Any?>.clearElement(i: Int) {
    set(i,null)
}
fun Array<Any?>.clearRange(min:Int, max:Int) {
    for (i in min until max)
    {
        set(i,null)
    }
}
