/*
 * Callback that takes a link string and does nothing with it.
 */
package app.topicselection

val DynamicLinkSkip: (String) -> Unit = { _ -> /* ignore */ }
