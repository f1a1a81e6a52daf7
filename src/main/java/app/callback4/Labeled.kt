package app.callback4

/**
 * What Identifiable builds on; nothing is called through it.
 */
interface Labeled
