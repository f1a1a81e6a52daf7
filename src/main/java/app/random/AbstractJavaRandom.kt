/*
 * Adapts a java.util.Random, which subclasses supply through random, to the Random2 interface.
 */
package app.random

import java.util.Random

internal abstract class AbstractJavaRandom : Random2() {
    abstract val random: Random

    public override fun nextInt(): Int {
        return random.nextInt()
    }

    public override fun nextInt(bound: Int): Int {
        return random.nextInt(bound)
    }
}
