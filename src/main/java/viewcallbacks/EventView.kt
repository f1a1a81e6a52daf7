/*
 * Form-screen callbacks for clearing and resetting input and for showing info, warnings or a
 * dialog built from four strings.
 */
package viewcallbacks

interface EventView {
    fun clearFields()
    fun resetForm()
    fun showInfo(message: String)
    fun showDialog(first: String, second: String, third: String, fourth: String)
    fun showWarning(message: String)

}
