package app.results

/**
 * What ResultFunction builds on beside its vararg apply; nothing is called through it.
 */
interface ResultProvider<R>
