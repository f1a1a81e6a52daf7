/*
 * Supplies AbstractJavaRandom with the calling thread's ThreadLocalRandom, fetched anew on each
 * access to random.
 */
package random

import app.random.AbstractJavaRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

internal class RandomProvider : AbstractJavaRandom() {
    override val random: Random
        get() = ThreadLocalRandom.current()
}
