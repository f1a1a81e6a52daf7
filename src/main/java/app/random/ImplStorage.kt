/*
 * initialValue runs once per thread, on that thread's first get.
 */
package app.random

import java.util.Random

/**
 * ThreadLocalJavaRandom's generator: one java.util.Random per thread.
 */
internal class ImplStorage : ThreadLocal<Random>() {
    override fun initialValue(): Random = Random()
}
