/*
 * Lists the lectures of one live class, lets the user search them, show their tagged concepts, and
 * open a started lecture in the video screen. onCreate reads the class id and price from the
 * intent, builds the presenter with this activity as its view and starts the first fetch;
 * showLiveLectures and showError then update the list, spinner and empty text. The loaded list is
 * kept in liveLectures, which the search ranks and which is restored when the query gets short.
 * Playing a lecture passes two checks, the lecture's start time and, for a price of "Pre", the
 * plan flag, before the list is saved to preferences and the video activity opens.
 */
package com.welvodor.liveclasslecture

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.adapter.ConceptAdapter
import app.adapter.LectureAdapter
import app.api2.RestApi
import app.ids.ViewIds
import app.model.LiveClassLecture
import app.model.TaggedConcept
import app.presenter.LiveClassLecturePresenter
import app.ui.binding.ConceptsDialogBinding
import app.view.LiveClassLectureView
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.home.HomeActivity
import com.welvodor.liveclassvideo.LiveClassVideoActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Comparator
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

class LiveClassLectureActivity : AppCompatActivity(), LiveClassLectureView {

    /**
     * Created in onCreate only after both intent extras are read, so fetchLiveLectures must not
     * run before that point.
     */
    lateinit var liveClassLecturePresenter: LiveClassLecturePresenter
    /**
     * Last non-empty list shown by showLiveLectures; search ranks this list and the short-query
     * branch restores it.
     */
    var liveLectures: List<LiveClassLecture>? = null
    var adapter: LectureAdapter? = null
    var disposable: Disposable? = null
    lateinit var premiumDialog: BottomSheetDialog
    private var paymentCancelled: Boolean = false

    private var conceptsDialog: BottomSheetDialog? = null
    private var liveClassId: String = ""
    var price: String = ""

    /**
     * Parses lectureDateTime in isLectureStarted; the kk field takes hours 1 to 24, and
     * Locale.ENGLISH keeps digit parsing independent of the device language.
     */
    private val dateFormat = SimpleDateFormat("yyy-MM-dd kk:mm:ss", Locale.ENGLISH)

    /**
     * Only an OK result is read, and paymentCancelled becomes true only when the extra is exactly
     * "1"; any other value sets it false, and a missing extra leaves it as it was.
     */
    private val resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            data?.getStringExtra("payment_cancel")?.let {
                paymentCancelled = it == "1"
            }
        }
    }

    val gson = Gson()

    /**
     * An empty list shows the no-data text and returns early, so liveLectures and the adapter keep
     * what they held before; a non-empty list replaces both, and the spinner stops either way.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun showLiveLectures(liveLectureList: List<LiveClassLecture>) {
        findViewById<TextView>(ViewIds.noDataText)?.visibility = View.GONE
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.isRefreshing = false
        if (liveLectureList.isEmpty()) {
            findViewById<TextView>(ViewIds.noDataText)?.visibility = View.VISIBLE
            return
        }
        liveLectures = liveLectureList
        adapter?.setLectures(liveLectureList.toMutableList())
        adapter?.notifyDataSetChanged()
    }

    /**
     * The message is shown as a toast, the refresh spinner stops and the no-data text appears.
     */
    override fun showError(message: String) {
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.isRefreshing = false
        Toast.makeText(this@LiveClassLectureActivity, message, Toast.LENGTH_SHORT).show()
        findViewById<TextView>(ViewIds.noDataText)?.visibility = View.VISIBLE
    }

    /**
     * Reads the plan flag from preferences on every call, so a value stored elsewhere takes effect
     * at the next play tap.
     */
    private fun isPlanActive(): Boolean =
        PrefsHelper.getInstance().getBoolean(this@LiveClassLectureActivity, "is_plan_active")

    /**
     * Sends the class id and the stored user id as the "get_only_live_lecture_list" request;
     * onCreate and pull-to-refresh both call this, through the presenter that was given this
     * activity as its view.
     */
    private fun fetchLiveLectures() {
        val params = ArrayMap<String, String>().apply {
            put("live_class_id", liveClassId)
            put("user_id", PrefsHelper.getInstance().getString(this@LiveClassLectureActivity, "id"))
        }
        liveClassLecturePresenter.request("get_only_live_lecture_list", params)
    }

    /**
     * Equal times count as not started, since after is strict; a lectureDateTime that does not
     * match dateFormat makes parse throw.
     */
    private fun isLectureStarted(lecture: LiveClassLecture): Boolean {
        val lectureTime = dateFormat.parse(lecture.lectureDateTime)
        val now = Date()
        return now.after(lectureTime)
    }

    /**
     * When this activity is the root of its task, back opens HomeActivity instead of leaving, and
     * this activity is not finished in that branch.
     */
    override fun onBackPressed() =
        if (isTaskRoot) startActivity(Intent(this@LiveClassLectureActivity, HomeActivity::class.java)) else super.onBackPressed()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_lecture)

        findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener {
            onBackPressed()
        }

        // A missing extra makes !! throw; the catch shows a toast and returns, so no presenter,
        // list or listeners are set up and the screen stays empty.
        try {
            liveClassId = intent.getStringExtra("live_class_id")!!
            price = intent.getStringExtra("price")!!
        } catch (e: Exception) {
            Toast.makeText(this@LiveClassLectureActivity, "Please check intent params", Toast.LENGTH_SHORT).show()
            return
        }

        // The token and user id are read from preferences once, at creation.
        liveClassLecturePresenter = LiveClassLecturePresenter(
            RestApi.create(PrefsHelper.getInstance().getString(this@LiveClassLectureActivity, "api_tokenn"),
                PrefsHelper.getInstance().getString(this@LiveClassLectureActivity, "id")),
            this@LiveClassLectureActivity
        )

        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.setOnRefreshListener { fetchLiveLectures() }
        // The spinner starts on because fetchLiveLectures is called below; showLiveLectures and
        // showError turn it off.
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.isRefreshing = true

        // Starts empty and is filled by showLiveLectures or by search results.
        adapter = LectureAdapter(arrayListOf(), this)
        findViewById<RecyclerView>(ViewIds.lectureRecycler)?.layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.lectureRecycler)?.adapter = adapter
        // Tapping details opens the concept sheet only when the lecture has tagged concepts.
        adapter?.setOnDetailsClickListener(object : ValueCallback<LiveClassLecture> {
            override fun accept(t: LiveClassLecture) {
                if(t.taggedConcepts.isEmpty()){
                   Toast.makeText(this@LiveClassLectureActivity,"No concept tagged",Toast.LENGTH_SHORT).show()
                }else{
                    showConceptsDialog(t.taggedConcepts)
                }
            }
        })
        adapter?.setOnPlayClickListener(object : ValueCallback<LiveClassLecture> {
            override fun accept(t: LiveClassLecture) {
                // The start-time check comes first, so the premium sheet appears only for lectures
                // that have already started.
                if(!isLectureStarted(t)){
                    Toast.makeText(this@LiveClassLectureActivity,"Lecture not yet started",Toast.LENGTH_SHORT).show()
                }else {
                    // Playback is blocked only when the plan flag is false and price equals "Pre"
                    // ignoring case, e.g. "PRE" with no plan shows the sheet, while "Free" or an
                    // active plan goes straight to the video.
                    if (!isPlanActive() && price.equals("Pre", ignoreCase = true)) {
                        showPremiumDialog("restrict_video")
                    } else {
                        // The whole loaded list in its original order, not the reordered search
                        // list the adapter may be showing, is stored as JSON with the teacher name
                        // and image; the extras carry the adapter's selected position and the
                        // lecture id.
                        val lectureListResponse = gson.toJson(liveLectures)
                        PrefsHelper.getInstance()
                            .putString(this@LiveClassLectureActivity, "lecture_list_response", lectureListResponse)
                        val intent = Intent(this@LiveClassLectureActivity, LiveClassVideoActivity::class.java)
                        PrefsHelper.getInstance().putString(this@LiveClassLectureActivity, "teacher_name", t.teacherName)
                        PrefsHelper.getInstance().putString(this@LiveClassLectureActivity, "teacher_image", t.teacherImage)
                        intent.putExtra("lecture_position", adapter?.getSelectedPosition())
                        intent.putExtra("lecture_id", t.lectureId)
                        startActivity(intent)
                    }
                }
            }
        })
        fetchLiveLectures()

        findViewById<EditText>(ViewIds.searchEdit)?.addTextChangedListener(object : TextWatcher {
            @SuppressLint("NotifyDataSetChanged")
            override fun afterTextChanged(s: Editable?) {
                // Queries of three or more characters run a ranked search; shorter ones drop any
                // pending search and show liveLectures again in original order.
                if (findViewById<EditText>(ViewIds.searchEdit)?.text!!.length >= 3) {
                    // Disposing the previous subscription first stops an older query's result from
                    // overwriting a newer one while it waits out its delay.
                    disposable?.dispose()
                    // Each keystroke builds a new observable that emits one ranked list; the
                    // scoring runs on the io scheduler and results arrive on the main thread,
                    // where the adapter can be touched.
                    createSearchObservable(findViewById<EditText>(ViewIds.searchEdit)?.text!!.toString()).debounce(500, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged()
                        .delay(300, TimeUnit.MILLISECONDS)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object : Observer<List<LiveClassLecture>> {
                            override fun onSubscribe(nextDisposable: Disposable) {
                                // Kept so the next keystroke, or a short query, can cancel this
                                // search.
                                disposable = nextDisposable
                            }

                            override fun onNext(t: List<LiveClassLecture>) {
                                findViewById<TextView>(ViewIds.noDataText)?.visibility = if (t.isEmpty()) View.VISIBLE else View.GONE
                                adapter?.setLectures(t.toMutableList())
                                adapter?.notifyDataSetChanged()
                            }

                            override fun onError(e: Throwable) {}
                            override fun onComplete() {}
                        })
                } else {
                    disposable?.dispose()
                    adapter?.setLectures(liveLectures?.toMutableList())
                    adapter?.notifyDataSetChanged()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })
    }

    /**
     * The "show_plans" extra is sent with an empty value, and finish closes this screen so back
     * from home does not return here.
     */
    fun openHomeWithPlans() {
        val intent = Intent(this@LiveClassLectureActivity, HomeActivity::class.java)
        intent.putExtra("show_plans", "")
        startActivity(intent)
        finish()
    }

    /**
     * Every lecture in liveLectures is scored against the query, keyed by lectureId, and the whole
     * list comes back reordered; nothing is filtered out.
     */
    private fun createSearchObservable(query: String): Observable<List<LiveClassLecture>> {
        return Observable.create { callback ->
            val filterList: List<LiveClassLecture> = liveLectures!!
            val pointMap: MutableMap<String, Double> = ArrayMap()
            for (i in filterList.indices) {
                val similarity = AppController.getInstance().similarity(filterList[i].lectureTitle, query)
                Log.e("search", "simi: $similarity")
                // Lectures sharing a lectureId share one map entry, so the last one scored sets
                // the score used for all of them.
                pointMap[filterList[i].lectureId] = similarity
            }
            callback.onNext(sortBySimilarity(filterList, pointMap))
            callback.onComplete()
        }
    }

    // Most similar lectures come first
    private fun sortBySimilarity(list: List<LiveClassLecture>, pointsMap: Map<String, Double>): List<LiveClassLecture> {
        // The sort runs on a copy, so the given list (liveLectures) keeps its original order.
        val sorted = list.toMutableList()
        // Scores are scaled by 100 and truncated before comparing, and n2's score minus n1's gives
        // descending order: with 0.47 and 0.82, compare returns 82 - 47 = 35, so the 0.82 lecture
        // goes first. Scores 0.821 and 0.829 both become 82 and compare equal, and since
        // Collections.sort is stable they keep their list order.
        Collections.sort(sorted, object : Comparator<LiveClassLecture?> {
            override fun compare(n1: LiveClassLecture?, n2: LiveClassLecture?): Int {
                val first = (pointsMap[n1?.lectureId]!! * 100).toInt()
                return (pointsMap[n2?.lectureId]!! * 100).toInt() - first
            }
        })
        return sorted
    }

    /**
     * A new sheet is built on each call and stored in conceptsDialog, replacing the previous
     * reference.
     */
    fun showConceptsDialog(taggedConcepts: List<TaggedConcept>) {
        conceptsDialog = BottomSheetDialog(this@LiveClassLectureActivity)

        // requestFeature must come before setContentView, since Android throws once content has
        // been added to the window.
        conceptsDialog?.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        conceptsDialog?.window!!.setGravity(Gravity.BOTTOM)
        conceptsDialog?.setCanceledOnTouchOutside(true)

        val binding = ConceptsDialogBinding.inflate(LayoutInflater.from(this))
        conceptsDialog?.setContentView(binding.root)

        conceptsDialog?.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // On show, the sheet is expanded and its peek height set to its measured height, so it
        // opens at full size rather than partly peeking; the transparent background lets the
        // inflated layout's own background show.
        conceptsDialog?.setOnShowListener { dialog ->

            val d = dialog as BottomSheetDialog
            val bottomSheet = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val coordinatorLayout = bottomSheet.parent as CoordinatorLayout
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheet.setBackgroundResource(R.color.transparent)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetBehavior.peekHeight = bottomSheet.height
            coordinatorLayout.parent.requestLayout()
        }

        // A local adapter that shadows the activity's lecture adapter inside this method.
        val adapter = ConceptAdapter(taggedConcepts)
        binding.conceptsRecycler.layoutManager = LinearLayoutManager(this@LiveClassLectureActivity)
        binding.conceptsRecycler.adapter = adapter

        conceptsDialog?.show()
    }

    /**
     * premiumDialog is rebuilt on each call; only the "restrict_video" selection changes the image
     * and texts and logs the blocked event, and any other value keeps the layout's defaults.
     */
    fun showPremiumDialog(selection: String) {
        premiumDialog = BottomSheetDialog(this@LiveClassLectureActivity)

        premiumDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        premiumDialog.window!!.setGravity(Gravity.BOTTOM)
        premiumDialog.setCanceledOnTouchOutside(true)
        premiumDialog.setContentView(R.layout.premium_dialog)
        premiumDialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        premiumDialog.setOnShowListener { dialog ->

            val d = dialog as BottomSheetDialog
            val bottomSheet = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val coordinatorLayout = bottomSheet.parent as CoordinatorLayout
            val bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheet.setBackgroundResource(R.color.transparent)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetBehavior.peekHeight = bottomSheet.height
            coordinatorLayout.parent.requestLayout()
        }
        // These lookups find the views because setContentView above has already attached the
        // layout to the dialog.
        val imageView = premiumDialog.findViewById<ImageView>(com.welvodor.R.id.top_image)
        val title = premiumDialog.findViewById<TextView>(com.welvodor.R.id.main_title)
        val des = premiumDialog.findViewById<TextView>(com.welvodor.R.id.des)

        if (selection == "restrict_video") {
            imageView?.setImageResource(R.drawable.video_premium)
            title?.text = "Upgrade to watch Live Class"
            des?.text = "Live class are part of Studyhub plus"
            AppController.getInstance().logAnalyticsEvent("mel_video_blocked")
        }

        val buyNow = premiumDialog.findViewById<Button>(com.welvodor.R.id.buy_now)
        val later = premiumDialog.findViewById<Button>(com.welvodor.R.id.remind_later)
        val offer = premiumDialog.findViewById<TextView>(R.id.tvOff)
        // The offer badge shows only for a stored positive number parsed with toInt, e.g. "20"
        // gives "20 % OFF", while "0" or an empty string hides it.
        val percentage = PrefsHelper.getInstance().getString(this@LiveClassLectureActivity, "current_offer")
        if (percentage.isNotEmpty()) {
            if (percentage.toInt() > 0) {
                offer?.visibility = View.VISIBLE
                offer?.text = "$percentage % OFF"
            } else {
                offer?.visibility = View.GONE
            }
        } else {
            offer?.visibility = View.GONE
        }
        // Buy now dismisses the sheet, logs the click and opens home with plans, which also
        // finishes this activity.
        buyNow?.setOnClickListener {
            premiumDialog.dismiss()
            AppController.getInstance().logAnalyticsEvent("mel_upgrade_now_clicked")
            openHomeWithPlans()
        }
        later?.setOnClickListener {
            premiumDialog.dismiss()
        }
        premiumDialog.show()
    }
}
