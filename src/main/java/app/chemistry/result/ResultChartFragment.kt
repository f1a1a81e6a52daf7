/*
 * Chooses its data each time its view is created, comparing AppController.selectedClass exactly
 * with "NEET", so the choice follows whichever class is set when the page is drawn.
 */
package app.chemistry.result

import com.welvodor.AppController
import org.json.JSONObject

/**
 * The first page of a full-length test report: botany for NEET (AppController.courseJson), maths
 * otherwise (AppController.settingsJson).
 */
class ResultChartFragment : SubjectResultFragment() {

    companion object {
        fun newInstance() = ResultChartFragment()
    }

    override fun subjectData(): JSONObject? =
        if (AppController.selectedClass == "NEET") AppController.courseJson else AppController.settingsJson
}
