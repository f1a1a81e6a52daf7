/*
 * Mutable record of a clicked test: its type, name, status and id.
 */
package models

data class TestClickModel(
    var type: String,
    var name: String,
    var status: String,
    var testId: String
)
