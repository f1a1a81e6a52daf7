package com.welvodor.fulllengthtest

import android.app.Dialog
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.callback.ActivityCallback
import app.model.QuestionDetail
import app.question.PaletteAdapter
import app.question.QuestionNavAdapter
import com.welvodor.R
import com.welvodor.customTextView.GradientTextView
import com.welvodor.utils.ValueCallback
import com.welvodor.utils.WrapContentViewPager
import org.json.JSONArray

class FullLengthTestActivity : AppCompatActivity(), ActivityCallback, PaletteAdapter.PaletteClickListener {

    /**
     * The values from here to sectionQuestionLimit are passed to the pager unchanged on every
     * section switch; selectSection never changes them.
     */
    private var correctMarks: Int = 0
    private var answeredCount2 = 0
    private var answeredCount = 0
    private var correctCount = 0
    private var sectionQuestionLimit = 0

    private lateinit var tvSubjectChip: TextView
    private var fullLengthTab = 0
    private var questions: MutableList<QuestionDetail>? = null
    private var physicsQuestions: MutableList<QuestionDetail>? = null
    private var chemistryQuestions: MutableList<QuestionDetail>? = null
    private var mathsQuestions: MutableList<QuestionDetail>? = null
    private var zoologyQuestions: MutableList<QuestionDetail>? = null
    private var questionAdapter: QuestionNavAdapter? = null
    private var biologyQuestions: MutableList<QuestionDetail>? = null
    private var progressDialog: Dialog? = null

    /**
     * Attempt array of the section on screen. The per-subject arrays below are where it is parked
     * while another section is shown.
     */
    private var attemptArray: JSONArray? = null
    private var mathsAttemptArray: JSONArray? = null
    private var physicsAttemptArray: JSONArray? = null
    private var chemistryAttemptArray: JSONArray? = null
    private var botanyAttemptArray: JSONArray? = null
    private var zoologyAttemptArray: JSONArray? = null
    private var isMathsSection: Boolean = false
    private var mathsAttemptCount: Int = 0
    private var chemistryAttemptCount: Int = 0
    /**
     * Holds the Physics attempt count. The Physics branch both saves into it and restores from it.
     */
    private var chemistrySavedIndex: Int = 0
    /**
     * Shared by the BIOLOGY and BOTANY sections: both save into it, and the Botany branch restores
     * from it.
     */
    private var biologySavedIndex: Int = 0
    private var zoologyAttemptCount: Int = 0
    private var subjectKey: String = ""
    /**
     * Upper-case section key, while selectSection takes title-case names. It is empty before the
     * first switch, so the first save step matches no branch and stores nothing.
     */
    private var currentSection: String = ""
    private var scrollQuestionId = ""

    /**
     * Switches the test to the given subject section: keeps the attempt state of the section
     * being left and loads the question palette and pager of the new one. If the new section
     * has no questions, the live test is loaded again instead.
     */
    fun selectSection(selection: String) {
        Log.e("submit_full_test","setSelection next section "+selection)
        when (selection) {

            "Chemistry" -> {
                Log.e("check_current_selection",selection)
                // Re-selecting the shown section does nothing. currentSection is set before the
                // empty-question check, so after a fallback to loadLiveTest a second call with the
                // same name also returns here.
                if (currentSection=="CHEMISTRY")return
                findViewById<Button>(R.id.btnNext)?.visibility = View.GONE
                findViewById<Button>(R.id.btnSubmit)?.visibility = View.GONE

                // The text changes while the button stays hidden. Physics and Botany leave the
                // text as it was.
                findViewById<Button>(R.id.btnSubmit)?.setText("Next Section")
                isMathsSection = false
                // This must run before currentSection is reassigned. It reads the old key to
                // decide where the live count and array go; swapping the order would file them
                // under the new section.
                when(currentSection) {
                    "CHEMISTRY"->{
                        chemistryAttemptCount = testPagerAdapter.attemptedNumerical
                        chemistryAttemptArray = attemptArray
                    }
                    "MATHS"->{
                        mathsAttemptCount = testPagerAdapter.attemptedNumerical
                        mathsAttemptArray = attemptArray
                    }
                    "PHYSICS"->{
                         chemistrySavedIndex = testPagerAdapter.attemptedNumerical
                        physicsAttemptArray = attemptArray
                    }
                    "ZOOLOGY"->{
                        zoologyAttemptCount = testPagerAdapter.attemptedNumerical
                        zoologyAttemptArray = attemptArray
                    }
                    "BIOLOGY"->{
                        biologySavedIndex = testPagerAdapter.attemptedNumerical
                        botanyAttemptArray = attemptArray
                    }
                    "BOTANY"->{
                        biologySavedIndex = testPagerAdapter.attemptedNumerical
                        botanyAttemptArray = attemptArray
                    }

                    else -> {}
                }
                    // The subject chip changes even when the section turns out to be empty and the
                    // method falls back to loadLiveTest.
                    selectSubject("CHEMISTRY")
                currentSection="CHEMISTRY"
                // A null list and an empty list are treated alike. The attempt count is reset to 0
                // and the live test reloads, and the pager keeps its previous questions.
                if (chemistryQuestions!=null){
                    if(chemistryQuestions?.isEmpty()!!){
                        testPagerAdapter.attemptedNumerical =0
                        loadLiveTest()
                        return}
                }else{
                    testPagerAdapter.attemptedNumerical =0
                    loadLiveTest()
                    return}
                // On a first visit the saved count is still 0 and the saved array still null, so
                // the section starts with no attempts.
                testPagerAdapter.attemptedNumerical =chemistryAttemptCount
                attemptArray = chemistryAttemptArray
                Log.e("check_full_length_crs","chemistryAttemptArray ${attemptArray?.length()}")
                questions=chemistryQuestions
                val qRecyclerView: RecyclerView? = findViewById(R.id.qRecyclerView)
                // Five palette cells per row. For example, 23 questions fill four full rows and
                // leave three cells in the fifth.
                qRecyclerView?.layoutManager = GridLayoutManager(this, 5)
                // A new adapter on each switch drops the old palette's selection, so the palette
                // starts at position 0.
                questionAdapter = QuestionNavAdapter(null)
                questionAdapter!!.setFallbackQuestions(questions)
                questionAdapter!!.setSelectedPosition(0)
                questionAdapter!!.setSelectionListener(object : ValueCallback<Any?> {
                    fun selectPage(page: Int) {
                        findViewById<WrapContentViewPager?>(R.id.viewPager)?.setCurrentItem(page)
                    }

                    override fun accept(value: Any?) {
                        // The palette must send a number. A null or non-numeric value throws here
                        // instead of turning the page.
                        selectPage((value as kotlin.Number).toInt())
                    }
                })
                qRecyclerView?.adapter = questionAdapter
                // The counter always restarts at "01", even when the section was visited before.
                // With 30 questions it reads "Question 01 / 30".
                findViewById<GradientTextView>(R.id.tvQuestionNo)?.text =
                    "Question " + "01" + " / " + questions!!.size
                findViewById<TextView>(R.id.tv_finalSubmit).visibility = View.VISIBLE

                // The dialog is dismissed only when it is showing.
                if (progressDialog != null && progressDialog?.isShowing == true) progressDialog?.dismiss()
                // Questions and counts are set before the adapter is reattached below, so the
                // pager builds its pages from the new section's list.
                testPagerAdapter.setQuestions(questions!!)
                testPagerAdapter.setNumericalCount(correctCount)
            testPagerAdapter.setMultipleCount(correctMarks)
                testPagerAdapter.setSingleCount(sectionQuestionLimit)
                val viewPager1: WrapContentViewPager? =
                    findViewById(R.id.viewPager)
                viewPager1?.adapter = testPagerAdapter
                // Both calls run on every switch that reaches this point, never on the
                // empty-section path.
                startCountdown()
                startTimer()
            }

            "Maths" -> {
                Log.e("check_current_selection",selection)
                if (currentSection=="MATHS")return
                findViewById<Button>(R.id.btnNext)?.visibility = View.GONE
                findViewById<Button>(R.id.btnSubmit)?.visibility = View.GONE

                findViewById<Button>(R.id.btnSubmit)?.setText("Next Section")
                isMathsSection = false
                when(currentSection) {
                    "CHEMISTRY"->{
                        chemistryAttemptCount = testPagerAdapter.attemptedNumerical
                        chemistryAttemptArray = attemptArray
                        Log.e("fullLengthTest","chemistryattemps: "+chemistryAttemptCount)
                    }
                    "MATHS"->{
                        mathsAttemptCount = testPagerAdapter.attemptedNumerical
                        mathsAttemptArray = attemptArray
                    }
                    "PHYSICS"->{
                        // Physics keeps its count in chemistrySavedIndex, not
                        // chemistryAttemptCount, so the two Chemistry-named fields do not clash.
                        chemistrySavedIndex = testPagerAdapter.attemptedNumerical
                        physicsAttemptArray = attemptArray
                    }
                    "ZOOLOGY"->{
                        zoologyAttemptCount = testPagerAdapter.attemptedNumerical
                        zoologyAttemptArray = attemptArray
                    }
                    "BIOLOGY"->{
                        // BIOLOGY and BOTANY write to the same count and array, so whichever is
                        // left last is the one kept.
                        biologySavedIndex = testPagerAdapter.attemptedNumerical
                        botanyAttemptArray = attemptArray
                    }
                    "BOTANY"->{
                        biologySavedIndex = testPagerAdapter.attemptedNumerical
                        botanyAttemptArray = attemptArray
                    }
                    else -> {}
                }
                selectSubject("MATHS")
                currentSection="MATHS"
                if (mathsQuestions!=null){
                    if(mathsQuestions?.isEmpty()!!){
                        testPagerAdapter.attemptedNumerical =0
                        loadLiveTest()
                        return}
                }else{
                    testPagerAdapter.attemptedNumerical =0
                    loadLiveTest()
                    return}
                testPagerAdapter.attemptedNumerical =mathsAttemptCount
                attemptArray = mathsAttemptArray
                Log.e("check_full_length_crs","mathsAttemptArray ${attemptArray?.length()}")
                questions=mathsQuestions
                val qRecyclerView: RecyclerView? = findViewById(R.id.qRecyclerView)
                qRecyclerView?.layoutManager = GridLayoutManager(this, 5)
                questionAdapter = QuestionNavAdapter(null)
                questionAdapter!!.setFallbackQuestions(questions)
                questionAdapter!!.setSelectedPosition(0)
                questionAdapter!!.setSelectionListener(object : ValueCallback<Any?> {
                    fun selectPage(page: Int) {
                        findViewById<WrapContentViewPager?>(R.id.viewPager)?.setCurrentItem(page)
                    }

                    override fun accept(value: Any?) {
                        selectPage((value as kotlin.Number).toInt())
                    }
                })
                qRecyclerView?.adapter = questionAdapter
                findViewById<GradientTextView>(R.id.tvQuestionNo)?.text =
                    "Question " + "01" + " / " + questions!!.size
                findViewById<TextView>(R.id.tv_finalSubmit).visibility = View.VISIBLE

                if (progressDialog != null && progressDialog?.isShowing == true) progressDialog?.dismiss()
                testPagerAdapter.setQuestions(questions!!)
                testPagerAdapter.setNumericalCount(correctCount)
            testPagerAdapter.setMultipleCount(correctMarks)
                testPagerAdapter.setSingleCount(sectionQuestionLimit)
                val viewPager1: WrapContentViewPager? =
                    findViewById(R.id.viewPager)
                viewPager1?.adapter = testPagerAdapter
                startCountdown()
                startTimer()
            }

            "Physics" -> {
                Log.e("check_current_selection",selection)
                if (currentSection=="PHYSICS")return
                findViewById<Button>(R.id.btnNext)?.visibility = View.GONE
                findViewById<Button>(R.id.btnSubmit)?.visibility = View.GONE
                // Set to true only for Physics and Botany; the other sections set it to false.
                isMathsSection = true

                when(currentSection) {
                    "CHEMISTRY"->{
                        chemistryAttemptCount = testPagerAdapter.attemptedNumerical
                        chemistryAttemptArray = attemptArray
                        Log.e("fullLengthTest","chemistryattemps: "+chemistryAttemptCount)
                    }
                    "MATHS"->{
                        mathsAttemptCount = testPagerAdapter.attemptedNumerical
                        mathsAttemptArray = attemptArray
                    }
                    "PHYSICS"->{
                        chemistrySavedIndex = testPagerAdapter.attemptedNumerical
                        physicsAttemptArray = attemptArray
                    }
                    "ZOOLOGY"->{
                        zoologyAttemptCount = testPagerAdapter.attemptedNumerical
                        zoologyAttemptArray = attemptArray
                    }
                    "BIOLOGY"->{
                        biologySavedIndex = testPagerAdapter.attemptedNumerical
                        botanyAttemptArray = attemptArray
                    }
                    "BOTANY"->{
                        biologySavedIndex = testPagerAdapter.attemptedNumerical
                        botanyAttemptArray = attemptArray
                    }
                    else -> {}
                }
                selectSubject("PHYSICS")
                currentSection="PHYSICS"
                if (physicsQuestions!=null){
                    if(physicsQuestions?.isEmpty()!!){
                        testPagerAdapter.attemptedNumerical =0
                        loadLiveTest()
                        return}
                }else{
                    testPagerAdapter.attemptedNumerical =0
                    loadLiveTest()
                    return}
                // This restores from chemistrySavedIndex, the same field the Physics save step
                // writes.
                testPagerAdapter.attemptedNumerical =chemistrySavedIndex
                attemptArray = physicsAttemptArray
                Log.e("check_full_length_crs","physicsAttemptArray ${attemptArray?.length()}")

                questions=physicsQuestions
                val qRecyclerView: RecyclerView? = findViewById(R.id.qRecyclerView)
                qRecyclerView?.layoutManager = GridLayoutManager(this, 5)
                questionAdapter = QuestionNavAdapter(null)
                questionAdapter!!.setFallbackQuestions(questions)
                questionAdapter!!.setSelectedPosition(0)
                questionAdapter!!.setSelectionListener(object : ValueCallback<Any?> {
                    fun selectPage(page: Int) {
                        findViewById<WrapContentViewPager?>(R.id.viewPager)?.setCurrentItem(page)
                    }

                    override fun accept(value: Any?) {
                        selectPage((value as kotlin.Number).toInt())
                    }
                })
                qRecyclerView?.adapter = questionAdapter

                findViewById<GradientTextView>(R.id.tvQuestionNo)?.text =
                    "Question " + "01" + " / " + questions!!.size
                findViewById<TextView>(R.id.tv_finalSubmit).visibility = View.VISIBLE

                if (progressDialog != null && progressDialog?.isShowing == true) progressDialog?.dismiss()
                testPagerAdapter.setQuestions(questions!!)
                testPagerAdapter.setNumericalCount(correctCount)
            testPagerAdapter.setMultipleCount(correctMarks)
                testPagerAdapter.setSingleCount(sectionQuestionLimit)
                val viewPager1: WrapContentViewPager? =
                    findViewById(R.id.viewPager)
                viewPager1?.adapter = testPagerAdapter
                startCountdown()
                startTimer()
            }

            "Zoology" -> {
                if (currentSection=="ZOOLOGY")return
                // Zoology sets the text before hiding the buttons, and it logs nothing on entry.
                findViewById<Button>(R.id.btnSubmit)?.setText("Next Section")
                findViewById<Button>(R.id.btnNext)?.visibility = View.GONE
                findViewById<Button>(R.id.btnSubmit)?.visibility = View.GONE
                isMathsSection = false
                when(currentSection) {
                    "CHEMISTRY"->{
                        chemistryAttemptCount = testPagerAdapter.attemptedNumerical
                        chemistryAttemptArray = attemptArray
                    }
                    "MATHS"->{
                        mathsAttemptCount = testPagerAdapter.attemptedNumerical
                        mathsAttemptArray = attemptArray
                    }
                    "PHYSICS"->{
                        chemistrySavedIndex = testPagerAdapter.attemptedNumerical
                        physicsAttemptArray = attemptArray
                    }
                    "ZOOLOGY"->{
                        zoologyAttemptCount = testPagerAdapter.attemptedNumerical
                        zoologyAttemptArray = attemptArray
                    }
                    "BIOLOGY"->{
                        biologySavedIndex = testPagerAdapter.attemptedNumerical
                        botanyAttemptArray = attemptArray
                    }
                    "BOTANY"->{
                        biologySavedIndex = testPagerAdapter.attemptedNumerical
                        botanyAttemptArray = attemptArray
                    }

                    else -> {}
                }
                selectSubject("ZOOLOGY")
                currentSection="ZOOLOGY"
                if (zoologyQuestions!=null){
                    if(zoologyQuestions?.isEmpty()!!){
                        testPagerAdapter.attemptedNumerical =0
                        loadLiveTest()
                        return}
                }else{
                    testPagerAdapter.attemptedNumerical =0
                    loadLiveTest()
                    return}
                testPagerAdapter.attemptedNumerical =zoologyAttemptCount
                attemptArray = zoologyAttemptArray
                // The log tag text names chemistry, but the array logged is the Zoology one
                // restored just above.
                Log.e("check_full_length_crs","chemistryAttemptArray ${attemptArray?.length()}")
                questions=zoologyQuestions
                val qRecyclerView: RecyclerView? = findViewById(R.id.qRecyclerView)
                qRecyclerView?.layoutManager = GridLayoutManager(this, 5)
                questionAdapter = QuestionNavAdapter(null)
                questionAdapter!!.setFallbackQuestions(questions)
                questionAdapter!!.setSelectedPosition(0)
                questionAdapter!!.setSelectionListener(object : ValueCallback<Any?> {
                    fun selectPage(page: Int) {
                        findViewById<WrapContentViewPager?>(R.id.viewPager)?.setCurrentItem(page)
                    }

                    override fun accept(value: Any?) {
                        selectPage((value as kotlin.Number).toInt())
                    }
                })
                qRecyclerView?.adapter = questionAdapter


                findViewById<GradientTextView>(R.id.tvQuestionNo)?.text =
                    "Question " + "01" + " / " + questions!!.size
                findViewById<TextView>(R.id.tv_finalSubmit).visibility = View.VISIBLE

                if (progressDialog != null && progressDialog?.isShowing == true) progressDialog?.dismiss()
                testPagerAdapter.setQuestions(questions!!)
                testPagerAdapter.setNumericalCount(correctCount)
            testPagerAdapter.setMultipleCount(correctMarks)
                testPagerAdapter.setSingleCount(sectionQuestionLimit)
                val viewPager1: WrapContentViewPager? =
                    findViewById(R.id.viewPager)
                viewPager1?.adapter = testPagerAdapter
                startCountdown()
                startTimer()
            }

            "Botany" -> {
                Log.e("check_current_selection",selection)
                if (currentSection=="BOTANY")return
                findViewById<Button>(R.id.btnNext)?.visibility = View.GONE
                findViewById<Button>(R.id.btnSubmit)?.visibility = View.GONE
                isMathsSection = true

                when(currentSection) {
                    "CHEMISTRY"->{
                        chemistryAttemptCount = testPagerAdapter.attemptedNumerical
                        chemistryAttemptArray = attemptArray
                    }
                    "MATHS"->{
                        mathsAttemptCount = testPagerAdapter.attemptedNumerical
                        mathsAttemptArray = attemptArray
                    }
                    "PHYSICS"->{
                        chemistrySavedIndex = testPagerAdapter.attemptedNumerical
                        physicsAttemptArray = attemptArray
                    }
                    "ZOOLOGY"->{
                        zoologyAttemptCount = testPagerAdapter.attemptedNumerical
                        zoologyAttemptArray = attemptArray
                    }
                    "BIOLOGY"->{
                        biologySavedIndex = testPagerAdapter.attemptedNumerical
                        botanyAttemptArray = attemptArray
                    }
                    "BOTANY"->{
                        biologySavedIndex = testPagerAdapter.attemptedNumerical
                        botanyAttemptArray = attemptArray
                    }
                    else -> {}
                }
                selectSubject("BOTANY")
                currentSection="BOTANY"
                // Botany is backed by biologyQuestions, and its attempt state comes from
                // biologySavedIndex and botanyAttemptArray.
                if (biologyQuestions!=null){
                    if(biologyQuestions?.isEmpty()!!){
                        testPagerAdapter.attemptedNumerical =0
                        loadLiveTest()
                        return}
                }else{
                    testPagerAdapter.attemptedNumerical =0
                    loadLiveTest()
                    return}
                testPagerAdapter.attemptedNumerical =biologySavedIndex
                attemptArray = botanyAttemptArray
                Log.e("check_full_length_crs","biologyAttemptArray ${attemptArray?.length()}")

                questions=biologyQuestions
                val qRecyclerView: RecyclerView? = findViewById(R.id.qRecyclerView)
                qRecyclerView?.layoutManager = GridLayoutManager(this, 5)
                questionAdapter = QuestionNavAdapter(null)
                questionAdapter!!.setFallbackQuestions(questions)
                questionAdapter!!.setSelectedPosition(0)
                questionAdapter!!.setSelectionListener(object : ValueCallback<Any?> {
                    fun selectPage(page: Int) {
                        findViewById<WrapContentViewPager?>(R.id.viewPager)?.setCurrentItem(page)
                    }

                    override fun accept(value: Any?) {
                        selectPage((value as kotlin.Number).toInt())
                    }
                })
                qRecyclerView?.adapter = questionAdapter
                findViewById<GradientTextView>(R.id.tvQuestionNo)?.text =
                    "Question " + "01" + " / " + questions!!.size
                findViewById<TextView>(R.id.tv_finalSubmit).visibility = View.VISIBLE

                if (progressDialog != null && progressDialog?.isShowing == true) progressDialog?.dismiss()
                testPagerAdapter.setQuestions(questions!!)
                testPagerAdapter.setNumericalCount(correctCount)
            testPagerAdapter.setMultipleCount(correctMarks)
                testPagerAdapter.setSingleCount(sectionQuestionLimit)
                val viewPager1: WrapContentViewPager? =
                    findViewById(R.id.viewPager)
                viewPager1?.adapter = testPagerAdapter
                startCountdown()
                startTimer()
            }

            else -> {
                // Unknown selection: only logged
                Log.e("check_current_selection","else")
            }
        }

    }
}
