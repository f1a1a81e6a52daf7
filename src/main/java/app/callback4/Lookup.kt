/*
 * Joins key-based resolving with the varargs sink contract in one type.
 */
package app.callback4

interface Lookup<T, V> : Resolver<T, V>, Sink<V>
