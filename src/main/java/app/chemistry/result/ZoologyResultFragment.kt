package app.chemistry.result

import com.welvodor.AppController
import org.json.JSONObject

/**
 * The zoology page of a NEET report (stored in AppController.dashboardJson).
 */
class ZoologyResultFragment : SubjectResultFragment() {

    companion object {
        fun newInstance() = ZoologyResultFragment()
    }

    override fun subjectData(): JSONObject? = AppController.dashboardJson
}
