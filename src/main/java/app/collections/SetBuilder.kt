package app.collections

import java.io.NotSerializableException
import java.io.Serializable

/**
 * A mutable set backed by a [HashMapBuilder], with a [build] method.
 *
 * @param E the element type of the set.
 */
class SetBuilder<E>(
    private val backing: HashMapBuilder<E, *>
) : AbstractMutableSet<E>(), Serializable {

    /**
     * Creates a set builder with no elements.
     */
    constructor() : this(HashMapBuilder<E, Nothing>())

    /**
     * Creates a set builder with no elements and a pre-sized backing map.
     */
    constructor(initialCapacity: Int) : this(HashMapBuilder<E, Nothing>(initialCapacity))

    /**
     * A non-negative result from addKey counts as a change.
     */
    override fun add(element: E): Boolean = backing.addKey(element) >= 0

    override fun addAll(elements: Collection<E>): Boolean {
        // Checked up front so a read-only set throws even when every element is already present
        // and nothing would be added.
        backing.checkIsMutable()
        return super.addAll(elements)
    }

    override fun clear() {
        backing.clear()
    }

    override fun contains(element: E): Boolean = backing.containsKey(element)

    override fun isEmpty(): Boolean = backing.isEmpty()

    override fun remove(element: E): Boolean = backing.removeKey(element) >= 0

    override fun removeAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.removeAll(elements)
    }

    override fun retainAll(elements: Collection<E>): Boolean {
        backing.checkIsMutable()
        return super.retainAll(elements)
    }

    override val size: Int get() = backing.size

    override fun iterator(): MutableIterator<E> = backing.keysIterator()

    /**
     * Builds the backing map and returns this set, or a shared empty set
     * when this one has no elements.
     */
    fun build(): Set<E> {
        backing.build()
        // A built set with no elements returns the shared EMPTY instance, not this.
        return if (size > 0) this else EMPTY
    }

    private fun writeReplace(): Any {
        // Only a set whose backing map is read-only may be serialized, and the proxy is written in
        // its place.
        if (!backing.isReadOnly()) {
            throw NotSerializableException("The set cannot be serialized while it is being built.")
        }
        return SetSerializationProxy(this, 1)
    }

    companion object {
        /**
         * Wraps HashMapBuilder.EMPTY so every empty build returns this same set.
         */
        private val EMPTY = SetBuilder<Nothing>(HashMapBuilder.EMPTY)
    }
}
