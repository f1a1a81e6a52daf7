/*
 * Reports either a typed result or an error message string.
 */
package com.welvodor.utils

interface ResultCallback<T> {
	fun onSuccess(data: T)
	fun onError(message: String)
}
