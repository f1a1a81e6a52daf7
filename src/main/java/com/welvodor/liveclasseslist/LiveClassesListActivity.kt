/*
 * Shows one of three live-class lists (ongoing, upcoming or previous), chosen by the "class_type"
 * intent extra, with pull-to-refresh and fuzzy title search. onCreate fills the three lists from
 * the JSON response cached in prefs, or asks the presenter to fetch them; onTestsLoaded, the
 * TestListCallback method, refills the lists in place and rebuilds the adapter through
 * setupAdapter. A query of 3 or more characters builds an Observable that scores every title with
 * AppController.similarity, sorts a copy by that score and hands it to SearchObserver on the main
 * thread, while a shorter query puts the full list back. The three lists, the adapter and the
 * disposable are the state these paths share.
 */
package com.welvodor.liveclasseslist

import app.liveclass.LiveClassAdapter
import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api2.RestApi
import app.callbacks3.TestListCallback
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.liveclasslecture.LiveClassLectureActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import app.ids.ViewIds
import liveclass.LiveClassPresenter
import app.model.LiveClass
import org.json.JSONArray
import org.json.JSONObject
import java.util.Collections
import java.util.concurrent.TimeUnit

class LiveClassesListActivity : AppCompatActivity(), TestListCallback{

    /**
     * Assigned in onCreate before any fetch, so fetchLiveClassList must not run earlier.
     */
    lateinit var liveClassListPresenter: LiveClassPresenter


    /**
     * Stays null until setupAdapter runs, and every use is a safe call, so typing before the data
     * arrives changes nothing.
     */
    var adapter: LiveClassAdapter? = null
        private set

    /**
     * Subscription of the latest search, disposed before each new search and whenever the query
     * gets shorter, so an older result cannot overwrite the list shown.
     */
    var disposable: Disposable? = null

    /**
     * Matched case-sensitively against "upcoming", "Ongoing" and "Previous".
     */
    var classType: String = ""
        private set

    /**
     * Replaced by the Gson result on the cached path; onTestsLoaded clears and refills this same
     * object instead.
     */
    var ongoingList:ArrayList<LiveClass> = ArrayList<LiveClass>()
        private set

    var upcomingList:ArrayList<LiveClass> = ArrayList<LiveClass>()
        private set

    var previousList:ArrayList<LiveClass> = ArrayList<LiveClass>()
        private set

   private val gson = Gson()



    /**
     * Sends topic_id and user_id from prefs. Results come back through the TestListCallback
     * methods below, not as a return value.
     */
    private fun fetchLiveClassList(){

        val params = ArrayMap<String, String>()
        params["topic_id"] = PrefsHelper.getInstance().getString(this@LiveClassesListActivity,"topic_id")
        params["user_id"] = PrefsHelper.getInstance().getString(this@LiveClassesListActivity, "id")


        liveClassListPresenter.loadLiveClasses("get_live_class_list",params)


    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_classes_list)


        findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener {

            onBackPressed()

        }



        val retro = RestApi.create(PrefsHelper.getInstance().getString(this@LiveClassesListActivity, "api_tokenn"), PrefsHelper.getInstance().getString(this@LiveClassesListActivity, "id"))


        liveClassListPresenter = LiveClassPresenter(retro,this)


        try{

            // The !! throws when the extra is absent, and the catch then returns early, leaving
            // the screen with no listeners and no data.
            classType = intent?.getStringExtra("class_type")!!



        }catch (e:Exception){
            Toast.makeText(this, "Intent params missing", Toast.LENGTH_SHORT).show()
            return
        }

        // Any other value keeps the title from the layout.
        when (classType) {
            "upcoming" -> {
                findViewById<TextView>(ViewIds.titleText)?.text = "Upcoming Classes"
            }
            "Ongoing" -> {
                findViewById<TextView>(ViewIds.titleText)?.text = "Ongoing Classes"
            }
            "Previous" -> {
                findViewById<TextView>(ViewIds.titleText)?.text = "Previous Classes"
            }
        }


        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.setOnRefreshListener {

            fetchLiveClassList()

        }

        // The spinner stays on until setupAdapter or onTestsLoaded turns it off.
        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.isRefreshing = true
        findViewById<EditText>(ViewIds.searchEditText)?.addTextChangedListener(object : TextWatcher {

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            @SuppressLint("NotifyDataSetChanged")
            override fun afterTextChanged(s: Editable) {



                // For example, "ma" restores the full list, while "mat" starts a scored search.
                if (findViewById<EditText>(ViewIds.searchEditText)?.text!!.length < 3) {
                    // Cancels a pending search so its result cannot replace the list being
                    // restored.
                    disposable?.dispose()

                    // Too short to search: show the full list again
                    when (classType) {
                        "upcoming" -> {
                            adapter?.setLiveClasses(upcomingList)
                        }
                        "Ongoing" -> {
                            adapter?.setLiveClasses(ongoingList)
                        }
                        else -> {
                            adapter?.setLiveClasses(previousList)
                        }
                    }


                    adapter?.notifyDataSetChanged()
                } else {

                    disposable?.dispose()

                    val searchText =
                        findViewById<EditText>(ViewIds.searchEditText)?.text!!

                    // Scoring runs on the io scheduler and results arrive on the main thread.
                    // Because each keystroke disposes the previous subscription, only the newest
                    // query's result reaches the adapter.
                    createSearchObservable(searchText.toString())
                        .debounce(500, TimeUnit.MILLISECONDS)
                        .distinctUntilChanged()
                        .delay(300, TimeUnit.MILLISECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(SearchObserver(this@LiveClassesListActivity))

                }
            }
        })

        // An empty value means nothing is cached, so the list is fetched from the network.
        val jsonResponse  = PrefsHelper.getInstance().getString(this@LiveClassesListActivity,"live_class_list_reponse")

        if(jsonResponse.isEmpty()){

            fetchLiveClassList()

        }else{

            // A key whose value is not an array, such as a JSON null, leaves that list empty.
            val json = JSONObject(jsonResponse)
            val ongoing = json.get("ongoing")
            val upcoming = json.get("upcoming")
            val previous = json.get("previous")



            if (ongoing is JSONArray) {

                // LiveClassListTypeToken supplies the ArrayList<LiveClass> target type to Gson.
                ongoingList = gson.fromJson(ongoing.toString(),
                    LiveClassListTypeToken().type)
            }

            if (upcoming is JSONArray) {

                upcomingList = gson.fromJson(upcoming.toString(),
                    LiveClassListTypeToken().type)

            }

            if (previous is JSONArray) {

                previousList = gson.fromJson(previous.toString(),
                    LiveClassListTypeToken().type)


            }

            // On this cached path nothing is fetched until the user swipes to refresh.
            setupAdapter()


        }





    }



    /**
     * Emits exactly one list and then completes. The list holds every class of the current type in
     * descending similarity to s; none are filtered out.
     */
    private fun createSearchObservable(s: String): Observable<List<LiveClass>> {

        return Observable.create({ emitter ->

            val searchResponseList: ArrayList<LiveClass> = when (classType) {
                "upcoming" -> upcomingList
                "Ongoing" -> ongoingList
                else -> previousList
            }

            // Keyed by id, so classes that share an id also share the score of the last one
            // scored.
            val scores = ArrayMap<String, Double>()

            for (index in searchResponseList.indices) {


                val simi = (AppController.getInstance().similarity(searchResponseList[index].title, s))
                Log.e("search", "simi: $simi")
                scores[searchResponseList[index].id] = simi

            }



            emitter.onNext(sortByScore(searchResponseList, scores))

            emitter.onComplete()
        })

    }


    private fun sortByScore(
        numbers: ArrayList<LiveClass>,
        scores: Map<String, Double>
    ): ArrayList<LiveClass> {


        // The sort runs on a copy, so the stored list for the current type keeps its order when
        // the query drops below 3 characters.
        val sorted = ArrayList(numbers)
        Collections.sort(sorted, ScoreComparator(scores))

        return sorted
    }

    /**
     * Builds a new adapter on each call. If classType matches no branch, adapter keeps its
     * previous value, which may still be null.
     */
    private fun setupAdapter() {

        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.isRefreshing = false

        when (classType) {
            "upcoming" -> {
                adapter = LiveClassAdapter(upcomingList, this)
            }
            "Ongoing" -> {
                adapter = LiveClassAdapter(ongoingList, this)

            }
            "Previous" -> {
                adapter = LiveClassAdapter(previousList, this)

            }
        }


        // The string the adapter passes in is sent as the live_class_id of a subscribe request.
        adapter?.setTitleCallback(object : ValueCallback<String> {
            override fun accept(s: String) {

                subscribeToClass(s)

            }
        })


        // Stores the chosen class's details in prefs for the lecture screen. Because this
        // overwrites "topic_id", a later refresh here fetches with that class's topic. The !! on
        // teacher fields throws when the teacher or one of its fields is null.
        adapter?.setClassCallback(object : ValueCallback<LiveClass> {
            override fun accept(s: LiveClass) {


                PrefsHelper.getInstance().putString(this@LiveClassesListActivity,"topic_id",s.topicId)
                PrefsHelper.getInstance().putString(this@LiveClassesListActivity,"topicname",s.topicName)
                PrefsHelper.getInstance().putString(this@LiveClassesListActivity,"subject_id",s.subjectId)
                PrefsHelper.getInstance().putString(this@LiveClassesListActivity,"subjectname",s.subjectName)
                PrefsHelper.getInstance().putString(this@LiveClassesListActivity,"teacher_name", s.teacher?.name!!)
                PrefsHelper.getInstance().putString(this@LiveClassesListActivity,"teacher_image", s.teacher?.profileImage!!)
                PrefsHelper.getInstance().putString(this@LiveClassesListActivity,"class_thumbnail", s.thumbnailFileUrl)



                val intent = Intent(this@LiveClassesListActivity, LiveClassLectureActivity::class.java)
                intent.putExtra("price", s.price)
                intent.putExtra("live_class_id",s.id)
                startActivity(intent)

            }
        })


        findViewById<RecyclerView>(ViewIds.recyclerView)?.layoutManager = LinearLayoutManager(this@LiveClassesListActivity)
        findViewById<RecyclerView>(ViewIds.recyclerView)?.adapter = adapter



    }

    /**
     * The response is handled by the presenter and reaches this screen, if at all, through the
     * callback methods.
     */
    private fun subscribeToClass(s: String){
        val params = ArrayMap<String, String>()
        params["live_class_id"] = s
        params["user_id"] = PrefsHelper.getInstance().getString(this@LiveClassesListActivity, "id")
        liveClassListPresenter.submitRequest("live_classes_subscribe", params)

    }


    /**
     * onError and onComplete do nothing, so a failed search leaves the current list unchanged.
     */
    private inner class SearchObserver internal constructor(private val activity: LiveClassesListActivity) :
        Observer<List<LiveClass>> {

        /**
         * Kept so the next search can call dispose() on it before starting another.
         */
        override fun onSubscribe(d: Disposable) {
            disposable = d
        }

        override fun onNext(courses: List<LiveClass>) {


            // Sorting never removes entries, so the result is empty only when the source list is
            // empty. The short-query path does not hide this text again.
            if (courses.isEmpty()) {

                activity.findViewById<TextView>(ViewIds.emptyText)?.visibility = View.VISIBLE

            } else{
                activity.findViewById<TextView>(ViewIds.emptyText)?.visibility = View.GONE
            }


            activity.adapter?.setLiveClasses(courses)
            activity.adapter?.notifyDataSetChanged()
        }

        override fun onError(e: Throwable) {}

        override fun onComplete() {}
    }

    /**
     * Note the parameter order: upcoming, previous, ongoing. The lists are refilled in place, and
     * the cached prefs response is not updated here.
     */
    override fun onTestsLoaded(
        upcomingLiveClassList: List<LiveClass>,
        previousLiveClassList: List<LiveClass>,
        ongoingLiveClassList: List<LiveClass>
    ) {

        findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.isRefreshing = false



        ongoingList.clear()
        ongoingList.addAll(ongoingLiveClassList)


        upcomingList.clear()
        upcomingList.addAll(upcomingLiveClassList)


        previousList.clear()
        previousList.addAll(previousLiveClassList)


        setupAdapter()


    }

    override fun onStatus(message: String) {

    }

    /**
     * Only shows the message; the refresh spinner is left as it is.
     */
    override fun onError(message: String) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
    }




}
