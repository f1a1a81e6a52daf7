/*
 * Builds one ViewPager page per test question, each showing the question image, an answer picker
 * and a Next/Finish button. Questions come in through setQuestions and the live-test flag through
 * setLiveTest. instantiateItem reads both: it loads the image from a local directory (live) or the
 * network (otherwise), picks letter options A–D or digit options 0–9 from the shape of the correct
 * answer, and pre-selects earlier answers via buildOptions. Answer changes are written straight
 * back into the question's userAnswer, and the button hands the question and its position to
 * optionClickListener. Pages share viewHeight, which a digit page records so later letter pages
 * can pad their option row.
 */
package app.question

import android.annotation.SuppressLint
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import app.model.TestQuestion
import app.modules.AnswerOptionAdapter
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.shimmer.ShimmerFrameLayout
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.utils.DecimalInputFilter
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso
import com.squareup.picasso.Callback
import com.stfalcon.imageviewer.StfalconImageViewer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject
import java.io.File
import kotlin.math.roundToInt

class TestPagerAdapter(private val context: Context) : PagerAdapter() {

    private var numericType = "type_123"
    private var alphabeticType = "type_abc"
    /**
     * Must be assigned before any Next/Finish click, since the click handler calls it without a
     * check; it receives a map with keys test_question and position.
     */
    lateinit var optionClickListener: ValueCallback<HashMap<String, Any>>
    private var answerListener: ValueCallback<String>? = null
    private var currentPosition: Int = 0
    private var liveTest: Boolean = false
    /**
     * Set only through setQuestions; while null, getCount returns 0, so no pages are built.
     */
    var questions: List<TestQuestion>? = null
        private set
    /**
     * Height of a digit page's option list, captured one second after that page is built; it stays
     * 0 until then, and letter pages add padding only when it is non-zero.
     */
    private var viewHeight: Int = 0

    /**
     * instantiateItem returns the inflated page view itself as the key object, so the cast holds
     * and removal detaches that same view.
     */
    override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
        container.removeView(`object` as View)
    }

    override fun getCount(): Int {
        return questions?.size ?: 0
    }

    @SuppressLint("RestrictedApi", "NotifyDataSetChanged")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        // Live tests read per-question files from this directory; other tests build a path from
        // the one-based page number.
        val dirImages = PrefsHelper.getInstance().getString(context, "test_images_dir")
        var imagePath = ""
        val inflater = LayoutInflater.from(context)
        val view = inflater.inflate(R.layout.test_pager_view, container, false)
        val imageView = view.findViewById<SimpleDraweeView>(R.id.question_image)
        val recyclerView = view.findViewById<RecyclerView>(R.id.options)
        val etAnsText = view.findViewById<EditText>(R.id.etAnsText)
        val btnNext = view.findViewById<Button>(R.id.next)
        val selectTitle = view.findViewById<TextView>(R.id.select_title)
        val retryBtn = view.findViewById<TextView>(R.id.tvRetry)
        val shimmerLayout = view.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout)

        val pictureUrl = questions?.get(position)?.image
        Log.e("check_image_url", "filename $pictureUrl isLiveTest $liveTest");
        // Show shimmer loader & hide retry/image initially
        shimmerLayout?.visibility = View.VISIBLE
        retryBtn.visibility = View.GONE
        imageView?.visibility = View.GONE

        // Live mode reads the image from disk, inserting the zero-based position before the
        // extension case-insensitively, e.g. image q.JPG at position 3 becomes <dir>/q-3.jpg.
        if (liveTest) {
            val file =
                "$dirImages/" + questions!![position].image!!.replace(
                    ".jpg",
                    "-$position.jpg",
                    true
                ).replace(".png", "-$position.png", true)
            imagePath = file
            // The decode runs on IO so the main thread never blocks on file reads, and the bitmap
            // is applied back on Main. A null bitmap leaves the image unset.
            GlobalScope.launch(Dispatchers.Main) {
                // Decode bitmap in background thread
                val bitmap = withContext(Dispatchers.IO) {
                    AppController.getInstance().loadBitmap(file, 0, 0, false)
                }
                // Update UI on main thread
                if (bitmap != null) {
                    imageView?.setImageBitmap(bitmap)
                }
                // Shimmer is hidden and the image shown even when decoding returned null, so a
                // missing file leaves an empty image rather than a spinner.
                shimmerLayout?.visibility = View.GONE
                imageView?.visibility = View.VISIBLE
            }
        } else {
            Log.e("TestPager", "test dir: $dirImages/${position + 1}.jpg")
            imagePath = "$dirImages/${position + 1}.jpg"

            // Retry path: shows the shimmer again and reloads the same URL; another failure shows
            // the retry text again, so the user can keep retrying.
            fun loadImageWithRetry(url: String?) {
                shimmerLayout?.visibility = View.VISIBLE
                retryBtn.visibility = View.GONE
                // Both this load and the initial one bypass Picasso's disk cache for reading and
                // writing, so each attempt fetches anew.
                Picasso.get().load(url).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(imageView, object : Callback {
                    override fun onSuccess() {
                        Log.e("check_question_image", "retry onSuccess")
                        shimmerLayout?.visibility = View.GONE
                        retryBtn.visibility = View.GONE
                        imageView?.visibility = View.VISIBLE
                    }

                    override fun onError(e: Exception?) {
                        Log.e("check_question_image", "retry onError")
                        shimmerLayout?.visibility = View.GONE
                        retryBtn.visibility = View.VISIBLE
                        imageView?.visibility = View.VISIBLE
                    }
                })
            }

            // Initial load
            Picasso.get().load(pictureUrl).networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE).into(imageView, object : Callback {
                override fun onSuccess() {
                    shimmerLayout?.visibility = View.GONE
                    retryBtn.visibility = View.GONE
                    imageView?.visibility = View.VISIBLE
                }

                // On failure the image view is still made visible and the retry text appears;
                // tapping it runs loadImageWithRetry with the same URL.
                override fun onError(e: Exception?) {
                    shimmerLayout?.visibility = View.GONE
                    retryBtn?.visibility = View.VISIBLE
                    imageView?.visibility = View.VISIBLE
                }
            })
            // Retry button click listener
            retryBtn.setOnClickListener { loadImageWithRetry(pictureUrl) }
        }
        // Tapping opens a full-screen viewer with a single image: the local path loaded as a File
        // in live mode, the remote URL otherwise; a null entry is not loaded.
        imageView.setOnClickListener { StfalconImageViewer.Builder<String?>(
            context,
            listOf(if (liveTest) imagePath else pictureUrl)
        ) { view, text ->

            if (text != null) {
                (if (liveTest) Picasso.get().load(File(text)) else Picasso.get().load(text)).into(view, object : Callback {
                    override fun onSuccess() {

                    }

                    override fun onError(e: Exception?) {

                    }
                })
            }
        }.withStartPosition(0)
            .withTransitionFrom(imageView)
            .show() }
        val answer = questions!![position].answer
        var optionType = numericType

        // Any ASCII letter in the correct answer selects letter options, e.g. A,C; digits only,
        // such as 12, keep digit options.
        answer.contains("[a-zA-Z]".toRegex()).let {
            if (it) {
                optionType = alphabeticType
            }
        }

        val options = buildOptions(questions!![position].userAnswer, optionType)
        val optionAdapter = AnswerOptionAdapter(options)

        // An answer longer than two characters is treated as multi-answer, e.g. A,C (length 3)
        // allows several picks while A or 12 does not.
        if (questions!![position].answer.length > 2) {
            optionAdapter.isMultiple = true
            optionAdapter.notifyDataSetChanged()
            selectTitle?.text = "Select multiple options"
        }
        optionAdapter.selectionListener = object : ValueCallback<String> {
            override fun accept(t: String) {
                // The adapter's selection, with semicolons turned into commas, becomes the stored
                // answer in the comma form that buildOptions splits when the page is rebuilt.
                var txt: String = optionAdapter.getSelectedText().replace(";", ",")

                questions!![position].userAnswer = txt

                if (txt.isNotEmpty()) {
                    // On the last page a non-empty answer labels the button Finish and returns
                    // before the Next label can be applied.
                    if (position == questions!!.size - 1) {
                        btnNext.visibility = View.VISIBLE
                        btnNext.isEnabled = true
                        btnNext.text = "Finish"
                        return
                    }
                }

                if (txt.isNotEmpty()) {
                    btnNext.visibility = View.VISIBLE
                    btnNext.isEnabled = true
                    btnNext.text = "Next"
                } else {
                    // With nothing selected the button stays visible and enabled and keeps its
                    // previous label.
                    btnNext.visibility = View.VISIBLE
                    btnNext.isEnabled = true
                }
            }
        }

        etAnsText.filters = arrayOf(DecimalInputFilter(10, 3))
        etAnsText.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Every keystroke overwrites userAnswer, the same field the option list writes, so
                // whichever input changed last is what gets submitted.
                questions!![position].userAnswer = s.toString()
            }

        })

        // Letter pages hide the free-text field and lay out A–D in a horizontal row; digit pages
        // keep the field visible.
        if (optionType == alphabeticType) {
            etAnsText.visibility = View.GONE
            recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        } else {
            etAnsText.visibility = View.VISIBLE
        }

        recyclerView.adapter = optionAdapter
        if (optionType == numericType) {
            recyclerView.setPadding(0, 0, 0, 0)
            // Height is read after a delay so that layout has run; only letter pages built later
            // use it, padding a quarter of it top and bottom, e.g. 800 px gives 200 px on each
            // side.
            Handler(Looper.getMainLooper()).postDelayed({
                viewHeight = recyclerView.getHeight()
            }, 1000)
        } else if (optionType == alphabeticType) {
            if (viewHeight != 0) {
                recyclerView.setPadding(
                    0,
                    (viewHeight.toDouble() / 4).roundToInt(),
                    0,
                    (viewHeight.toDouble() / 4).roundToInt()
                )
            }
        }

        // Hands over the question object, which already holds the latest userAnswer, with its
        // position, then hides the keyboard from the answer field.
        btnNext.setOnClickListener {
            Log.e("check_finish_test", "position-> $position")
            val map: HashMap<String, Any> = HashMap()
            map["test_question"] = questions!![position]
            map["position"] = position
            optionClickListener.accept(map)
            AppController.getInstance().hideKeyboard(etAnsText)
        }

        container.addView(view)

        return view
    }

    /**
     * Identity check that pairs with instantiateItem returning the page view as its key.
     */
    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view == any
    }

    /**
     * Builds the option rows as JSON objects, each with an option label and, for options already
     * chosen in s, selected set to 1.
     */
    private fun buildOptions(s: String, optionType: String): List<JSONObject> {
        val optionList = ArrayList<JSONObject>()

        if (optionType == alphabeticType) {
            var options = JSONObject()
            options.put("option", "A")
            optionList.add(options)
            options = JSONObject()
            options.put("option", "B")
            optionList.add(options)
            options = JSONObject()
            options.put("option", "C")
            optionList.add(options)
            options = JSONObject()
            options.put("option", "D")
            optionList.add(options)

            val ansArr = s.split(",")
            if (ansArr.isEmpty()) {
                ansArr.toMutableList().add(s)
            }

            Log.e("TestPager", "user selection: $ansArr")

            // Matching is a case-insensitive substring test on the whole stored answer, e.g. a,c
            // marks A and C.
            if (s.contains(ignoreCase = true, other = "A")) {
                optionList[0].put("selected", "1")
            }

            if (s.contains(ignoreCase = true, other = "B")) {
                optionList[1].put("selected", "1")
            }

            if (s.contains(ignoreCase = true, other = "C")) {
                optionList[2].put("selected", "1")
            }

            if (s.contains(ignoreCase = true, other = "D")) {
                optionList[3].put("selected", "1")
            }
        }
        else if (optionType == numericType) {
            // Ten rows labelled 0 to 9, so a digit's value is also its index in the list.
            for (i in 0..9) {
                var options = JSONObject()
                options.put("option", "$i")
                optionList.add(options)
            }

            if (s.isNotEmpty()) {
                val ansArr = s.split(",")
                for (i in 0 ..  ansArr.size-1) {
                    if (ansArr[i].isNotEmpty()) {
                        // Only entries that parse as 0–9 mark an option; any other text is skipped.
                        ansArr[i].toIntOrNull()?.let { optionList.getOrNull(it)?.put("selected", "1") }
                    }
                }
            }
        }

        return optionList

    }

    fun setAnswerListener(optionClickListener: ValueCallback<String>?) {
        this.answerListener = optionClickListener
    }

    fun setCurrentPosition(i: Int) {
        currentPosition = i
    }

    /**
     * Read when each page is built, so it must be set before the pager instantiates pages; pages
     * already built keep their mode.
     */
    fun setLiveTest(g: Boolean) {
        liveTest = g
    }

    /**
     * Only stores the list; getCount and instantiateItem read it on their later calls.
     */
    fun setQuestions(questionList: List<TestQuestion>) {
        this.questions = questionList
    }

}
