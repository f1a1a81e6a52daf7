/*
 * Marks a varargs function whose apply returns values of type V.
 */
package app.callback4

interface Sink<V> : VarargsFunction<V>
