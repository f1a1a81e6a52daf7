/*
 * Each access to random fetches a fresh Random from implStorage.get().
 */
package app.random

import java.util.Random

internal class ThreadLocalJavaRandom : AbstractJavaRandom() {
    private val implStorage = ImplStorage()

    override val random: Random
        get() = implStorage.get()
}
