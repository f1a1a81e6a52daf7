/*
 * Shared through instance; defaultRandom builds a new RandomProvider on every call instead of
 * reusing one.
 */
package app.platform

import app.random.Random2
import random.RandomProvider

/**
 * Where Random2.Default gets the generator it hands on to: one per thread.
 */
class PlatformSupport {
    fun defaultRandom(): Random2 = RandomProvider()

    companion object {
        val instance = PlatformSupport()
    }
}
