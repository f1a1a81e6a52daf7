/*
 * Lets one method accept any number of nullable arguments and return R.
 */
package app.callback4

interface VarargsFunction<R> {
    fun apply(vararg args: Any?): R
}
