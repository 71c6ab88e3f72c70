package com.simple.business.me

/**
 * Adapts a two-argument function to Comparator. Arguments are untyped, so the function does its
 * own casting.
 */
class FunctionComparator(private val function: (Any?, Any?) -> Int) : Comparator<Any?> {
    override fun compare(o1: Any?, o2: Any?): Int {
        return function.invoke(o1, o2)
    }
}
