/*
 * Sets RestApi.isCancelled to true whenever any string value is accepted.
 */
package app.api2

import com.welvodor.utils.ValueCallback

class SuccessFlagListener : ValueCallback<String> {
    override fun accept(t: String) {
        RestApi.isCancelled = true
    }

}
