/*
 * Shows matches for a question in a list. On creation it reads class, subject, topic and post ids
 * from the intent extras and the OCR text from preferences, then asks the presenter for matches of
 * type "Teacher". The presenter reports back through the MatchesView callbacks onMatchesLoaded and
 * onWebResults, which merge rows into matchResults and give them to the adapter. The adapter calls
 * back into the activity: a row tap opens a page, a type choice fetches matches again, and a web
 * request encodes the stored image and sends it. Every view lookup goes through a per-activity
 * cache.
 */
package com.welvodor.doubtresults

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api2.RestApi
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.sharedquestion.SharedQuestionActivity
import com.welvodor.utils.OpenWebView
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import contract.MatchesView
import app.ids.ViewIds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import presenter.MatchesPresenter
import app.results.ResultAdapter

class DoubtResultsActivity : AppCompatActivity(), MatchesView {
    /**
     * Stays null until onCreate builds it; every call goes through ?., so a call made earlier does
     * nothing.
     */
    private var presenter: MatchesPresenter? = null

    /**
     * Rows now shown. Each callback replaces or extends this list and passes it to the adapter as
     * resultList.
     */
    private var matchResults: List<JSONObject>? = null

    var adapter: ResultAdapter? = null

    /**
     * Path returned by saveTempBitmap. When it is empty, the web request carries an empty
     * question_text instead of an image.
     */
    var imageUrl: String = ""

    private var ocrText = ""

    private var placeholderText = ""

    private var classId: String = ""

    private var subjectId: String = ""

    private var topicId: String = ""

    private var postId: String = ""

    /**
     * Ids that were missing from the extras are sent as empty strings. This returns nothing
     * itself: results come back through the view callbacks below.
     */
    private fun fetchMatches(type: String) {
        val params: MutableMap<String, Any?> = ArrayMap()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        params["class_id"] = classId
        params["subject_id"] = subjectId
        params["topic_id"] = topicId
        params["type"] = type
        params["text"] = ocrText
        // post_id is added only when non-empty, so requests without a post leave the key out.
        if (postId.isNotEmpty()) {
            params["post_id"] = postId
        }
        Log.e("DoubtResult", "doubt result: $params")
        presenter?.request("get_matches", params)
    }

    /**
     * Sends either an image or text, never both. A non-empty image fills question_image; otherwise
     * question_text gets the placeholder, even an empty one. All other fields are fixed values.
     */
    private fun askWebQuestion(image: String,placeholder: String) {
        val params: MutableMap<String, String> = ArrayMap()
        if(image.isEmpty()){
            params["question_text"] = placeholder
        }
        else {
            params["question_image"] = image
        }
        params["topic"] = "test"
        params["question"] = "about to only mathematics"
        params["subject"] = "Mathematics"
        params["class"] = "12"
        params["chapter"] = "DEFAULT"
        params["locale"] = "en"

        presenter?.askWeb("https://api.doubtnut.com/v3/questions/ask-web", params)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doubt_results)
        Log.e("check_screen","DoubtResultsActivity")
        // The token and user id come from preferences. The presenter must exist before
        // fetchMatches runs, or the request is dropped silently.
        presenter =
            MatchesPresenter(
                RestApi.create(
                    PrefsHelper.getInstance().getString(this, "api_tokenn"),
                    PrefsHelper.getInstance().getString(this, "id")
                ), this)

        cachedFindViewById<ImageView?>(ViewIds.backButton)?.setOnClickListener {
            finish()
        }

        // Starts empty; the listeners below are set on this same instance.
        adapter = ResultAdapter(mutableListOf())

        cachedFindViewById<RecyclerView?>(ViewIds.resultsList)?.layoutManager = LinearLayoutManager(this)

        cachedFindViewById<RecyclerView?>(ViewIds.resultsList)?.adapter = adapter


        // false shows "Loading..." with the progress bar; true hides both.
        setLoading(false)

        // Rows with a "link" open in the web view. Other rows pass their "id" as post_id, and
        // getString throws if that key is missing.
        adapter?.itemListener = object : ValueCallback<JSONObject> {

            override fun accept(value: JSONObject) {
                if (value.has("link")) {
                    val intent = Intent(this@DoubtResultsActivity, OpenWebView::class.java)
                    intent.putExtra(
                            "link",
                            value.getString("link")
                    )
                    startActivity(intent)
                } else {
                    val intent =
                            Intent(
                                    this@DoubtResultsActivity,
                                    SharedQuestionActivity::class.java
                            )
                    intent.putExtra("post_id", value.getString("id"))
                    startActivity(intent)
                }
            }
        }

        adapter?.typeListener = object : ValueCallback<String> {

            @SuppressLint("NotifyDataSetChanged")
            override fun accept(type: String) {
                // Turning load-more off before fetching makes the callbacks append the new rows to
                // matchResults rather than replace them.
                adapter?.isShowLoadMore = false
                adapter?.notifyDataSetChanged()
                cachedFindViewById<RecyclerView?>(ViewIds.resultsList)?.visibility = View.INVISIBLE
                setLoading(false)
                fetchMatches(type)
            }
        }

        adapter?.webListener = object : ValueCallback<String> {

            @SuppressLint("NotifyDataSetChanged")
            override fun accept(value: String) {
                adapter?.isShowLoadMore = false
                adapter?.notifyDataSetChanged()
                cachedFindViewById<RecyclerView?>(ViewIds.resultsList)?.visibility = View.INVISIBLE
                setLoading(false)
                var base64Image: String = ""
                // Save the picked image to the cache, encode it and send it to the web search
                lifecycleScope.launch(Dispatchers.Main) {
                    val imagePath = PrefsHelper.getInstance().getString(this@DoubtResultsActivity, "image_uri")
                    val bitmap = AppController.getInstance().loadBitmapFromUri(android.net.Uri.parse(imagePath))

                    imageUrl = withContext(Dispatchers.IO) {
                        AppController.getInstance()
                                .saveTempBitmap(bitmap, cacheDir!!.toString())
                    }
                    if (imageUrl.isNotEmpty()) {
                        base64Image = withContext(Dispatchers.IO) {
                            AppController.getInstance().encodeImageToBase64(imageUrl)
                        }
                    }
                    // This checks the saved path, not the encoded string, so a saved file is sent
                    // even if its encoding came back empty.
                    if (imageUrl.isNotEmpty()) {
                        askWebQuestion(base64Image ,"")
                    } else {
                        askWebQuestion("","")
                    }
                }
            }
        }

        cachedFindViewById<TextView?>(ViewIds.resultsCountText)?.visibility = View.GONE

        // If there are no extras, bundle!! throws in the try below. The catch only logs, so no
        // fetch starts and the loading state stays on screen.
        val bundle = intent.extras

        try {
            // A missing key gives an empty string. A key present with a null value throws at !!,
            // which skips the later assignments and the fetch.
            classId = if (bundle!!.containsKey("class_id")) bundle.getString("class_id")!! else ""
            subjectId = if (bundle.containsKey("subject_id")) bundle.getString("subject_id")!! else ""
            topicId= if (bundle.containsKey("topic_id")) bundle.getString("topic_id")!! else ""

            // The OCR text comes from preferences, not the intent. The image used by the web
            // search is read the same way under "image_uri".
            ocrText = PrefsHelper.getInstance().getString(this, "ocr_text",)

            postId= if (bundle.containsKey("post_id")) bundle.getString("post_id")!! else ""

            fetchMatches("Teacher")

            Log.e("Doubt", "web results")

        } catch (e: Exception) {
            Log.e("doubts", "pleas check intent params")
            e.printStackTrace()
        }
    }

    private fun setLoading(status: Boolean) {
        if (status) {
            cachedFindViewById<TextView?>(ViewIds.statusText)?.visibility=View.GONE
            cachedFindViewById<ProgressBar?>(ViewIds.progressBar)?.visibility=View.GONE
        } else {
            cachedFindViewById<TextView?>(ViewIds.statusText)?.text = "Loading..."
            cachedFindViewById<TextView?>(ViewIds.statusText)?.visibility=View.VISIBLE
            cachedFindViewById<ProgressBar?>(ViewIds.progressBar)?.visibility=View.VISIBLE
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onWebResults(response: List<JSONObject>) {
        cachedFindViewById<RecyclerView?>(ViewIds.resultsList)?.visibility=View.VISIBLE
        Log.e("doubt", "onWebResults: $response")
        // On an empty response the list is made visible, the progress bar is hidden and the status
        // text reads "No results found".
        if (response.isEmpty()) {
            // Only the progress bar is hidden here, so the status text stays visible with the new
            // message.
            cachedFindViewById<ProgressBar?>(ViewIds.progressBar)?.visibility=View.INVISIBLE
            cachedFindViewById<TextView?>(ViewIds.statusText)?.text="No results found"
            return
        }
        // Hides the loading text and progress bar now that rows exist.
        setLoading(true)
        Log.e("doubt", "onWebResults: ${response.size}")

        // Append to the current results unless the adapter is in load-more mode
        val list = if (adapter!!.isShowLoadMore) response else {
            val newList = matchResults!!.toMutableList()
            newList.addAll(response)
            newList
        }
        matchResults = list
        // Example: 3 rows already shown plus 2 appended gives "We have found 5 solutions for your
        // question".
        cachedFindViewById<TextView?>(ViewIds.resultsCountText)?.let {  it.text = "We have found ${matchResults!!.size} solutions for your question" }
        adapter?.resultList = matchResults
        adapter?.notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onMatchesLoaded(matchList: List<JSONObject>) {
        Log.e("DoubtResult", "mathList: $matchList")
        (cachedFindViewById<TextView?>(ViewIds.resultsCountText))?.visibility = View.VISIBLE
        (cachedFindViewById<RecyclerView?>(ViewIds.resultsList))?.visibility = View.VISIBLE


        if (matchList.isEmpty()) {
            cachedFindViewById<ProgressBar?>(ViewIds.progressBar)?.visibility=View.INVISIBLE
            cachedFindViewById<TextView?>(ViewIds.statusText)?.text="No results found"
            cachedFindViewById<CardView?>(ViewIds.resultCard)?.visibility=View.GONE
            cachedFindViewById<RecyclerView?>(ViewIds.resultsList)?.visibility=View.GONE
            cachedFindViewById<TextView?>(ViewIds.resultsCountText)?.visibility=View.GONE
            cachedFindViewById<TextView?>(ViewIds.statusText)?.visibility=View.VISIBLE
            return
        }
        setLoading(true)
        Log.e("doubt", "onWebResults: ${matchList.size}")
        // In load-more mode the incoming list replaces matchResults. Otherwise it is appended to
        // the rows already shown.
        val list = if (adapter!!.isShowLoadMore) matchList else {
            val newList = matchResults!!.toMutableList()
            newList.addAll(matchList)
            newList
        }
        matchResults = list
        cachedFindViewById<TextView?>(ViewIds.resultsCountText)?.let { it.text ="We have found ${matchResults!!.size} solutions for your question"}
        adapter?.resultList = matchResults
        adapter?.notifyDataSetChanged()

    }

    /**
     * Keyed by view id and kept for the activity's lifetime. Only found views are stored, so an id
     * with no view is searched again on every call.
     */
    private val viewCache = mutableMapOf<Int, View>()

    // Looks a view up once and keeps it for later calls
    private fun <T : View?> AppCompatActivity.cachedFindViewById(id: Int): T? {
        // Example: the first call for resultsList runs findViewById and stores the view; later
        // calls return the stored view without searching.
        val result = viewCache[id] ?: findViewById<View>(id)?.also { viewCache[id] = it }
        // Returns null when no view was found or the view is not of type T.
        return result as? T
    }
}
