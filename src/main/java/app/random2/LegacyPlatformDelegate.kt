/*
 * Supplies the Random from its RandomHolder, read on every javaRandom access.
 */
package app.random2

import java.util.Random

internal class LegacyPlatformDelegate : AbstractPlatformRandom() {
    private val randomHolder = RandomHolder()

    override val javaRandom: Random
        get() = randomHolder.get()
}
