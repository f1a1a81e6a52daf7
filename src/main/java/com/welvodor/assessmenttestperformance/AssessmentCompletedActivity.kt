/*
 * Shows the score summary for one finished assessment test and links to its performance report and
 * to per-subject solutions. onCreate builds an ApiPresenter from the stored token and user id.
 * readIntentExtras then reads test_id, test_category and test_name, picks the Biology or the Maths
 * row by category, and calls loadReport, which opens a progress dialog and requests
 * assessment_test_performance_report. This activity is passed as the presenter's JsonCallback;
 * onJsonReceived closes the dialog, sorts the subject rows into four slots and writes
 * "gained/total" text for each shown subject. The click handlers only read the id, category and
 * name that readIntentExtras filled.
 */
package com.welvodor.assessmenttestperformance

import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.api2.RestApi
import com.welvodor.R
import com.welvodor.assessmenttestsolution.AssessmentSolutionActivity
import com.welvodor.customTextView.GradientTextView
import com.welvodor.utils.AppUtils
import com.welvodor.utils.PrefsHelper
import app.json.JsonCallback
import org.json.JSONArray
import org.json.JSONObject
import app.presenter7.ApiPresenter

class AssessmentCompletedActivity : AppCompatActivity(), JsonCallback {

    private var presenter: ApiPresenter? = null
    /**
     * These four arrays are replaced with fresh empty arrays on every successful response.
     */
    private var firstResults: JSONArray? = null
    private var secondResults: JSONArray? = null
    private var thirdResults: JSONArray? = null
    private var fourthResults: JSONArray? = null
    /**
     * Replaced with fresh empty maps on every successful response, along with the result arrays.
     */
    private var firstTallyMap: ArrayMap<String, Int>? = null
    private var secondTallyMap: ArrayMap<String, Int>? = null
    private var thirdTallyMap: ArrayMap<String, Int>? = null
    private var fourthTallyMap: ArrayMap<String, Int>? = null

    private var testId: String = ""
    private var testCategory: String = ""
    private var testName: String = ""

    /**
     * Marks stay as the server's strings and are joined as text, so a subject missing from the
     * response shows "0/0".
     */
    private var mathsMarks: String = "0"
    private var physicsMarks: String = "0"
    private var chemistryMarks: String = "0"
    private var biologyMarks: String = "0"
    private var totalMarks: String = "0"
    private var marksGained: String = "0"

    /**
     * Each total pairs with the mark above it. It keeps "0" unless that subject appears in the
     * response.
     */
    private var mathsTotal: String = "0"
    private var physicsTotal: String = "0"
    private var chemistryTotal: String = "0"
    private var biologyTotal: String = "0"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_assessment_completed)
        Log.e("check_screen", "AssessmentCompletedActivity")

        presenter = ApiPresenter(
            RestApi.create(
                PrefsHelper.getInstance().getString(this, "api_tokenn"),
                PrefsHelper.getInstance().getString(this, "id")
            ),
            this
        )

        // Order matters: the presenter must exist before readIntentExtras, because that method
        // ends by calling loadReport, which uses the presenter.
        readIntentExtras()
        setupViews()
        setupClickListeners()
    }

    private fun setupViews() {
    }

    /**
     * Each solution button sends the same id and category plus a subjectName; the report button
     * sends test_name and no subject. readIntentExtras hides either the Maths or the Biology
     * button, so only one of them can be tapped.
     */
    private fun setupClickListeners() {
        findViewById<ConstraintLayout>(R.id.clPerformanceReport).setOnClickListener {

            val intent = Intent(this, AssessmentPerformanceActivity::class.java)
            intent.putExtra("test_id", testId)
            intent.putExtra("test_category", testCategory)
            intent.putExtra("test_name", testName)
            startActivity(intent)
        }
        findViewById<ConstraintLayout>(R.id.clMathsSolution).setOnClickListener {
            val intent = Intent(this, AssessmentSolutionActivity::class.java)
            intent.putExtra("test_id", testId)
            intent.putExtra("test_category", testCategory)
            intent.putExtra("subjectName", "Maths")
            startActivity(intent)
        }
        findViewById<ConstraintLayout>(R.id.clBiologySolution).setOnClickListener {
            val intent = Intent(this, AssessmentSolutionActivity::class.java)
            intent.putExtra("test_id", testId)
            intent.putExtra("test_category", testCategory)
            intent.putExtra("subjectName", "Biology")
            startActivity(intent)
        }
        findViewById<ConstraintLayout>(R.id.clChemistrySolution).setOnClickListener {
            val intent = Intent(this, AssessmentSolutionActivity::class.java)
            intent.putExtra("test_id", testId)
            intent.putExtra("test_category", testCategory)
            intent.putExtra("subjectName", "Chemistry")
            startActivity(intent)
        }
        findViewById<ConstraintLayout>(R.id.clPhysicsSolution).setOnClickListener {
            val intent = Intent(this, AssessmentSolutionActivity::class.java)
            intent.putExtra("test_id", testId)
            intent.putExtra("test_category", testCategory)
            intent.putExtra("subjectName", "Physics")
            startActivity(intent)
        }
    }

    /**
     * The dialog opened here is closed at the top of onJsonReceived, including when the response
     * carries an error.
     */
    private fun loadReport() {
        with(AppUtils) { showProgressDialog() }

        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["test_id"] = testId

        presenter?.request("assessment_test_performance_report", params)
    }

    private fun readIntentExtras() {
        // The bundle is unwrapped outside the try, so only a missing single string, not a missing
        // bundle, reaches the toast-and-finish path.
        val extras = intent.extras!!
        try {
            testId = extras.getString("test_id")!!
            testCategory = extras.getString("test_category")!!
            testName = extras.getString("test_name")!!

            findViewById<GradientTextView>(R.id.tvTestName).text = testName

            findViewById<TextView>(R.id.tvToolbarTitle).text = testName

            // Exact, case-sensitive match: "NEET" shows Biology and hides Maths. Any other value,
            // "neet" included, shows Maths and hides Biology.
            if(testCategory == "NEET") {
                findViewById<TextView>(R.id.tvBiologyLabel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvBiologyMarks).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.clBiologySolution).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvMathsLabel).visibility = View.GONE
                findViewById<TextView>(R.id.tvMathsMarks).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.clMathsSolution).visibility = View.GONE
            } else {
                findViewById<TextView>(R.id.tvMathsLabel).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvMathsMarks).visibility = View.VISIBLE
                findViewById<ConstraintLayout>(R.id.clMathsSolution).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tvBiologyLabel).visibility = View.GONE
                findViewById<TextView>(R.id.tvBiologyMarks).visibility = View.GONE
                findViewById<ConstraintLayout>(R.id.clBiologySolution).visibility = View.GONE
            }

        } catch (e: Exception) {
            val error = e.message
            e.printStackTrace()
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show()
            finish()
        }

        // Runs after testId is set, because testId is sent as the test_id parameter.
        loadReport()
    }

    override fun onJsonReceived(response: JSONObject) {
        AppUtils.dismissDialog()

        // Any error key closes the screen before the rest of the response is read, so no partial
        // marks are shown.
        if (response.has("error")) {
            Toast.makeText(applicationContext, "Please try after some time", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        // getBoolean throws if the key is absent or is neither a boolean nor the text true or
        // false. A false value gets the same toast and finish as an error.
        val status = response.getBoolean("response")
        if (status) {
            val assessmentTestObj = response.getJSONObject("assessment_test_data")
            val subjectWiseDataArray = response.getJSONArray("subject_wise_assessment_test_data")
            firstResults = JSONArray()
            secondResults = JSONArray()
            thirdResults = JSONArray()
            fourthResults = JSONArray()
            firstTallyMap = ArrayMap()
            secondTallyMap = ArrayMap()
            thirdTallyMap = ArrayMap()
            fourthTallyMap = ArrayMap()
            totalMarks = assessmentTestObj.getString("total_marks")
            marksGained = assessmentTestObj.getString("marks_gained")

            val count = subjectWiseDataArray.length()
            var mathsObj: JSONObject? = null
            var physicsObj: JSONObject? = null
            var chemistryObj: JSONObject? = null
            var biologyObj: JSONObject? = null

            // Each row is matched by subject_name ignoring case, so "physics" fills the Physics
            // slot. Any other name, "Chemistry" or "English" alike, goes to the chemistry slot. If
            // a name repeats, the later row replaces the earlier one.
            for (i in 0 until count) {
                val subjectArray = subjectWiseDataArray.getJSONObject(i)
                Log.e("subjectData", "subject: $subjectArray")
                val subjectName = subjectArray.getString("subject_name")
                if (subjectName.equals("MATHS", ignoreCase = true)) {
                    mathsObj = subjectArray
                } else if (subjectName.equals("BIOLOGY", ignoreCase = true)) {
                    biologyObj = subjectArray
                } else if (subjectName.equals("PHYSICS", ignoreCase = true)) {
                    physicsObj = subjectArray
                } else {
                    chemistryObj = subjectArray
                }
            }

            // Only subjects found in the response replace their defaults. For example, Maths
            // marks_gained "32" and total_marks "60" later show as "32/60".
            if (mathsObj != null) {
                mathsMarks = mathsObj.getString("marks_gained")
                mathsTotal = mathsObj.getString("total_marks")
            }
            if (physicsObj != null) {
                physicsMarks = physicsObj.getString("marks_gained")
                physicsTotal = physicsObj.getString("total_marks")
            }
            if (chemistryObj != null) {
                chemistryMarks = chemistryObj.getString("marks_gained")
                chemistryTotal = chemistryObj.getString("total_marks")
            }
            if (biologyObj != null) {
                biologyMarks = biologyObj.getString("marks_gained")
                biologyTotal = biologyObj.getString("total_marks")

            }

            // Physics and Chemistry are always written. Of Biology and Maths, only the one visible
            // for this category is written, matching the visibility set in readIntentExtras.
            findViewById<GradientTextView>(R.id.tvTotalMarks).text = marksGained+"/"+totalMarks
            findViewById<TextView>(R.id.tvPhysicsMarks).text = physicsMarks+"/"+physicsTotal
            findViewById<TextView>(R.id.tvChemistryMarks).text = chemistryMarks+"/"+chemistryTotal
            if(testCategory == "NEET") {
                findViewById<TextView>(R.id.tvBiologyMarks).text = biologyMarks+"/"+biologyTotal
            } else{
                findViewById<TextView>(R.id.tvMathsMarks).text = mathsMarks+"/"+mathsTotal
            }
        } else {
            // A response value of false is handled like an error key: toast, then close.
            Toast.makeText(applicationContext, "Please try after some time", Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}
