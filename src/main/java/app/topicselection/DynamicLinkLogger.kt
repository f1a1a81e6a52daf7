/*
 * Callback that writes each link string it receives to the error log.
 */
package app.topicselection

import android.util.Log

val DynamicLinkLogger: (String) -> Unit = { link -> Log.e("check_dynmic_link", link) }
