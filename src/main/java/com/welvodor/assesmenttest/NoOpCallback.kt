/*
 * String callback that ignores every value passed to it.
 */
package com.welvodor.assesmenttest

import com.welvodor.utils.ValueCallback

class NoOpCallback : ValueCallback<String> {
    override fun accept(result: String) {
        // No Operation
    }
}
