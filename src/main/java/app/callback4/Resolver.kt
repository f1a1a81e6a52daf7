/*
 * Maps keys of type T to V through get, invoke, or its Step.
 */
package app.callback4

import kotlin.jvm.functions.Function1 as StringAction

interface Resolver<T, V> : Sink<V>, StringAction<T, V> {

    fun getStep(): Step<T, V>

    fun get(key: T): V

    interface Step<T, V> : ResultFunction<Any?>, StringAction<T, V>
}
