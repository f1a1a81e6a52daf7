/*
 * Plain holder of a name and a description, both empty by default.
 */
package app.model

data class StudentDetails(
    var name: String="",
    var description: String=""
)
