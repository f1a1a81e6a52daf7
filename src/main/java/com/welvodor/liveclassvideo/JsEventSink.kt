/*
 * Receives values from the JavaScript bridge and ignores every one.
 */
package com.welvodor.liveclassvideo

import com.welvodor.utils.ValueCallback

class JsEventSink : ValueCallback<String> {
    override fun accept(value: String) {

    }
}
