/*
 * A callback with one method that takes one value; as a fun interface it can be written as a
 * Kotlin lambda.
 */
package com.welvodor.utils

fun interface ValueCallback<T> {
	fun accept(value: T)
}
