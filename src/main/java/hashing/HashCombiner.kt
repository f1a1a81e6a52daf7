package hashing

// Handles hash combination logic
object HashCombiner {
    @JvmStatic
    fun combine(hash: Int, value: Any?): Int {
        // Null values contribute 0 and overflow wraps, e.g. combine(1, null) = 31.
        return hash * 31 + (value?.hashCode() ?: 0)
    }
}
