/*
 * Handles a solution click on a test record: it logs the record, logs an analytics event, and
 * opens FullLengthTestSolutionActivity with the record's pattern and id plus a subject name.
 */
package app.topicselection

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.welvodor.AppController
import com.welvodor.fulllengthtestsolution.FullLengthTestSolutionActivity
import com.welvodor.utils.ValueCallback
import org.json.JSONObject
import app.topicselection.PracticeSectionFragment as LearnFragment

class SolutionClickListener(private val actvity: Activity?, private val learnFragment: LearnFragment) :
    ValueCallback<JSONObject> {
    override fun accept(data: JSONObject) {
        Log.e("check_click_live", "solution $data")
        AppController.getInstance().logAnalyticsEvent("mel_performance_report_click")
        // Only the passed activity's nullness is checked; the intent itself comes from the
        // fragment's activity, and requireActivity throws if the fragment is detached.
        if (actvity != null) {
            val intent = Intent(
                learnFragment.requireActivity(),
                FullLengthTestSolutionActivity::class.java
            )
            // Always sends is_view as the string 1; getString below throws if test_pattern or
            // test_id is missing.
            intent.putExtra("is_view", "1")
            intent.putExtra("test_category", data.getString("test_pattern"))
            intent.putExtra("test_id", data.getString("test_id"))
            // The pattern NEET sends subjectName Botany; any other pattern sends Maths.
            if (data.getString("test_pattern") == "NEET") {
                intent.putExtra("subjectName", "Botany")
            } else {
                intent.putExtra("subjectName", "Maths")
            }
            learnFragment.requireActivity().startActivity(intent)
        }
    }
}
