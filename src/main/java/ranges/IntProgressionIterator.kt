/*
 * Iterates an arithmetic progression from first toward finalElement by step; finalElement must be
 * reachable, because the walk stops only when it equals next exactly.
 */
package ranges

class IntProgressionIterator(first: Int, private val finalElement: Int, private val step: Int) : IntIterator() {
    private var isNotDone: Boolean = if (step > 0) first <= finalElement else first >= finalElement
    private var next = if (isNotDone) first else finalElement

    override fun hasNext() = isNotDone

    override fun nextInt(): Int {
        val value = next
        // Yields finalElement once, then any further call throws; for example, (1, 5, 2) gives 1,
        // 3, 5.
        if (value == finalElement) {
            if (!isNotDone) throw NoSuchElementException()
            isNotDone = false
        } else {
            next += step
        }
        return value
    }
}
