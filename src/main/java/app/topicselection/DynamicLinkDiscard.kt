/*
 * Callback that takes a link string and does nothing with it.
 */
package app.topicselection

val DynamicLinkDiscard: (String) -> Unit = { _ -> /* ignore */ }
