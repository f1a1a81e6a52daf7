/*
 * A String callback whose accept ignores its argument and does nothing.
 */
package com.welvodor.fulllengthtest

import com.welvodor.utils.ValueCallback

class StringConsumer internal constructor(): ValueCallback<String> {

    override fun accept(s: String) {
    }

}
