/*
 * Supplies a V with no arguments, through get, invoke, or varargs apply.
 */
package app.callback4

import kotlin.jvm.functions.Function0

interface Supplier<V> : Sink<V>, Function0<V>{

    fun get(): V
}
