package listener

/**
 * Callback with one item (NormalImageView's attach chain).
 */
interface OnItem<T> {
    fun onItem(item: T)
}
