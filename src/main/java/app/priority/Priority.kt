/*
 * Orders LOW < MEDIUM < HIGH by declaration; higherPriority returns the later one, preferring
 * priority2 on ties.
 */
package app.priority

enum class Priority {
    LOW,
    MEDIUM,
    HIGH;

    companion object {
        @JvmStatic
        fun higherPriority(priority1: Priority, priority2: Priority): Priority {
            return if (priority1.ordinal > priority2.ordinal) priority1 else priority2
        }
    }
}
