/*
 * Combines varargs apply with ResultProvider, both producing a result of type R.
 */
package app.callback4

import app.results.ResultProvider

interface ResultFunction<R> : VarargsFunction<R>, ResultProvider<R>
