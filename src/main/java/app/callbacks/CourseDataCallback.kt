/*
 * Callback contract with one method per loaded result: a list of branches, branch-list models, a
 * JSON details object and speed tests.
 */
package app.callbacks

import app.model.Branch
import app.model.BranchListModel
import app.model.SpeedTest
import org.json.JSONObject

interface CourseDataCallback {
    fun onModulesLoaded(modules: List<Branch>)
    fun onTopicsLoaded(topics: List<BranchListModel>)
    fun onDetailsLoaded(details: JSONObject)
    fun onCoursesLoaded(courses: List<SpeedTest>)
}
