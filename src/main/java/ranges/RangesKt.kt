/*
 * Top-level min/max helpers for Float, Int and Long, plus builders for descending progressions,
 * half-open ranges and clamping.
 */
package ranges

/**
 * If either value is NaN, a < b is false, so a is returned.
 */
public fun maxOf(a: Float, b: Float): Float = if (a < b) b else a

public fun maxOf(a: Int, b: Int): Int = if (a < b) b else a

public fun maxOf(a: Long, b: Long): Long = if (a < b) b else a

public fun minOf(a: Float, b: Float): Float = if (a > b) b else a

public fun minOf(a: Int, b: Int): Int = if (a > b) b else a

public fun minOf(a: Long, b: Long): Long = if (a > b) b else a

/**
 * Uses a step of -1, so downTo(5, 2) yields 5, 4, 3, 2.
 */
public fun downTo(start: Int, end: Int): IntProgression {
    return IntProgression.fromClosedRange(start, end, -1)
}

infix public fun Int.until(to: Int): IntRange {
    // Computing to - 1 at Int.MIN_VALUE would overflow, so that case returns EMPTY. For example, 3
    // until 6 gives 3..5.
    if (to <= Int.MIN_VALUE) return IntRange.EMPTY
    return IntRange(this, to - 1)
}

public fun Int.coerceIn(minimumValue: Int, maximumValue: Int): Int {
    if (minimumValue > maximumValue) throw IllegalArgumentException("Cannot coerce value to an empty range: maximum $maximumValue is less than minimum $minimumValue.")
    if (this < minimumValue) return minimumValue
    if (this > maximumValue) return maximumValue
    return this
}
