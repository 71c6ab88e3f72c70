package com.simple.business.me

/**
 * Adapts a two-argument function to Comparator.
 */
class FunctionComparator<T>(private val function: (T, T) -> Int) : Comparator<T> {
    override fun compare(o1: T, o2: T): Int {
        return function.invoke(o1, o2)
    }
}
