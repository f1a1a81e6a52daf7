/*
 * Reports test loading progress, the live, upcoming and completed lists, or an error message.
 */
package app.callbacks3

import app.model.LiveClass

interface TestListCallback {

    fun onStatus(message: String)


    fun onTestsLoaded(
        live: List<LiveClass>,
        upcoming: List<LiveClass>,
        completed: List<LiveClass>
    )
    fun onError(error: String)
}
