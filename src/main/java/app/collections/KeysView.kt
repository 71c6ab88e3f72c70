/*
 * Presents the keys of a HashMapBuilder as a live mutable set: lookups, removals, clear and
 * iteration all go to the backing map, so changes show up in both, while add and addAll always
 * throw because a key alone carries no value.
 */
package app.collections

class KeysView<E>(
    private val backing: HashMapBuilder<E, *>
) : AbstractMutableSet<E>() {

    override fun add(element: E): Boolean = throw UnsupportedOperationException()

    override fun addAll(elements: Collection<E>): Boolean = throw UnsupportedOperationException()

    override fun clear() {
        backing.clear()
    }

    override fun contains(element: E): Boolean = backing.containsKey(element)

    override fun isEmpty(): Boolean = backing.isEmpty()

    /**
     * A result of zero or more from removeKey counts as a removal.
     */
    override fun remove(element: E): Boolean = backing.removeKey(element) >= 0

    override fun removeAll(elements: Collection<E>): Boolean {
        // Checked before the inherited loop, which may call remove zero times (for example with an
        // empty argument), so a read-only map still fails.
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }

    override val size: Int get() = backing.size

    override fun iterator(): MutableIterator<E> = backing.keysIterator()
}
