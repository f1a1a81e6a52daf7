/*
 * Handles a report click on a test record: it logs the record, logs an analytics event, and opens
 * FullLengthTestPerformanceActivity with the record's pattern and id.
 */
package app.topicselection

import android.app.Activity
import android.content.Intent
import android.util.Log
import com.welvodor.AppController
import com.welvodor.fulllengthtestperformance.FullLengthTestPerformanceActivity
import com.welvodor.utils.ValueCallback
import org.json.JSONObject
import testlist.TestListFragment as LearnFragment

class ReportClickListener(private val actvity: Activity?, private val learnFragment: LearnFragment) :
    ValueCallback<JSONObject> {
    override fun accept(data: JSONObject) {
        Log.e("check_click_live", "report $data")
        AppController.getInstance().logAnalyticsEvent("mel_performance_report_click")
        // The activity passed in is only checked for null; the intent is built from the fragment's
        // activity, and requireActivity throws if the fragment is detached.
        if (actvity != null) {
            val intent = Intent(
                learnFragment.requireActivity(),
                FullLengthTestPerformanceActivity::class.java
            )
            // test_pattern fills both test_category and test_type; getString throws if a key is
            // missing.
            intent.putExtra("test_category", data.getString("test_pattern"))
            intent.putExtra("test_type", data.getString("test_pattern"))
            intent.putExtra("test_id", data.getString("test_id"))
            learnFragment.requireActivity().startActivity(intent)
        }
    }
}
