package app.attribution.model

/**
 * Contract for objects that carry a nullable map of extras, with typed accessors that read and
 * write single entries by key.
 */
open interface Attributes {

    /**
     * The extra data attached to this object.
     */
    val extras: Map<String?, Any?>?

    /**
     * Stores the given extra data.
     *
     * @param extras extra data to store.
     */
    fun setExtras(extras: Map<String?, Any?>?)

    /**
     * Returns the extra value stored under [key].
     *
     * @param key key of the extra value
     * @return the stored value
     */
    fun <T : Any?> getAttribute(key: String): T?

    /**
     * Stores [value] under [key].
     *
     * @param key key of the extra value
     * @param value value to store
     */
    fun <T : Any?> setAttribute(key: String, value: T)
}
