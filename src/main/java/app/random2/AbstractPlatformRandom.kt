/*
 * Implements PlatformRandom by forwarding every call to the java.util.Random that subclasses
 * supply.
 */
package app.random2

import java.util.Random

public abstract class AbstractPlatformRandom: PlatformRandom() {

    public abstract val javaRandom: Random

    override fun nextInt(): Int {
        return javaRandom.nextInt()
    }

    override fun nextInt(until: Int): Int {
        return javaRandom.nextInt(until)
    }

    /**
     * Keeps the top bitCount bits. The mask is -1 for 1..32 but 0 for a count of 0, since ushr 32
     * would shift by 0; for example, bitCount 5 yields 0..31.
     */
    override fun nextBits(bitCount: Int): Int =
        (javaRandom.nextInt().toInt() ushr (32 - bitCount)) and (-bitCount shr 31)

    override fun nextBoolean(): Boolean {
        return javaRandom.nextBoolean()
    }

    override fun nextBytes(array: ByteArray): ByteArray {
        javaRandom.nextBytes(array)
        return array
    }

    override fun nextDouble(): Double {
        return javaRandom.nextDouble()
    }

    override fun nextFloat(): Float {
        return javaRandom.nextFloat()
    }

    override fun nextLong(): Long {
        return javaRandom.nextLong()
    }
}
