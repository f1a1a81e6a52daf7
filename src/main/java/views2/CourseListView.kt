/*
 * Defines the callbacks an implementer receives: JSON objects and lists, a Module list and
 * plain-text messages. Only showItems accepts a nullable list of nullable objects.
 */
package views2

import app.model.Module
import org.json.JSONObject

interface CourseListView {
    fun showItems(items: List<JSONObject?>?)
    fun showSubjects(subjects: List<JSONObject>)
    fun showList(items: List<JSONObject>)
    fun showResult(data: JSONObject)
    fun showCourses(models: List<Module>)
    fun showData(data: JSONObject)
    fun showMessage(message: String)
    fun showWarning(message: String)
    fun showError(message: String)
    fun showFailure(message: String)
}
