/*
 * Shows a student's performance dashboard: it asks a presenter for a performance report, turns the
 * returned JSON into labels, coloured progress bars and two bar charts, and can share a picture of
 * the screen. Control runs from onViewCreated, and from onHiddenChanged when the fragment is shown
 * again, into getUserPerformanceNew; the presenter's reply comes back through showItem, which
 * parses it with Gson and fills the subject fields and the chart series lists. Those fields and
 * lists are shared state that selectSubjectTab and selectReportTab read each time a tab is tapped,
 * and showItem is also where the tab listeners are attached, so tabs only respond after a response
 * has arrived. The stored stream name decides throughout whether the fourth subject slot means
 * maths or biology. onRefresh starts a separate sharing path: a permission check, a view capture,
 * a save to the gallery on an IO thread and a share chooser on the main thread.
 */
package app.topicselection

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.util.ArrayMap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.api2.RestApi
import app.performance.PerformanceResponseData
import app.performance.PerformanceResponseData.Data.BySubjectData
import app.presenter6.DetailsPresenter
import app.view.DetailsView

import adapters.PlanAdapter

import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.customBarChart.RoundedBarChart
import com.welvodor.customTextView.GradientTextView
import com.welvodor.customTextView.VerticalTextView
import com.welvodor.utils.AppUtils
import com.welvodor.utils.PercentFormatter
import com.welvodor.utils.PermissionHelper
import com.welvodor.utils.PrefsHelper

import analytics.Analytics

import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.math.RoundingMode

import org.json.JSONObject
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

/**
 * Serves as the DetailsView that the presenter reports to and as a Reloadable whose onRefresh
 * shares the screen. The subject objects and series lists below outlive a single load and are
 * replaced by each successful showItem call rather than merged with earlier data.
 */
class PerformanceFragment : Fragment(), DetailsView, Reloadable {
    /**
     * Assigned in onViewCreated; calling getUserPerformanceNew before that throws, because the
     * lateinit has no value yet.
     */
    private lateinit var performanceFragmentPresenter: DetailsPresenter

    /**
     * Overall accuracy from the latest response, rounded to two places; subject tab 0 charts it.
     * It stays 0 until a response arrives, and 0 makes the distribution chart show the tvLined
     * view with no highlighted bar.
     */
    private var lastPercentage = 0f
    /**
     * One object per subject taken from bySubjectData, matched by exact name. They are not reset
     * before a load, so a subject that a later response leaves out keeps its earlier object; null
     * means no response has named that subject yet.
     */
    private var physicsSubjectData: BySubjectData? = null
    private var chemisterySubjectData: BySubjectData? = null
    private var maathsSubjectData: BySubjectData? = null
    private var biologySubjectData: BySubjectData? = null

    /**
     * Lazy, so initializeView, which attaches it, and showItem, which feeds it weekData, work on
     * the same adapter whichever runs first.
     */
    val adapter by lazy { PlanAdapter() }


    /**
     * Date labels plus five series that showItem rebuilds in step: index i of each series belongs
     * to labels[i]. totalList holds the overall percentile, averageList physics, studyList
     * chemistry, and only one of maathsList and biologyList is filled, chosen by streamName.
     */
    private var labels = ArrayList<String>()
    private var totalList = ArrayList<Float>()
    private var averageList = ArrayList<Float>()
    private var studyList = ArrayList<Float>()
    private var maathsList = ArrayList<Float>()
    private var biologyList = ArrayList<Float>()
    /**
     * Formatted activity score kept for the streak dialog; it is empty until the first successful
     * response, and the dialog then shows 0.
     */
    private var streakCount: String = ""


    companion object {


        /**
         * Builds a fragment with no arguments; all data comes from preferences and the network
         * after the view exists.
         */
        fun newFragment(): PerformanceFragment {
            return PerformanceFragment();
        }

        /**
         * Holds the fragment that most recently reached onViewCreated, typed as Reloadable.
         * Reading it before any instance got that far throws UninitializedPropertyAccessException,
         * and each new instance replaces the earlier one.
         */
        lateinit var performanceClick: Reloadable
    }

    /**
     * Inflation only; lookups, listeners and the first load all happen in onViewCreated, once the
     * view tree exists.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_performance, container, false)
    }

    override fun onDetach() {
        // The analytics event is sent every time the fragment detaches from its host, not when
        // data loads.
        super.onDetach()
        Analytics.track("get_user_performance");
    }


    /**
     * Copied from preferences in onViewCreated; the exact text ENGINEERING selects maths for the
     * fourth subject slot, and every other value selects biology.
     */
    private var streamName = ""
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reloads whenever a hidden fragment is shown again through show/hide, but not while it is
        // being removed, so returning to this screen fetches fresh numbers.
        if (!hidden && !isRemoving) {
            getUserPerformanceNew()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The REST client is built from a token and a user id read from preferences, and the
        // presenter receives it together with this fragment as the view it reports back to.
        val restApi = RestApi.create(
            PrefsHelper.getInstance().getString(requireActivity(), "api_tokenn"),
            PrefsHelper.getInstance().getString(requireActivity(), "id")
        )
        performanceFragmentPresenter = DetailsPresenter(restApi, this)
        streamName = PrefsHelper.getInstance().getString(requireActivity(), "stream_name")

        // Stored in the companion so that a Reloadable reference to this instance can be reached
        // without holding the fragment itself.
        performanceClick = this
        // The load starts before initializeView runs; showItem reaches the adapter through the
        // lazy property, so setPlans works even if it runs before the adapter is attached.
        getUserPerformanceNew()


        initializeView()
        Log.e("check_user_performance", "PerformanceFragment")
        Log.e("check_screen", "PerformanceFragment")
    }

    /**
     * Lays out the plan list as a horizontal row and wires the streak row to the streak dialog;
     * both lookups of rvPlans return the same RecyclerView.
     */
    private fun initializeView() {
        view?.findViewById<RecyclerView>(R.id.rvPlans)?.adapter = adapter
        view?.findViewById<RecyclerView>(R.id.rvPlans)?.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.HORIZONTAL, false
        )
        view?.findViewById<LinearLayout>(R.id.llStreak)?.setOnClickListener {
            showStreakDialog()

        }


    }

    private fun showStreakDialog() {
        // A new dialog is built on every tap; it can be closed with back, by touching outside it
        // or with tvClose.
        val customDialog = Dialog(requireContext())
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        customDialog.setCancelable(true)
        customDialog.setCanceledOnTouchOutside(true)
        customDialog.setContentView(R.layout.dialog_activity_performance)

        val window = customDialog.window
        // A transparent window background leaves only the layout's own drawing visible in place of
        // the default dialog frame.
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT));

        val tvOkay = customDialog.findViewById<TextView>(R.id.tvClose)
        val streakTextView = customDialog.findViewById<TextView>(R.id.tvStreakCount)

        tvOkay.setOnClickListener {
            customDialog.dismiss()
        }
        // streakCount is empty before any successful response, so 0 is shown instead of a blank
        // field.
        if (streakCount.length > 0) {
            streakTextView?.text = streakCount
        } else {
            streakTextView?.text = "0"
        }

        // Show the custom dialog
        customDialog.show()
    }

    /**
     * Calls showProgressDialog, then asks the presenter for the report get_user_performance_v2 for
     * the stored user id; showItem calls AppUtils.dismissDialog once the reply is handled.
     */
    private fun getUserPerformanceNew() {

        AppUtils.run { requireContext().showProgressDialog() }
        Log.e("check_user_performance", "call")
        val data = ArrayMap<String, String>()
        data["user_id"] = PrefsHelper.getInstance().getString(requireActivity(), "id")
        performanceFragmentPresenter.loadDetails("get_user_performance_v2", data)

    }


    /**
     * Runs once per response. Both branches dismiss the dialog first; a response containing an
     * error key only shows a toast and leaves every field, list and view from the previous load as
     * it was.
     */
    override fun showItem(response: JSONObject) {
        Log.e("check_home_performance", "onUserPerformanceDataLoadedNew " + response.toString())
        AppUtils.dismissDialog()
        if (response.has("error")) {
            Toast.makeText(requireContext(), "Something went wrong!", Toast.LENGTH_SHORT).show()
        } else {
            // Gson maps the whole JSON text onto PerformanceResponseData; the code below reads
            // data, weekData, overallData, bySubjectData and syllabusData without null checks, so
            // the response must contain them.
            val gson = Gson()
            val performanceData =
                gson.fromJson(response.toString(), PerformanceResponseData::class.java)
            Log.e("check_home_performance", "weekdata " + performanceData.data.weekData.size)

            // This local streakCount shadows the field; the field is written explicitly through
            // this.streakCount so that the streak dialog shows the same formatted text as
            // tvStreakCount.
            val streakCount = performanceData.data.activityScore

            view?.findViewById<MaterialTextView>(R.id.tvStreakCount)?.text =
                AppController.instance?.formatNumber(streakCount.toLong())
            this.streakCount = AppController.instance?.formatNumber(streakCount.toLong())!!

            // Holds the overall percentile. Rounding goes float to double to BigDecimal at two
            // decimal places with HALF_EVEN; for example 87.456 becomes 87.46 and is shown as
            // 87.46%.
            val biologyPercentile =
                BigDecimal(performanceData.data.overallData.overAllPercentile.toFloat().toDouble())
                    .setScale(2, RoundingMode.HALF_EVEN).toFloat()
            view?.findViewById<MaterialTextView>(R.id.tvBiologyPercantile)?.text =
                "${String.format("%.2f", biologyPercentile)}" + "%"
            // The overall rank is passed to formatNumber as a Long and shown in tlastExamDate.
            var dateTime = performanceData.data.overallData.overallRank


            view?.findViewById<GradientTextView>(R.id.tlastExamDate)?.setText(
                AppController.instance?.formatNumber(dateTime.toLong())!!
            )
            // Overall accuracy rounded to two places, then printed with four decimals, so 87.456
            // becomes 87.46 and displays as 87.4600; the same rounded value becomes lastPercentage
            // for subject tab 0.
            val chemistryPercentile =
                BigDecimal(performanceData.data.overallData.overAllAccuracy.toFloat().toDouble())
                    .setScale(2, RoundingMode.HALF_EVEN).toFloat()

            view?.findViewById<GradientTextView>(R.id.tvAverageDate)?.setText(
                String.format("%.4f", chemistryPercentile)
            )
            lastPercentage = chemistryPercentile.toFloat()


            // weekData replaces the contents of the horizontal plan list.
            adapter.setPlans(performanceData!!.data.weekData)

            performanceData?.let {
                // Names must match exactly and case-sensitively; a subject spelled any other way
                // is ignored, and if a name repeats, the last entry in the list wins.
                for (i in it.data.bySubjectData) {
                    if (i.subjectName.equals("Physics")) {
                        physicsSubjectData = i
                    }
                    if (i.subjectName.equals("Chemistry")) {
                        chemisterySubjectData = i
                    }
                    if (i.subjectName.equals("Biology")) {
                        biologySubjectData = i
                    }
                    if (i.subjectName.equals("Maths")) {
                        maathsSubjectData = i
                    }
                }
            }


            Log.e("check_home_performance", "physicsSubjectData " + physicsSubjectData)
            Log.e("check_home_performance", "chemisterySubjectData " + chemisterySubjectData)
            Log.e("check_home_performance", "biologySubjectData " + biologySubjectData)
            Log.e("check_home_performance", "mathsSubjectData " + maathsSubjectData)

            // Series are cleared before rebuilding, so a reload replaces the previous values
            // instead of appending to them.
            labels.clear()
            totalList.clear()
            averageList.clear()
            studyList.clear()
            maathsList.clear()
            biologyList.clear()
            // One entry of the graph data becomes one bar per series and one x label, in the order
            // the server sends them.
            performanceData.data.userPercentileGraphData?.let {
                for (i in it.indices) {
                    Log.e(
                        "check_weekly_data",
                        "date -- " + AppController.instance?.formatDate(it.get(i).dateTime)
                    )
                    // The formatDate result is force-unwrapped, so AppController.instance must be
                    // set or this throws.
                    labels.add(AppController.instance?.formatDate(it.get(i).dateTime)!!)
                    // Each graph point is rounded the same way as the headline figures, e.g.
                    // 63.789 gives 63.79, and is added at the same index as its label.
                    val totalPercentile = BigDecimal(it[i].overAllPercentile.toDouble())
                        .setScale(2, RoundingMode.HALF_EVEN).toFloat()
                    totalList.add(totalPercentile)
                    val physicsPercentile = BigDecimal(it[i].physicsPercentile.toDouble())
                        .setScale(2, RoundingMode.HALF_EVEN).toFloat()
                    averageList.add(physicsPercentile)
                    val chemistryPercentile = BigDecimal(it[i].chemistryPercentile.toDouble())
                        .setScale(2, RoundingMode.HALF_EVEN).toFloat()
                    studyList.add(chemistryPercentile)

                    // Only the stream subject's series grows and the other stays empty;
                    // selectReportTab(3) reads the one that matches streamName, so the series it
                    // draws has one value per label.
                    if (streamName.equals("ENGINEERING")) {
                        maathsList.add(
                            BigDecimal(it[i].mathsPercentile.toDouble())
                                .setScale(2, RoundingMode.HALF_EVEN).toFloat()
                        )
                    } else {
                        biologyList.add(
                            BigDecimal(it[i].biologyPercentile.toDouble())
                                .setScale(2, RoundingMode.HALF_EVEN).toFloat()
                        )

                    }

                }
            } ?: run {
                // With no graph data every series is empty, so each report tab shows tvMessage
                // instead of the weekly chart.
                labels.clear()
                totalList.clear()
                averageList.clear()
                studyList.clear()
                maathsList.clear()
                biologyList.clear()
            }
            Log.e("check_weekly_data", "totalList " + totalList)
            // Both tab groups return to their first position on every load; subject tab 0 reads
            // lastPercentage, so this call must come after that assignment above.
            selectSubjectTab(0)
            selectReportTab(0)
            // Listeners are attached here rather than in initializeView, so the report tabs only
            // respond once a response has filled the series; each load simply replaces them.
            view?.findViewById<LinearLayout>(R.id.llPhysicsWeekly)?.setOnClickListener {
                selectReportTab(0)
            }
            view?.findViewById<LinearLayout>(R.id.llChemistryWeekly)?.setOnClickListener {
                selectReportTab(1)
            }
            view?.findViewById<LinearLayout>(R.id.llBiologyWeekly)?.setOnClickListener {
                selectReportTab(2)
            }
            view?.findViewById<LinearLayout>(R.id.llMathsWeekly)?.setOnClickListener {
                selectReportTab(3)
            }



            // Subject tab 0 charts overall accuracy, and tabs 1 to 3 chart the subject percentile
            // of physics, chemistry and the stream subject, as handled in selectSubjectTab.
            view?.findViewById<LinearLayout>(R.id.llPhysics)?.setOnClickListener {
                selectSubjectTab(0)
            }
            view?.findViewById<LinearLayout>(R.id.llChemistry)?.setOnClickListener {
                selectSubjectTab(1)
            }
            view?.findViewById<LinearLayout>(R.id.llBiology)?.setOnClickListener {
                selectSubjectTab(2)
            }
            view?.findViewById<LinearLayout>(R.id.llMaths)?.setOnClickListener {
                selectSubjectTab(3)
            }


            // The stream decides what the shared fourth slot shows: titles, progressBar18 and
            // tvPercentage18 use maths for ENGINEERING and biology otherwise.
            if (streamName.equals("ENGINEERING")) {
                view?.findViewById<MaterialTextView>(R.id.tvBiologyPercentile)
                    ?.setText("Maths")
                view?.findViewById<MaterialTextView>(R.id.tvTopicTitleMaths)
                    ?.setText("Maths")
                // Missing subject data and an accuracy of exactly the text 0 both give an empty
                // bar, a 0% label and the colour for the 0..25 band.
                if (maathsSubjectData == null) {
                    view?.findViewById<ProgressBar>(R.id.progressBar18)?.progress = 0
                    view?.findViewById<MaterialTextView>(R.id.tvPercentage18)?.text = "0%"
                    view?.findViewById<MaterialTextView>(R.id.tvPercentage18)!!
                        .setTextColor(getScoreColor(0))
                } else {
                    if (maathsSubjectData?.subjectAccuracy == "0") {
                        view?.findViewById<ProgressBar>(R.id.progressBar18)?.progress = 0
                        view?.findViewById<MaterialTextView>(R.id.tvPercentage18)?.text =
                            "0%"
                        view?.findViewById<MaterialTextView>(R.id.tvPercentage18)!!
                            .setTextColor(getScoreColor(0))
                    } else {
                        // The parsed and rounded value only decides whether an accuracy exists; a
                        // non-numeric string makes toFloat throw NumberFormatException. The bar,
                        // its drawable, the text colour and the label all use parseWholeNumber on
                        // the raw string.
                        val maathsPercentile =
                            maathsSubjectData?.subjectAccuracy?.toFloat()
                                ?.let { BigDecimal(it.toDouble()) }
                                ?.setScale(2, RoundingMode.HALF_EVEN)?.toFloat()
                        if (maathsPercentile != null) {
                            // The progress value is force-unwrapped, so parseWholeNumber must
                            // return a number here or this throws.
                            view?.findViewById<ProgressBar>(R.id.progressBar18)?.progress =
                                maathsSubjectData?.subjectAccuracy?.let {
                                    AppController.instance?.parseWholeNumber(
                                        it
                                    )
                                }!!
                            // The drawable comes from the same whole number as the progress, so if
                            // parseWholeNumber returns 68 the bar turns yellow and for 90 green.
                            val drawableResId: Int = getProgressDrawable(
                                AppController.instance?.parseWholeNumber(maathsSubjectData?.subjectAccuracy!!)!!
                            )
                            view?.findViewById<ProgressBar>(R.id.progressBar18)!!
                                .setProgressDrawable(resources.getDrawable(drawableResId))

                            view?.findViewById<MaterialTextView>(R.id.tvPercentage18)!!
                                .setTextColor(
                                    getScoreColor(
                                        AppController.instance?.parseWholeNumber(
                                            maathsSubjectData?.subjectAccuracy!!
                                        )!!
                                    )
                                )
                            // The label is that whole number with a percent sign, matching the bar
                            // length.
                            view?.findViewById<MaterialTextView>(R.id.tvPercentage18)?.text =
                                "${
                                    AppController.instance?.parseWholeNumber(
                                        maathsSubjectData?.subjectAccuracy!!
                                    )
                                }" + "%"
                        }
                    }
                }
                // These four labels name the stream subject; the biology branch below sets the
                // same views to Biology.
                view?.findViewById<MaterialTextView>(R.id.tvTopic2)?.text =
                    "Maths"
                view?.findViewById<MaterialTextView>(R.id.tvWeekWiseTopic)?.text =
                    "Maths"
                view?.findViewById<MaterialTextView>(R.id.tvBiologyPercentiles)?.text =
                    "Maths"
                view?.findViewById<MaterialTextView>(R.id.tvStudyList)?.text =
                    "Maths"

            } else {
                view?.findViewById<MaterialTextView>(R.id.tvTopic2)?.text =
                    "Biology"
                view?.findViewById<MaterialTextView>(R.id.tvWeekWiseTopic)?.text =
                    "Biology"
                view?.findViewById<MaterialTextView>(R.id.tvBiologyPercentile)
                    ?.setText("Biology")
                view?.findViewById<MaterialTextView>(R.id.tvTopicTitleMaths)
                    ?.setText("Biology")
                view?.findViewById<MaterialTextView>(R.id.tvBiologyPercentiles)?.text =
                    "Biology"
                view?.findViewById<MaterialTextView>(R.id.tvStudyList)?.text =
                    "Biology"
                // Same three cases as maths, null data, the text 0, or a parsed accuracy, all
                // written to progressBar18 and tvPercentage18.
                if (biologySubjectData == null) {
                    view?.findViewById<ProgressBar>(R.id.progressBar18)?.progress = 0
                    view?.findViewById<MaterialTextView>(R.id.tvPercentage18)?.text = "0%"
                    view?.findViewById<MaterialTextView>(R.id.tvPercentage18)!!
                        .setTextColor(getScoreColor(0))
                } else {
                    if (biologySubjectData?.subjectAccuracy == "0") {
                        view?.findViewById<ProgressBar>(R.id.progressBar18)?.progress = 0
                        view?.findViewById<MaterialTextView>(R.id.tvPercentage18)?.text =
                            "0%"
                        view?.findViewById<MaterialTextView>(R.id.tvPercentage18)!!
                            .setTextColor(getScoreColor(0))
                    } else {
                        val biologySubjectPercentile =
                            biologySubjectData?.subjectAccuracy?.toFloat()
                                ?.let { BigDecimal(it.toDouble()) }
                                ?.setScale(2, RoundingMode.HALF_EVEN)?.toFloat()
                        if (biologySubjectPercentile != null) {
                            view?.findViewById<ProgressBar>(R.id.progressBar18)?.progress =
                                biologySubjectData?.subjectAccuracy?.let {
                                    AppController.instance?.parseWholeNumber(
                                        it
                                    )
                                }!!
                            val drawableResId: Int = getProgressDrawable(
                                AppController.instance?.parseWholeNumber(biologySubjectData?.subjectAccuracy!!)!!
                            )
                            view?.findViewById<ProgressBar>(R.id.progressBar18)!!
                                .setProgressDrawable(resources.getDrawable(drawableResId))

                            view?.findViewById<MaterialTextView>(R.id.tvPercentage18)!!
                                .setTextColor(
                                    getScoreColor(
                                        AppController.instance?.parseWholeNumber(
                                            biologySubjectData?.subjectAccuracy!!
                                        )!!
                                    )
                                )
                            view?.findViewById<MaterialTextView>(R.id.tvPercentage18)?.text =
                                "${
                                    AppController.instance?.parseWholeNumber(
                                        biologySubjectData?.subjectAccuracy!!
                                    )
                                }" + "%"
                        }
                    }
                }

            }

            // Chemistry accuracy drives progressBar20 and tvPercentage20 with the same null, zero
            // and parsed cases as the stream subject.
            if (chemisterySubjectData == null) {
                view?.findViewById<ProgressBar>(R.id.progressBar20)?.progress = 0
                view?.findViewById<MaterialTextView>(R.id.tvPercentage20)?.text = "0%"
                view?.findViewById<MaterialTextView>(R.id.tvPercentage20)!!
                    .setTextColor(getScoreColor(0))
            } else {
                if (chemisterySubjectData?.subjectAccuracy == "0") {
                    view?.findViewById<ProgressBar>(R.id.progressBar20)?.progress = 0
                    view?.findViewById<MaterialTextView>(R.id.tvPercentage20)?.text = "0%"
                    view?.findViewById<MaterialTextView>(R.id.tvPercentage20)!!
                        .setTextColor(getScoreColor(0))
                } else {
                    val chemistrySubjectPercentile =
                        chemisterySubjectData?.subjectAccuracy?.toFloat()
                            ?.let { BigDecimal(it.toDouble()) }
                            ?.setScale(2, RoundingMode.HALF_EVEN)?.toFloat()
                    // Progress, drawable band, text colour and label all come from one whole
                    // number, so if parseWholeNumber returns 30 the bar is orange and the text
                    // uses the 26..50 colour.
                    if (chemistrySubjectPercentile != null) {
                        view?.findViewById<ProgressBar>(R.id.progressBar20)?.progress =
                            chemisterySubjectData?.subjectAccuracy?.let {
                                AppController.instance?.parseWholeNumber(
                                    it
                                )
                            }!!
                        val drawableResId: Int = getProgressDrawable(
                            AppController.instance?.parseWholeNumber(chemisterySubjectData?.subjectAccuracy!!)!!
                        )
                        view?.findViewById<ProgressBar>(R.id.progressBar20)!!
                            .setProgressDrawable(resources.getDrawable(drawableResId))

                        view?.findViewById<MaterialTextView>(R.id.tvPercentage20)!!
                            .setTextColor(
                                getScoreColor(
                                    AppController.instance?.parseWholeNumber(
                                        chemisterySubjectData?.subjectAccuracy!!
                                    )!!
                                )
                            )
                        view?.findViewById<MaterialTextView>(R.id.tvPercentage20)?.text =
                            "${
                                AppController.instance?.parseWholeNumber(
                                    chemisterySubjectData?.subjectAccuracy!!
                                )
                            }" + "%"
                    }
                }
            }

            // Physics accuracy drives progressBar22 and tvPercentage22 in the same way.
            if (physicsSubjectData == null) {
                view?.findViewById<ProgressBar>(R.id.progressBar22)?.progress = 0
                view?.findViewById<MaterialTextView>(R.id.tvPercentage22)?.text = "0%"
                view?.findViewById<MaterialTextView>(R.id.tvPercentage22)!!
                    .setTextColor(getScoreColor(0))
            } else {
                if (physicsSubjectData?.subjectAccuracy == "0") {
                    view?.findViewById<ProgressBar>(R.id.progressBar22)?.progress = 0
                    view?.findViewById<MaterialTextView>(R.id.tvPercentage22)?.text = "0%"
                    view?.findViewById<MaterialTextView>(R.id.tvPercentage22)!!
                        .setTextColor(getScoreColor(0))
                } else {
                    val physicsSubjectPercentile =
                        physicsSubjectData?.subjectAccuracy?.toFloat()
                            ?.let { BigDecimal(it.toDouble()) }
                            ?.setScale(2, RoundingMode.HALF_EVEN)?.toFloat()
                    if (physicsSubjectPercentile != null) {
                        view?.findViewById<ProgressBar>(R.id.progressBar22)?.progress =
                            physicsSubjectData?.subjectAccuracy?.let {
                                AppController.instance?.parseWholeNumber(
                                    it
                                )
                            }!!
                        val drawableResId: Int = getProgressDrawable(
                            AppController.instance?.parseWholeNumber(physicsSubjectData?.subjectAccuracy!!)!!
                        )
                        view?.findViewById<ProgressBar>(R.id.progressBar22)!!
                            .setProgressDrawable(resources.getDrawable(drawableResId))

                        view?.findViewById<MaterialTextView>(R.id.tvPercentage22)!!
                            .setTextColor(
                                getScoreColor(
                                    AppController.instance?.parseWholeNumber(
                                        physicsSubjectData?.subjectAccuracy!!
                                    )!!
                                )
                            )
                        view?.findViewById<MaterialTextView>(R.id.tvPercentage22)?.text =
                            "${
                                AppController.instance?.parseWholeNumber(
                                    physicsSubjectData?.subjectAccuracy!!
                                )
                            }" + "%"
                    }
                }
            }
            // Syllabus coverage values are strings, and only the exact text 0.00 takes the zero
            // branch; 0 or 0.0 go through parseWholeNumber instead.
            val syllabusData = performanceData.data.syllabusData
            if (syllabusData.physics == "0.00") {
                view?.findViewById<MaterialTextView>(R.id.tvPercentage16)?.text =
                    "0%"
                // This lookup is force-unwrapped, so the layout must contain progressBar16.
                view?.findViewById<ProgressBar>(R.id.progressBar16)!!.progress =
                    0
                view?.findViewById<MaterialTextView>(R.id.tvPercentage16)!!
                    .setTextColor(getScoreColor(0))

            } else {
                // Text, progress, drawable and colour all come from one whole number; if
                // parseWholeNumber returns 42 the bar is orange and the text uses the 26..50
                // colour.
                view?.findViewById<MaterialTextView>(R.id.tvPercentage16)?.text =
                    AppController.instance?.parseWholeNumber(syllabusData.physics)
                        .toString() + "%"
                view?.findViewById<ProgressBar>(R.id.progressBar16)!!.progress =
                    AppController.instance?.parseWholeNumber(syllabusData.physics)!!
                val drawableResId: Int = AppController.instance?.parseWholeNumber(syllabusData.physics)
                    ?.let { getProgressDrawable(it) }!!
                view?.findViewById<ProgressBar>(R.id.progressBar16)!!
                    .setProgressDrawable(resources.getDrawable(drawableResId))

                view?.findViewById<MaterialTextView>(R.id.tvPercentage16)!!
                    .setTextColor(
                        getScoreColor(
                            AppController.instance?.parseWholeNumber(
                                syllabusData.physics
                            )!!
                        )
                    )
            }

            // Chemistry syllabus coverage fills progressBar14 and tvPercentage14 by the same rules
            // as physics.
            if (syllabusData.chemistry == "0.00") {
                view?.findViewById<MaterialTextView>(R.id.tvPercentage14)?.text =
                    "0%"
                view?.findViewById<ProgressBar>(R.id.progressBar14)?.progress =
                    0
                view?.findViewById<MaterialTextView>(R.id.tvPercentage14)!!
                    .setTextColor(getScoreColor(0))

            } else {
                view?.findViewById<MaterialTextView>(R.id.tvPercentage14)?.text =
                    AppController.instance?.parseWholeNumber(syllabusData.chemistry)
                        .toString() + "%"
                view?.findViewById<ProgressBar>(R.id.progressBar14)?.progress =
                    AppController.instance?.parseWholeNumber(syllabusData.chemistry)!!
                val drawableResId: Int = AppController.instance?.parseWholeNumber(
                    syllabusData.chemistry
                )
                    ?.let { getProgressDrawable(it) }!!
                view?.findViewById<ProgressBar>(R.id.progressBar14)!!
                    .setProgressDrawable(resources.getDrawable(drawableResId))

                view?.findViewById<MaterialTextView>(R.id.tvPercentage14)!!
                    .setTextColor(
                        getScoreColor(
                            AppController.instance?.parseWholeNumber(
                                syllabusData.chemistry
                            )!!
                        )
                    )
            }

            // progressBar12 is the stream-dependent syllabus bar: maths for the engineering stream,
            // biology otherwise.
            if (streamName.equals("ENGINEERING")) {
                // The maths value uses the same 0.00 text check before parsing.
                if (syllabusData.maths == "0.00") {
                    view?.findViewById<MaterialTextView>(R.id.tvPercentage12)?.text =
                        "0%"
                    view?.findViewById<ProgressBar>(R.id.progressBar12)?.progress =
                        0
                    view?.findViewById<MaterialTextView>(R.id.tvPercentage12)!!
                        .setTextColor(getScoreColor(0))
                } else {
                    view?.findViewById<MaterialTextView>(R.id.tvPercentage12)?.text =
                        AppController.instance?.parseWholeNumber(syllabusData.maths)
                            .toString() + "%"
                    view?.findViewById<ProgressBar>(R.id.progressBar12)?.progress =
                        AppController.instance?.parseWholeNumber(syllabusData.maths)!!
                    val drawableResId: Int = AppController.instance?.parseWholeNumber(
                        syllabusData.maths
                    )?.let { getProgressDrawable(it) }!!
                    view?.findViewById<ProgressBar>(R.id.progressBar12)!!
                        .setProgressDrawable(resources.getDrawable(drawableResId))
                    view?.findViewById<MaterialTextView>(R.id.tvPercentage12)!!
                        .setTextColor(
                            getScoreColor(
                                AppController.instance?.parseWholeNumber(
                                    syllabusData.maths
                                )!!
                            )
                        )
                }
            } else {
                // Biology coverage writes to the same progressBar12 and tvPercentage12 as maths,
                // so the bar holds whichever subject the stream selects.
                if (syllabusData.biology == "0.00") {
                    view?.findViewById<MaterialTextView>(R.id.tvPercentage12)?.text =
                        "0%"
                    view?.findViewById<ProgressBar>(R.id.progressBar12)?.progress =
                        0
                    view?.findViewById<MaterialTextView>(R.id.tvPercentage12)!!
                        .setTextColor(getScoreColor(0))
                } else {
                    view?.findViewById<MaterialTextView>(R.id.tvPercentage12)?.text =
                        AppController.instance?.parseWholeNumber(syllabusData.biology)
                            .toString() + "%"
                    view?.findViewById<ProgressBar>(R.id.progressBar12)?.progress =
                        AppController.instance?.parseWholeNumber(syllabusData.biology)!!
                    val drawableResId: Int = AppController.instance?.parseWholeNumber(
                        syllabusData.biology
                    )?.let { getProgressDrawable(it) }!!
                    view?.findViewById<ProgressBar>(R.id.progressBar12)!!
                        .setProgressDrawable(resources.getDrawable(drawableResId))
                    view?.findViewById<MaterialTextView>(R.id.tvPercentage12)!!
                        .setTextColor(
                            getScoreColor(
                                AppController.instance?.parseWholeNumber(
                                    syllabusData.biology

                                )!!
                            )
                        )
                }
            }


        }


    }





    /**
     * Switches the subject-chart header by showing and hiding title views, then redraws the
     * distribution chart with that tab's percentile. A subject with no data or no percentile is
     * charted as 0f, which shows the tvLined view with no highlighted bar. Positions other than 0
     * to 3 change nothing.
     */
    private fun selectSubjectTab(position: Int) {
        when (position) {
            0 -> {
                view?.findViewById<MaterialTextView>(R.id.tvTopicTitlePhysics)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvTopicTitleChemistry)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvTopicTitleBiology)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvSubjectTab1Selected)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvSubjectTab2)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvSubjectTab2Selected)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvBiologyPercentile)
                    ?.setVisibility(View.VISIBLE)

                view?.findViewById<MaterialTextView>(R.id.tvTopicTitleMaths)
                    ?.setVisibility(View.GONE)
                // Tab 0 uses lastPercentage, the overall accuracy set in showItem, rather than a
                // subject object.
                intializeBarChart(lastPercentage)


            }

            1 -> {
                view?.findViewById<MaterialTextView>(R.id.tvTopicTitlePhysics)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvTopicTitleChemistry)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvTopicTitleBiology)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvSubjectTab1Selected)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvSubjectTab2)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvSubjectTab2Selected)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvBiologyPercentile)
                    ?.setVisibility(View.VISIBLE)

                view?.findViewById<MaterialTextView>(R.id.tvTopicTitleMaths)
                    ?.setVisibility(View.GONE)
                // subjectPercentile is parsed and rounded to two places, e.g. 45.678 becomes
                // 45.68, which highlights bar 5 of the distribution chart.
                val percentile = physicsSubjectData?.subjectPercentile?.toFloat()
                    ?.let { BigDecimal(it.toDouble()) }
                    ?.setScale(2, RoundingMode.HALF_EVEN)?.toFloat() ?: 0f
                intializeBarChart(percentile)
            }

            2 -> {
                view?.findViewById<MaterialTextView>(R.id.tvTopicTitlePhysics)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvTopicTitleChemistry)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvTopicTitleBiology)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvSubjectTab1Selected)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvSubjectTab2)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvSubjectTab2Selected)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvBiologyPercentile)
                    ?.setVisibility(View.VISIBLE)

                view?.findViewById<MaterialTextView>(R.id.tvTopicTitleMaths)
                    ?.setVisibility(View.GONE)
                // Chemistry's percentile goes through the same parse, round and default-to-zero
                // chain.
                val percentile = chemisterySubjectData?.subjectPercentile?.toFloat()
                    ?.let { BigDecimal(it.toDouble()) }
                    ?.setScale(2, RoundingMode.HALF_EVEN)?.toFloat() ?: 0f
                intializeBarChart(percentile)
            }

            3 -> {
                view?.findViewById<MaterialTextView>(R.id.tvTopicTitlePhysics)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvTopicTitleChemistry)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvTopicTitleBiology)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvSubjectTab1Selected)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvSubjectTab2)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvSubjectTab2Selected)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvBiologyPercentile)
                    ?.setVisibility(View.GONE)

                view?.findViewById<MaterialTextView>(R.id.tvTopicTitleMaths)
                    ?.setVisibility(View.VISIBLE)
                // The fourth tab follows streamName, the same way as the weekly chart's fourth
                // tab.
                if (streamName.equals("ENGINEERING")) {
                    val percentile = maathsSubjectData?.subjectPercentile?.toFloat()
                        ?.let { BigDecimal(it.toDouble()) }
                        ?.setScale(2, RoundingMode.HALF_EVEN)?.toFloat() ?: 0f
                    intializeBarChart(percentile)
                } else {
                    val percentile = biologySubjectData?.subjectPercentile?.toFloat()
                        ?.let { BigDecimal(it.toDouble()) }
                        ?.setScale(2, RoundingMode.HALF_EVEN)?.toFloat() ?: 0f
                    intializeBarChart(percentile)
                }

            }


        }


    }


    /**
     * Maps a whole-number accuracy to a bar drawable in the bands 76..100, 51..75 and 26..50;
     * anything else, including negatives and values above 100, uses the red drawable. For example
     * 75 gives yellow and 76 green.
     */
    fun getProgressDrawable(accuracy: Int): Int {
        return when {
            accuracy >= 76 && accuracy < 101 ->
                R.drawable.bg_progress_physics_green

            accuracy >= 51 && accuracy < 76 ->
                R.drawable.bg_progress_yellow

            accuracy >= 26 && accuracy < 51 ->
                R.drawable.bg_progress_chemistry_orange

            else -> {
                R.drawable.bg_progress_maths_red
            }
        }
    }

    /**
     * Uses the same bands as getProgressDrawable so a bar and its percentage text agree; the last
     * explicit branch and the else return the same colour, so scores below 0 or above 100 look
     * like 0..25.
     */
    fun getScoreColor(score: Int): Int {
        return when {
            score >= 76 && score < 101 ->
                Color.parseColor("#54AE7E")

            score >= 51 && score < 76 ->
                Color.parseColor("#FF9900") // Orange

            score >= 26 && score < 51 ->
                Color.parseColor("#F87E39")


            score >= 0 && score < 26 ->
                Color.parseColor("#FF4540") // Red

            else -> {
                Color.parseColor("#FF4540")
            }
        }
    }


    /**
     * Highlights the chosen report tab and redraws the weekly chart from the matching series: 0
     * overall percentile, 1 physics, 2 chemistry, 3 maths or biology by streamName. Tabs 0 to 2
     * show the tvBiologyPercentiles title and tab 3 shows tvStudyList instead.
     */
    private fun selectReportTab(position: Int) {
        when (position) {
            0 -> {
                view?.findViewById<MaterialTextView>(R.id.tvReportTab0Selected)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvReportTab0)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvReportTab1)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvReportTab1Selected)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvReportTab2)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvReportTab2Selected)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvBiologyPercentiles)
                    ?.setVisibility(View.VISIBLE)

                view?.findViewById<MaterialTextView>(R.id.tvStudyList)
                    ?.setVisibility(View.GONE)

                // An empty series also clears the shared labels, so initializeRoundedBarChart gets
                // two empty lists and shows tvMessage; the labels then stay empty for every tab
                // until the next load refills them.
                if (totalList.isEmpty()) {
                    labels.clear()
                    totalList.clear()
                    initializeRoundedBarChart(labels, totalList)

                } else {
                    initializeRoundedBarChart(labels, totalList)
                }


            }

            1 -> {
                view?.findViewById<MaterialTextView>(R.id.tvReportTab0Selected)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvReportTab0)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvReportTab1)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvReportTab1Selected)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvReportTab2)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvReportTab2Selected)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvBiologyPercentiles)
                    ?.setVisibility(View.VISIBLE)

                view?.findViewById<MaterialTextView>(R.id.tvStudyList)
                    ?.setVisibility(View.GONE)

                // averageList holds the physics percentile of each graph point.
                if (averageList.isEmpty()) {
                    labels.clear()
                    averageList.clear()
                    initializeRoundedBarChart(labels, averageList)

                } else {
                    initializeRoundedBarChart(labels, averageList)
                }
            }

            2 -> {
                view?.findViewById<MaterialTextView>(R.id.tvReportTab0Selected)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvReportTab0)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvReportTab1)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvReportTab1Selected)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvReportTab2)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvReportTab2Selected)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvBiologyPercentiles)
                    ?.setVisibility(View.VISIBLE)

                view?.findViewById<MaterialTextView>(R.id.tvStudyList)
                    ?.setVisibility(View.GONE)
                // studyList holds the chemistry percentile of each graph point.
                if (studyList.isEmpty()) {
                    labels.clear()
                    studyList.clear()
                    initializeRoundedBarChart(labels, studyList)

                } else {
                    initializeRoundedBarChart(labels, studyList)
                }
            }

            3 -> {
                view?.findViewById<MaterialTextView>(R.id.tvReportTab0Selected)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvReportTab0)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvReportTab1)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvReportTab1Selected)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvReportTab2)
                    ?.setVisibility(View.VISIBLE)
                view?.findViewById<MaterialTextView>(R.id.tvReportTab2Selected)
                    ?.setVisibility(View.GONE)
                view?.findViewById<MaterialTextView>(R.id.tvBiologyPercentiles)
                    ?.setVisibility(View.GONE)

                view?.findViewById<MaterialTextView>(R.id.tvStudyList)
                    ?.setVisibility(View.VISIBLE)
                // The series showItem filled for this stream is the one read here, so its length
                // matches labels.
                if (streamName.equals("ENGINEERING")) {
                    if (maathsList.isEmpty()) {
                        labels.clear()
                        maathsList.clear()
                        initializeRoundedBarChart(labels, maathsList)

                    } else {
                        initializeRoundedBarChart(labels, maathsList)
                    }

                } else {

                    if (biologyList.isEmpty()) {
                        labels.clear()
                        biologyList.clear()
                        initializeRoundedBarChart(labels, biologyList)

                    } else {
                        initializeRoundedBarChart(labels, biologyList)
                    }
                }


            }


        }


    }


    /**
     * Draws ten bars of fixed heights at x 1..10 and highlights the one whose ten-point band holds
     * otherPercentage; only that bar gets a value label. Bar i covers (i-1)*10 up to just under
     * i*10, so 47.5 gives 47/10+1 = 5. Exactly 100 gives 11, which matches no bar, so nothing is
     * highlighted. Zero or less shows tvLined and keeps all bars grey.
     */
    private fun intializeBarChart(otherPercentage: Float) {
        Log.e("check_percentile", otherPercentage.toString())
        // Remembers the highlighted bar's x so that the value formatter, which runs at draw time,
        // labels only that bar; it stays 0, matching no bar, when nothing is highlighted.
        var greyIndex = 0
        val barEntries = mutableListOf<BarEntry>()
        val barColors = mutableListOf<Int>()

        for (i in 1 until 11) {
            Log.e("check_index_ct", "i --- " + i)
            // Heights are fixed per position and never depend on the data; only the colours chosen
            // below do.
            when (i) {
                1 -> {
                    barEntries.add(BarEntry(i.toFloat(), 16f))
                }

                2 -> {
                    barEntries.add(BarEntry(i.toFloat(), 17f))
                }

                3 -> {
                    barEntries.add(BarEntry(i.toFloat(), 22f))
                }

                4 -> {
                    barEntries.add(BarEntry(i.toFloat(), 40f))
                }

                5 -> {
                    barEntries.add(BarEntry(i.toFloat(), 85f))
                }

                6 -> {
                    barEntries.add(BarEntry(i.toFloat(), 100f))
                }

                7 -> {
                    barEntries.add(BarEntry(i.toFloat(), 84f))
                }

                8 -> {
                    barEntries.add(BarEntry(i.toFloat(), 37f))
                }

                9 -> {
                    barEntries.add(BarEntry(i.toFloat(), 19f))
                }

                10 -> {
                    barEntries.add(BarEntry(i.toFloat(), 16f))
                }


            }

            // One colour is appended per bar inside the same loop, so barColors stays
            // index-aligned with barEntries.
            if (otherPercentage > 0) {
                view?.findViewById<MaterialTextView>(R.id.tvLined)
                    ?.setVisibility(View.GONE)
                if (i == (otherPercentage.toInt() / 10) + 1) {
                    greyIndex = i
                    // Context.getColor needs API 23 (M); older devices get plain blue or grey
                    // instead of the app colours.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        barColors.add(requireContext().getColor(R.color.appColorLight))
                    } else {
                        barColors.add(
                            Color.BLUE
                        )
                    }

                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        barColors.add(requireContext().getColor(R.color.lightGrey))
                    } else {
                        barColors.add(
                            Color.GRAY
                        )
                    }
                }
            } else {
                view?.findViewById<MaterialTextView>(R.id.tvLined)?.visibility =
                    View.VISIBLE
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    barColors.add(requireContext().getColor(R.color.lightGrey))
                } else {
                    barColors.add(
                        Color.GRAY
                    )
                }
            }
        }

        val dataSet = BarDataSet(barEntries, "").apply {
            setDrawIcons(true)
            setColors(barColors)
            setBarShadowColor(0)
            setHighLightAlpha(0)
            // Called for every bar while drawing; it returns an empty string for all bars except
            // the highlighted one.
            setValueFormatter(object : ValueFormatter() {
                override fun getBarLabel(barEntry: BarEntry?): String {
                    return if (barEntry?.x == greyIndex.toFloat()) "${
                        String.format(
                            "%.2f",
                            otherPercentage
                        )
                    }" + "%" else ""  // Show the percentage only above the highlighted bar
                }
            })
            setValueTextColor(Color.BLACK)
            setValueTextSize(12f)
        }

        val pData = BarData(dataSet)

        pData.setHighlightEnabled(false)

        val chart = view?.findViewById<RoundedBarChart>(R.id.barChart)
        chart?.setData(pData)
        // The bar width is set after the data is attached and takes effect on the invalidate at
        // the end.
        pData.setBarWidth(0.6f)
        view?.findViewById<RoundedBarChart>(R.id.barChart)?.description?.setEnabled(false)
        view?.findViewById<RoundedBarChart>(R.id.barChart)?.setFitBars(true)

        val xAxis1 = view?.findViewById<RoundedBarChart>(R.id.barChart)?.axisRight
        xAxis1?.setEnabled(false)
        view?.findViewById<RoundedBarChart>(R.id.barChart)!!.axisRight.setEnabled(false)
        view?.findViewById<RoundedBarChart>(R.id.weeklyBarChart)!!.axisLeft.setValueFormatter(PercentFormatter())
        val xAxis0 = view?.findViewById<RoundedBarChart>(R.id.barChart)!!.axisLeft
        xAxis0.setEnabled(true)
        xAxis0.setDrawLabels(false)
        xAxis0.setDrawGridLines(true)
        val xAxis = view?.findViewById<RoundedBarChart>(R.id.barChart)!!.xAxis
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
        xAxis.setDrawGridLines(false)
        xAxis.setDrawAxisLine(true)
        // Eleven labels cover x indices 0..10 while the bars sit at 1..10, so every even bar
        // position carries the upper edge of its band, e.g. x 2 shows 20%.
        val labels = listOf("0%", "", "20%", "", "40%", "", "60%", "", "80%", "", "100%")
        xAxis.setValueFormatter(IndexAxisValueFormatter(labels))
        // Granularity 1 keeps at most one label per integer x, matching one bar per index.
        xAxis.setGranularity(1f)
        xAxis.setGranularityEnabled(true)

        view?.findViewById<RoundedBarChart>(R.id.barChart)!!.axisRight.setDrawLabels(false)


        // Touch, drag, scaling and zoom are all turned off, so the chart only displays.
        view?.findViewById<RoundedBarChart>(R.id.barChart)?.setTouchEnabled(false)
        view?.findViewById<RoundedBarChart>(R.id.barChart)?.setDragEnabled(false)
        view?.findViewById<RoundedBarChart>(R.id.barChart)?.setScaleEnabled(false)
        view?.findViewById<RoundedBarChart>(R.id.barChart)?.setScaleXEnabled(false)
        view?.findViewById<RoundedBarChart>(R.id.barChart)?.setScaleXEnabled(false)
        view?.findViewById<RoundedBarChart>(R.id.barChart)?.setScaleYEnabled(false)
        view?.findViewById<RoundedBarChart>(R.id.barChart)?.setPinchZoom(false)
        view?.findViewById<RoundedBarChart>(R.id.barChart)!!.legend.setEnabled(false)
        view?.findViewById<RoundedBarChart>(R.id.barChart)!!.invalidate()

    }

    /**
     * Draws the weekly chart from two lists kept in step: bar i has height dataList[i] and x label
     * labels[i]. dataList must hold at least as many values as labels, since indices come from
     * labels. If either list is empty, the chart becomes invisible but keeps its space, and
     * tvMessage shows instead.
     */
    private fun initializeRoundedBarChart(labels: ArrayList<String>, dataList: ArrayList<Float>) {
        Log.e("check_percentile", "list " + labels)
        Log.e("check_percentile", "dataList " + dataList)
        if (labels.isNotEmpty() && dataList.isNotEmpty()) {
            view?.findViewById<VerticalTextView>(R.id.vertical_textview)
                ?.setVisibility(View.VISIBLE)
            view?.findViewById<MaterialTextView>(R.id.tvScore_weekly)
                ?.setVisibility(View.VISIBLE)
            view?.findViewById<RoundedBarChart>(R.id.weeklyBarChart)
                ?.setVisibility(View.VISIBLE)
            view?.findViewById<MaterialTextView>(R.id.tvMessage)
                ?.setVisibility(View.GONE)

            val entries1 = listOf(
                BarEntry(0f, 60f),

                BarEntry(1f, 80f),

                BarEntry(2f, 100f),

                BarEntry(3f, 70f),

                BarEntry(4f, 30f),

                BarEntry(5f, 90f),

                BarEntry(6f, 100f),

                )


            val barColors = ArrayList<Int>()

            val pCData = mutableListOf<BarEntry>()
            // Every bar gets the same colour; only the heights vary.
            for (i in labels.indices) {
                val dataPoint = dataList[i]
                pCData.add(BarEntry(i.toFloat(), dataPoint))

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    barColors.add(requireContext().getColor(R.color.appColorLight))
                } else {
                    barColors.add(
                        Color.BLUE
                    )
                }
            }


            val dataSet = BarDataSet(pCData, "")
            dataSet.setColors(barColors)
            // Value text colour 0 is fully transparent, so no numbers are drawn above the bars.
            dataSet.setValueTextColor(0)
            dataSet.setBarShadowColor(0)
            dataSet.setHighLightAlpha(0)

            val pData = BarData(dataSet)
            pData.setBarWidth(0.6f)
            pData.setHighlightEnabled(false)


            view?.findViewById<RoundedBarChart>(R.id.weeklyBarChart)?.setFitBars(true)
            view?.findViewById<RoundedBarChart>(R.id.weeklyBarChart)!!.setData(pData)
            view?.findViewById<RoundedBarChart>(R.id.weeklyBarChart)!!.description.setEnabled(false)


            // Customize X-Axis
            val xAxis = view?.findViewById<RoundedBarChart>(R.id.weeklyBarChart)!!.xAxis
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM)
            // The formatter reads the labels field, not the parameter; every caller in this class
            // passes that same list, so the axis matches the bars.
            xAxis.setValueFormatter(IndexAxisValueFormatter(this.labels))
            xAxis.setDrawGridLines(false)
            xAxis.setDrawAxisLine(true)
            xAxis.setGranularity(1f)
            xAxis.setLabelRotationAngle(0f)
            xAxis.setGranularity(1f)
            xAxis.setGranularityEnabled(true)

            // Customize Y-Axis (Left)
            val leftAxis = view?.findViewById<RoundedBarChart>(R.id.weeklyBarChart)!!.axisLeft
            leftAxis.setAxisLineWidth(3f)
            // Percentiles use a fixed 0..100 scale, so heights stay comparable across tab
            // switches.
            leftAxis.setAxisMaximum(100f)
            leftAxis.setDrawGridLines(true)
            leftAxis.setGridLineWidth(1f)
            leftAxis.setDrawLabels(true)
            leftAxis.setEnabled(true)

            // Disable the interactive features
            view?.findViewById<RoundedBarChart>(R.id.weeklyBarChart)?.setTouchEnabled(false)
            view?.findViewById<RoundedBarChart>(R.id.weeklyBarChart)?.setDragEnabled(false)
            view?.findViewById<RoundedBarChart>(R.id.weeklyBarChart)?.setScaleEnabled(false)
            view?.findViewById<RoundedBarChart>(R.id.weeklyBarChart)?.setScaleXEnabled(false)
            view?.findViewById<RoundedBarChart>(R.id.weeklyBarChart)?.setScaleXEnabled(false)
            view?.findViewById<RoundedBarChart>(R.id.weeklyBarChart)?.setScaleYEnabled(false)
            view?.findViewById<RoundedBarChart>(R.id.weeklyBarChart)?.setPinchZoom(false)


            view?.findViewById<RoundedBarChart>(R.id.weeklyBarChart)!!.legend.setEnabled(false)
            view?.findViewById<RoundedBarChart>(R.id.weeklyBarChart)!!.axisRight.setEnabled(false)

            // Refresh the chart
            view?.findViewById<RoundedBarChart>(R.id.weeklyBarChart)!!.invalidate()
        } else {
            // INVISIBLE rather than GONE keeps the chart's space in the layout while tvMessage is
            // shown.
            view?.findViewById<RoundedBarChart>(R.id.weeklyBarChart)
                ?.setVisibility(View.INVISIBLE)
            view?.findViewById<MaterialTextView>(R.id.tvMessage)?.setVisibility(View.VISIBLE)
            view?.findViewById<VerticalTextView>(R.id.vertical_textview)?.visibility =
                View.GONE
            view?.findViewById<MaterialTextView>(R.id.tvScore_weekly)
                ?.setVisibility(View.GONE)


        }


    }


    fun reset() {

    }

    /**
     * Dismisses the dialog opened by onRefresh, then asks for storage permission. When granted it
     * shares at once; when refused it shows the permission dialog, and confirming that opens this
     * app's page in system settings so the user can grant it there.
     */
    private fun requestPermissionAndShare(llParent: View) {
        AppUtils.dismissDialog()
        PermissionHelper.requestStoragePermission(requireContext()) { granted ->
            if (granted) {
                shareViewAsImage(llParent)
            } else {
                PermissionHelper.showPermissionDialog(
                    requireContext(),
                    true,
                    requestPermission = { isConfirmed ->
                        if (isConfirmed) {
                            val intent = Intent()
                            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The package URI points the settings screen at this app's own details
                            // page.
                            val uri =
                                Uri.fromParts("package", requireActivity().packageName, null)
                            intent.data = uri
                            startActivity(intent)
                        }
                    })

            }
        }

    }

    /**
     * The Reloadable hook here shares the clTop layout as an image instead of reloading data; the
     * layout must contain clTop, or the force unwrap throws.
     */
    override fun onRefresh() {
        AppUtils.run { requireActivity().showProgressDialog() }
        val llParent = view?.findViewById<ConstraintLayout>(R.id.clTop)
        requestPermissionAndShare(llParent!!)
    }

    /**
     * Captures the view into a bitmap, saves it to the gallery on an IO thread and, back on the
     * main thread, opens a share chooser with the saved image's URI.
     */
    fun shareViewAsImage(llParent: View) {
        // The host activity is read now and checked in onNext together with isAdded, because the
        // save finishes later and the fragment may have left its host by then.
        val activity = activity
        val bitmap: Bitmap = AppController.instance!!.captureView(llParent)

        val intent = Intent(Intent.ACTION_SEND)
        // The wildcard MIME type lets any app that accepts a shared stream appear in the chooser.
        intent.type = "*/*"
        val bytes = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes)

        var imageUri: Uri? = null
        AppController.instance!!.saveBitmapToGallery(
            requireActivity(),
            requireActivity().contentResolver, bitmap
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object :
                Subscriber<Uri?> {
                override fun onSubscribe(d: Subscription?) {
                    // Under Reactive Streams nothing is delivered until demand is signalled;
                    // requesting Long.MAX_VALUE asks for every item the source emits.
                    d?.request(Long.MAX_VALUE)
                }

                override fun onComplete() {
                }

                override fun onNext(t: Uri?) {
                    imageUri = t

                    // A null URI means no saved image came back, so the user is asked to check
                    // permissions instead of being offered a share.
                    if (imageUri == null) {
                        Toast.makeText(
                            context,
                            "Make sure you have required permissions",
                            Toast.LENGTH_SHORT
                        ).show()

                    } else {
                        if (activity != null) {
                            if (isAdded()) {
                                // EXTRA_STREAM hands the saved image's URI to the receiving app.
                                intent.putExtra(Intent.EXTRA_STREAM, imageUri)
                                requireActivity().startActivity(Intent.createChooser(intent, "Share"))
                            }
                        }

                    }


                }

                override fun onError(e: Throwable?) {
                }
            })


    }


}
