/*
 * Presents the values of a HashMapBuilder as a live mutable collection: lookups, removals, clear
 * and iteration go to the backing map, so removing a value drops its entry there, while add and
 * addAll always throw because a value cannot exist without a key.
 */
package app.collections

class ValuesView<V>(
    private val backing: HashMapBuilder<*, V>
) : AbstractMutableCollection<V>() {

    override fun add(element: V): Boolean = throw UnsupportedOperationException()

    override fun addAll(elements: Collection<V>): Boolean = throw UnsupportedOperationException()

    override fun clear() {
        backing.clear()
    }

    override fun contains(element: V): Boolean = backing.containsValue(element)

    override fun isEmpty(): Boolean = backing.isEmpty()

    /**
     * Unlike key removal, removeValue reports success directly as a Boolean.
     */
    override fun remove(element: V): Boolean = backing.removeValue(element)

    override fun removeAll(elements: Collection<V>): Boolean {
        // Checked up front so a read-only map fails even when the inherited loop would call remove
        // zero times.
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<V>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }

    override val size: Int get() = backing.size

    override fun iterator(): MutableIterator<V> = backing.valuesIterator()
}
