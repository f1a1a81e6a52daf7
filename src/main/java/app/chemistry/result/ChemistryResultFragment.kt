/*
 * Reads its counts from AppController.profileJson each time its view is created, so that field
 * must be set before the page is shown.
 */
package app.chemistry.result

import com.welvodor.AppController
import org.json.JSONObject

/**
 * The chemistry page of a full-length test report (the report screen stores chemistry, and any
 * subject it does not name, in AppController.profileJson).
 */
class ChemistryResultFragment : SubjectResultFragment() {

    companion object {
        fun newInstance() = ChemistryResultFragment()
    }

    override fun subjectData(): JSONObject? = AppController.profileJson
}
