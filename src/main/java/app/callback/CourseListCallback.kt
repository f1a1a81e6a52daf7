/*
 * Delivers two JSON object lists on success, or an error string.
 */
package app.callback

import org.json.JSONObject

interface CourseListCallback {
    fun onCoursesLoaded(courses: List<JSONObject>, purchaseddPlans: List<JSONObject>)
    fun onError(error: String)
}
