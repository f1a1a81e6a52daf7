/*
 * Holds a RestApi and a CommentView but declares no methods.
 */
package app.presenter9

import app.api2.RestApi
import contract.CommentView

class RestPresenter( private val restApi: RestApi,private val view: CommentView) {
}
