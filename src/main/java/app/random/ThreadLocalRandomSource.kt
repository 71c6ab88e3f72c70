/*
 * Meets the RandomSource contract by sending every call to ThreadLocalRandom.current() of the
 * calling thread. The object holds no state, and threads never share a generator.
 */
package app.random

import app.random2.RandomSource
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomSource : RandomSource(){
    override fun nextLong(bound: Long): Long {
        // The bound must be positive, and the result lies in 0 until bound.
        return ThreadLocalRandom.current().nextLong(bound)
    }

    override fun nextLong( origin: Long, bound: Long): Long {
        return ThreadLocalRandom.current().nextLong(origin,bound)
    }

    override fun javaRandom(): Random {
       // The returned generator belongs to the calling thread and should be used only on that
       // thread.
       return ThreadLocalRandom.current()
    }

    override fun nextDouble(bound: Double): Double {
        return ThreadLocalRandom.current().nextDouble(bound)
    }

    override fun nextInt( origin: Int, bound: Int): Int {
        // The origin must be less than the bound, and the bound is excluded, so nextInt(3, 7)
        // returns 3, 4, 5 or 6.
        return ThreadLocalRandom.current().nextInt(  origin,  bound)
    }


}
