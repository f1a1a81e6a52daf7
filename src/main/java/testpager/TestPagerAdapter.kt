/*
 * Builds one ViewPager page per test question. Each page shows the question image with a shimmer
 * while it loads and a retry text if loading fails, a row of answer options (A–D or 0–9) and a
 * numeric text field. The shared questions list is both the source for each page and the store for
 * its answer: typed text and option picks are both written back into userAnswer. Option picks go
 * through the AnswerSubmitCallback set as the option adapter's selectionListener. That callback
 * keeps the per-section attempt counters on this adapter, and the Next/Finish button hands the
 * question and its position to one of two lateinit listeners.
 */
package testpager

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
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.shimmer.ShimmerFrameLayout
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import com.welvodor.utils.DecimalInputFilter
import com.squareup.picasso.Picasso
import com.squareup.picasso.NetworkPolicy as n

import com.squareup.picasso.Callback as ImageLoadCallback

import com.stfalcon.imageviewer.StfalconImageViewer as ImageViewer

import app.modules.AnswerOptionAdapter
import app.model.QuestionDetail

import org.json.JSONObject

import java.util.HashMap

import kotlin.math.roundToInt

/**
 * One instance serves the whole test, so the counters and flags below are shared by every page it
 * creates.
 */
class TestPagerAdapter(val context: Context): PagerAdapter() {

    /**
     * It must be assigned before the pager asks for pages. Each page reads its entry with !! and
     * writes userAnswer back into the same object.
     */
    var questions: List<QuestionDetail>? = null
    /**
     * Called with the question and its position when Next is pressed on any page but the last.
     * Being lateinit, it throws if the button is clicked before it is assigned.
     */
    lateinit var optionClickListener: ValueCallback<HashMap<String, Any>>
    /**
     * Called instead of optionClickListener when the button on the last page is pressed, with the
     * same two map keys.
     */
    lateinit var finishClickListener: ValueCallback<HashMap<String, Any>>
    var answerListener: ValueCallback<String>? = null
    var pageIndex: Int = 0

    /**
     * These three are per-section limits. A value of 0 turns off every limit check for that kind,
     * because each check in AnswerSubmitCallback starts with count > 0.
     */
    var numericalCount: Int = 0
    var singleCount: Int = 0
    var multipleCount: Int = 0
    /**
     * This counts how many questions of a kind currently hold an answer. It rises when an answer
     * goes from empty to non-empty, falls on the reverse, and is never decremented below 0.
     */
    var attemptedNumerical: Int = 0
    var attemptedSingle: Int = 0
    var attemptedMultiple: Int = 0

    /**
     * These two markers are only compared by equality in instantiateItem and buildOptions, to tell
     * letter pages from digit pages.
     */
    private var numericType = "type_123"
    private var letterType = "type_abc"

    /**
     * When it is true and isLocked is false, AnswerSubmitCallback skips all limit checks but still
     * stores the selection.
     */
    var isFinished :Boolean = false

    //height of the options list, read after a delay and used to pad the letter options

    private var viewportHeight: Int = 0

    /**
     * It is only read when isLocked is true. In that case it restricts checking to the numerical
     * limit, without looking at answerType.
     */
    var isTimed: Boolean = false
    /**
     * When false, the limits are checked per answer type. When true, the outcome depends on
     * isTimed instead.
     */
    var isLocked: Boolean = false

    override fun getCount(): Int {
        // While questions is null the pager sees no pages, so instantiateItem never runs on a null
        // list.
        return questions?.size ?: 0
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        // instantiateItem returns the inflated page view itself as the key, so identity with the
        // view is enough.
        return view == any
    }

    /**
     * Inflates and wires one page, then adds it to the container. The page's state is rebuilt from
     * questions[position], so a page destroyed and re-created by the pager shows the answer saved
     * earlier.
     */
    @SuppressLint("RestrictedApi", "NotifyDataSetChanged")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        PrefsHelper.getInstance().getString(context, "test_images_dir")

        val view =
            LayoutInflater.from(context).inflate(R.layout.test_pager_view, container, false)


        val questionImage: SimpleDraweeView? = view.findViewById(R.id.question_image)
        val rvOptions = view.findViewById<RecyclerView>(R.id.options)
        val editText = view.findViewById<EditText>(R.id.etAnsText)
        val btnNext = view.findViewById<Button>(R.id.next)
        val selectTitle: TextView? = view.findViewById(R.id.select_title)
        val retryText = view.findViewById<TextView>(R.id.tvRetry)
        val shimmerLayout: ShimmerFrameLayout? = view.findViewById(R.id.shimmerLayout)

        Log.e("check_answer_type", "${questions!![position].correctAnswer}")
        Log.e("check_current_question", "adapter position $position --- $isTimed")


        Log.e("check_question_image", "${questions!![position].image}}")
        questions!![position].image.split("/")

        val imageUrl = questions!![position].image

        // The image starts hidden behind the shimmer. QuestionImageCallback then hides the shimmer
        // and shows the image on success or on failure. NO_CACHE and NO_STORE make Picasso neither
        // read nor write its cache, so every page creation fetches the image again.
        shimmerLayout?.visibility = View.VISIBLE
        retryText.visibility = View.GONE
        questionImage?.visibility = View.GONE
        Picasso.get().load(imageUrl).networkPolicy(n.NO_CACHE, n.NO_STORE).into(questionImage, QuestionImageCallback(shimmerLayout, retryText, questionImage))

        // A tap on the retry text repeats the same uncached load, with its own callback.
        retryText.setOnClickListener {
            loadQuestionImage(shimmerLayout, retryText, imageUrl, questionImage, it)
        }

        // A tap on the image opens it full screen. The tapped view is also passed on as the start
        // of the viewer's transition.
        questionImage?.setOnClickListener {
            showImageViewer(this, imageUrl, questionImage, it)
        }
        

        // Any lowercase ASCII letter in correctAnswer selects letter options. For example "a" or
        // "a,c" gives letters, while "3" gives digits, and so does "A", because the pattern is
        // case-sensitive.
        var type = if (questions!![position].correctAnswer.contains("[a-z]".toRegex())){
            letterType
        } else {
            numericType
        }

        Log.e("check_ans_type", "type $type")


        // The options are built from the saved userAnswer, so selections survive page re-creation.
        val answersList = buildOptions(questions!![position].userAnswer, type)

        val adapter = AnswerOptionAdapter(answersList)

        // A correctAnswer longer than two characters switches the options to multi-select. For
        // example "a,c" (3 characters) is multiple, while "b" or "12" is not.
        if (questions!![position].correctAnswer.length > 2) {
            adapter.isMultiple = true
            adapter.notifyDataSetChanged()
            selectTitle?.text = "Select multiple options"
        }

        // The last page's button reads Finish and every other page's reads Next. Both are shown
        // and enabled from the start, whether or not an answer exists.
        if (position == questions!!.size-1){
            btnNext?.visibility = View.VISIBLE
            btnNext?.isEnabled = true
            btnNext.text = "Finish"
            Log.e("check_submit_button", "adapter 123")
        } else {
            btnNext?.visibility = View.VISIBLE
            btnNext?.isEnabled = true
            btnNext.text = "Next"
        }

        // The callback gets this adapter and the position, so it can update the shared counters
        // and this question's userAnswer.
        adapter.selectionListener = AnswerSubmitCallback(adapter, this, position, btnNext)


        editText.filters = arrayOf(DecimalInputFilter(10, 3))

        editText.addTextChangedListener(object: TextWatcher{
            override fun beforeTextChanged(charSequence: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Every change writes the whole current text into userAnswer. This bypasses
            // AnswerSubmitCallback, so typing never changes the attempt counters.
            override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {

                questions!![position].userAnswer = charSequence.toString()

            }

            override fun afterTextChanged(editable: Editable?) {
            }

        })



        // Both branches use the same horizontal list. Only digit pages also show the text field.
        if (type == letterType){
            rvOptions.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            rvOptions.visibility = View.VISIBLE
            editText.visibility = View.GONE
            rvOptions.adapter = adapter

        } else {
            rvOptions.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            rvOptions.visibility = View.VISIBLE
            editText.visibility = View.VISIBLE
            rvOptions.adapter = adapter
        }

        // A digit page records the list's height one second after creation. A letter page created
        // later pads its list by a quarter of that height above and below. For example, a height
        // of 400 gives 100 px of padding. Until a digit page has recorded a height, viewportHeight
        // stays 0 and letter pages get no padding.
        if (type == numericType){
            rvOptions?.setPadding(0,0,0,0)

            Handler(Looper.getMainLooper()).postDelayed({
                viewportHeight = rvOptions.height
            }, 1000)

        } else if(type == letterType){
            //calculate padding for space view for better center alignment
            if (viewportHeight != 0){
                val padding = viewportHeight.toDouble() / 4
                rvOptions?.setPadding(0, padding.roundToInt(), 0, padding.roundToInt())
            }

        }

        // The click reads position from the page's closure. The last page goes to
        // finishClickListener and the others to optionClickListener, each with keys test_question
        // and position. The keyboard is hidden after either call.
        btnNext.setOnClickListener {

            if (position == questions!!.size-1){
                Log.e("check_next_click", "finish: $position")
                val finish = HashMap<String, Any>()
                finish["test_question"] = questions!![position]
                finish["position"] = position
                finishClickListener.accept(finish)
            } else {
                Log.e("check_next_click", "next: $position")
                val next = HashMap<String, Any>()
                next["test_question"] = questions!![position]
                next["position"] = position
                optionClickListener.accept(next)
            }

            AppController.instance.hideKeyboard(editText)
        }


        // The page must be added to the container here, because the pager only keeps the returned
        // key.
        container.addView(view)

        return view
    }


    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        // The key is the page view itself, so it is cast back and removed.
        container.removeView(view as View)
    }


    /**
     * Returns one JSON object per option, each with an option label, and adds selected = "1" to
     * the options found in the saved answer. Letter pages always get A–D and digit pages always
     * get 0–9. An empty saved answer leaves every option unselected.
     */
    private fun buildOptions(url: String, type: String): List<JSONObject>{

        val options: MutableList<JSONObject> = mutableListOf()


        if (type == letterType){


            val jsonA = JSONObject()
            jsonA.put("option", "A")
            options.add(jsonA)

            val jsonB = JSONObject()
            jsonB.put("option", "B")
            options.add(jsonB)

            val jsonC = JSONObject()
            jsonC.put("option", "C")
            options.add(jsonC)

            val jsonD = JSONObject()
            jsonD.put("option", "D")
            options.add(jsonD)

            val answers = url.split(",")
            if (answers.isEmpty()) {
                answers.toMutableList().add(url)
            }
            Log.e("TestPager", "user selection: $answers")

            // Matching is by substring and ignores case, so "a,c" or "A;C" both select A and C.
            // Any other text is ignored.
            if (url.contains("A", ignoreCase = true)){
                options[0].put("selected", "1")
            }
            if (url.contains("B", ignoreCase = true)){
                options[1].put("selected", "1")
            }
            if (url.contains("C", ignoreCase = true)){
                options[2].put("selected", "1")
            }
            if (url.contains("D", ignoreCase = true)){
                options[3].put("selected", "1")
            }


        } else if (type == numericType){

            // The option's index equals its digit, which is why a parsed digit can be used
            // directly as an index below.
            for (i in 0 until 10){
                val json1 = JSONObject()
                json1.put("option", "$i")
                options.add(json1)
            }

            // For example, "3,12,x" selects only option 3: 12 is outside 0–9 and x is not an
            // integer.
            if (url.isNotEmpty()){
                val userSelection = url.split(",")

                for (i in userSelection.indices) {
                    if (userSelection[i].isNotEmpty()){
                        // Each part that parses as an integer from 0 to 9 selects that option;
                        // other parts are skipped.
                        val index = userSelection[i].toIntOrNull()
                        if (index != null && index in options.indices){
                            options[index].put("selected", "1")
                        }
                    }
                }
            }
        }


        return options
    }


    /**
     * Repeats the page's first load after a failure. The shimmer is shown again while loading. On
     * failure the image stays visible and the retry text reappears, so the user can try again.
     */
    private fun loadQuestionImage(shimmerLayout: ShimmerFrameLayout?, retryText: TextView,
                                  url: String, questionImage: SimpleDraweeView?, view: View){
        shimmerLayout?.visibility = View.VISIBLE
        retryText.visibility = View.GONE
        Picasso.get().load(url).networkPolicy(n.NO_CACHE, n.NO_STORE).into(questionImage, object : ImageLoadCallback {
            override fun onSuccess() {
                Log.e("check_question_image", "retry onSuccess")
                shimmerLayout?.visibility = View.GONE
                retryText.visibility = View.GONE
                questionImage?.visibility = View.VISIBLE
            }

            override fun onError(e: Exception?) {
                Log.e("check_question_image", "retry onError")
                shimmerLayout?.visibility = View.GONE
                retryText.visibility = View.VISIBLE
                questionImage?.visibility = View.VISIBLE
            }

        })

    }

    /**
     * Opens the question image in an image viewer.
     *
     * @param context The adapter whose context is used.
     * @param imageUrl The URL of the image to display.
     */
    private fun showImageViewer(context: TestPagerAdapter, imageUrl: String, view: SimpleDraweeView, it: View) {
        // The viewer gets a one-item list starting at index 0. Its loader ignores the url the
        // viewer passes and always loads imageUrl.
        ImageViewer.Builder(context.context, arrayListOf(imageUrl)
        ) { imageView: ImageView?, url: String? ->
            loadImage(
                imageUrl,
                imageView,
                url
            )
        }
            .withStartPosition(0)
            .withTransitionFrom(view)
            .show()
    }

    /**
     * Loads an image into the given ImageView.
     *
     * @param imageUrl The URL of the image to display.
     * @param holder The target ImageView where the image will be displayed.
     * @param imgUrl URL passed by the viewer; not used.
     */
    private fun loadImage(imageUrl: String, holder: ImageView?, imgUrl: String?) {
        // Unlike the page load, this uses Picasso's default caching. Both callbacks are empty, so
        // a failure shows nothing.
        Picasso.get()
            .load(imageUrl)
            .into(holder, object: ImageLoadCallback{
                override fun onSuccess() {
                }

                override fun onError(e: Exception?) {
                }

            })
    }

    /**
     * Used for the first load in instantiateItem. It leaves the views in the same states as the
     * retry callback in loadQuestionImage.
     */
    class QuestionImageCallback(private val shimmerLayout: ShimmerFrameLayout?,
                                private val retryText: TextView, private val image: SimpleDraweeView?): ImageLoadCallback{
        override fun onSuccess() {
            Log.e("check_question_image", "onSuccess")
            shimmerLayout?.visibility = View.GONE
            retryText.visibility = View.GONE
            image?.visibility = View.VISIBLE
        }

        override fun onError(e: Exception?) {
            Log.e("check_question_image", "onError")
            shimmerLayout?.visibility = View.GONE
            retryText?.visibility = View.VISIBLE
            image?.visibility = View.VISIBLE
        }

    }


    /**
     * Runs the limit checks for one question on the shared pager adapter, then stores the option
     * adapter's selection into that question's userAnswer. The checks must come before the store,
     * because a transition is detected by comparing the old userAnswer with the new selection.
     */
    class AnswerSubmitCallback(private val answerAdapter: AnswerOptionAdapter,
                               private val adapter: TestPagerAdapter, private val position: Int,
                               private val button: Button
    ): ValueCallback<String> {

        /**
         * The selected argument is not read; the selection is taken from the option adapter
         * instead.
         */
        override fun accept(selected: String) {

            val selectedString = answerAdapter.getSelectedText()

            if (!adapter.isLocked){

                // In each group below: going from answered to empty lowers the counter, going from
                // empty to answered raises it while below the limit, and at the limit the picks
                // are cleared and the method returns without saving. Changing one answer to
                // another touches no counter. For example, with multipleCount 2 and
                // attemptedMultiple 2, a first pick on a third multiple question is cleared.
                if (adapter.isFinished){
                    //if test is already finished
                } else {
                    //multiple check
                    if (adapter.multipleCount > 0 &&
                        (adapter.questions!![position].userAnswer.isNotEmpty() && selectedString.isEmpty()) &&
                        (adapter.questions!![position].answerType.startsWith("abc") && adapter.questions!![position].correctAnswer.length > 2)){
                        if (adapter.attemptedMultiple != 0){
                            adapter.attemptedMultiple--
                        }
                    } else if (adapter.multipleCount > 0 && (adapter.questions!![position].userAnswer.isEmpty() && selectedString.isNotEmpty()) && (adapter.attemptedMultiple < adapter.multipleCount) && (adapter.questions!![position].answerType.startsWith("abc") && adapter.questions!![position].correctAnswer.length > 2)){
                        adapter.attemptedMultiple++

                    } else if (adapter.multipleCount > 0 && (adapter.questions!![position].userAnswer.isEmpty() && selectedString.isNotEmpty()) && (adapter.attemptedMultiple == adapter.multipleCount) && (adapter.questions!![position].answerType.startsWith("abc") && adapter.questions!![position].correctAnswer.length > 2)){
                        answerAdapter.clearSelections()
                        answerAdapter.notifyDataSetChanged()
                        Toast.makeText(adapter.context,
                            "You can only attempt " + adapter.multipleCount + " multiple questions.",
                            Toast.LENGTH_LONG
                        )
                            .show()
                        return
                    }
                    //single check
                    if (adapter.singleCount > 0 && (adapter.questions!![position].userAnswer.isNotEmpty() && selectedString.isEmpty()) && (adapter.questions!![position].answerType.startsWith("abc"))){
                        if (adapter.attemptedSingle != 0){
                            adapter.attemptedSingle--
                        }
                    } else if (adapter.singleCount > 0 && (adapter.questions!![position].userAnswer.isEmpty() && selectedString.isNotEmpty()) && (adapter.attemptedSingle < adapter.singleCount) && (adapter.questions!![position].answerType.startsWith("abc"))){
                        adapter.attemptedSingle++

                    } else if (adapter.singleCount > 0 && (adapter.questions!![position].userAnswer.isEmpty() && selectedString.isNotEmpty()) && (adapter.attemptedSingle == adapter.singleCount) && (adapter.questions!![position].answerType.startsWith("abc"))){
                        answerAdapter.clearSelections()
                        answerAdapter.notifyDataSetChanged()
                        Toast.makeText(adapter.context, "You can only attempt " + adapter.singleCount + " single questions.", Toast.LENGTH_LONG)
                            .show()
                        return
                    }
                    //numerical check
                    if (adapter.numericalCount > 0 && (adapter.questions!![position].userAnswer.isNotEmpty() && selectedString.isEmpty()) && (adapter.questions!![position].answerType.startsWith("123"))){
                        if (adapter.attemptedNumerical != 0){
                            adapter.attemptedNumerical--
                        }

                    } else if (adapter.numericalCount > 0 && (adapter.questions!![position].userAnswer.isEmpty() && selectedString.isNotEmpty()) && (adapter.attemptedNumerical < adapter.numericalCount) && (adapter.questions!![position].answerType.startsWith("123"))){
                        adapter.attemptedNumerical++

                    } else if (adapter.numericalCount > 0 && (adapter.questions!![position].userAnswer.isEmpty() && selectedString.isNotEmpty()) && (adapter.attemptedNumerical == adapter.numericalCount) && (adapter.questions!![position].answerType.startsWith("123"))){
                        answerAdapter.clearSelections()
                        answerAdapter.notifyDataSetChanged()
                        Toast.makeText(
                            adapter.context,
                            "You can only attempt " + adapter.numericalCount + " numerical questions.",
                            Toast.LENGTH_LONG
                        )
                            .show()
                        return
                    }
                    if (adapter.numericalCount > 0){
                        Log.e("testPager", "attemptedNumerical: "+adapter.attemptedNumerical)
                    }
                }


            } else {

                // In this branch only the numerical counter moves, whatever the question's
                // answerType is.
                if (adapter.isTimed) {
                    //if Timed run only restricted length
                    if (adapter.numericalCount > 0 && (adapter.questions!![position].userAnswer.isNotEmpty() && selectedString.isEmpty())) {

                        if (adapter.attemptedNumerical != 0) {
                            adapter.attemptedNumerical--
                        }

                    } else if (adapter.numericalCount > 0 && (adapter.questions!![position].userAnswer.isEmpty() && selectedString.isNotEmpty()) && (adapter.attemptedNumerical < adapter.numericalCount)) {
                        adapter.attemptedNumerical++

                    } else if (adapter.numericalCount > 0 && (adapter.questions!![position].userAnswer.isEmpty() && selectedString.isNotEmpty()) && (adapter.attemptedNumerical == adapter.numericalCount)) {

                        answerAdapter.clearSelections()
                        answerAdapter.notifyDataSetChanged()
                        Toast.makeText(adapter.context, "You can only attempt " + adapter.numericalCount + " questions in this section.", Toast.LENGTH_LONG
                        ).show()
                        return
                    }

                    if (adapter.numericalCount > 0) {
                        Log.e("testPager", "attemptedNumerical: " + adapter.attemptedNumerical)
                    }


                } else {

                    //multiple check
                    if (adapter.multipleCount > 0 &&
                        (adapter.questions!![position].userAnswer.isNotEmpty() && selectedString.isEmpty()) &&
                        (adapter.questions!![position].answerType.startsWith("abc") && adapter.questions!![position].correctAnswer.length > 2)){
                        if (adapter.attemptedMultiple != 0){
                            adapter.attemptedMultiple--
                        }
                    } else if (adapter.multipleCount > 0 && (adapter.questions!![position].userAnswer.isEmpty() && selectedString.isNotEmpty()) && (adapter.attemptedMultiple < adapter.multipleCount) && (adapter.questions!![position].answerType.startsWith("abc") && adapter.questions!![position].correctAnswer.length > 2)){
                        adapter.attemptedMultiple++

                    } else if (adapter.multipleCount > 0 && (adapter.questions!![position].userAnswer.isEmpty() && selectedString.isNotEmpty()) && (adapter.attemptedMultiple == adapter.multipleCount) && (adapter.questions!![position].answerType.startsWith("abc") && adapter.questions!![position].correctAnswer.length > 2)){
                        answerAdapter.clearSelections()
                        answerAdapter.notifyDataSetChanged()
                        Toast.makeText(adapter.context,
                            "You can only attempt " + adapter.multipleCount + " multiple questions.",
                            Toast.LENGTH_LONG
                        )
                            .show()
                        return
                    }
                    //single check
                    if (adapter.singleCount > 0 && (adapter.questions!![position].userAnswer.isNotEmpty() && selectedString.isEmpty()) && (adapter.questions!![position].answerType.startsWith("abc"))){
                        if (adapter.attemptedSingle != 0){
                            adapter.attemptedSingle--
                        }
                    } else if (adapter.singleCount > 0 && (adapter.questions!![position].userAnswer.isEmpty() && selectedString.isNotEmpty()) && (adapter.attemptedSingle < adapter.singleCount) && (adapter.questions!![position].answerType.startsWith("abc"))){
                        adapter.attemptedSingle++

                    } else if (adapter.singleCount > 0 && (adapter.questions!![position].userAnswer.isEmpty() && selectedString.isNotEmpty()) && (adapter.attemptedSingle == adapter.singleCount) && (adapter.questions!![position].answerType.startsWith("abc"))){
                        answerAdapter.clearSelections()
                        answerAdapter.notifyDataSetChanged()
                        Toast.makeText(adapter.context, "You can only attempt " + adapter.singleCount + " single questions.", Toast.LENGTH_LONG)
                            .show()
                        return
                    }
                    //numerical check
                    if (adapter.numericalCount > 0 && (adapter.questions!![position].userAnswer.isNotEmpty() && selectedString.isEmpty()) && (adapter.questions!![position].answerType.startsWith("123"))){
                        if (adapter.attemptedNumerical != 0){
                            adapter.attemptedNumerical--
                        }

                    } else if (adapter.numericalCount > 0 && (adapter.questions!![position].userAnswer.isEmpty() && selectedString.isNotEmpty()) && (adapter.attemptedNumerical < adapter.numericalCount) && (adapter.questions!![position].answerType.startsWith("123"))){
                        adapter.attemptedNumerical++

                    } else if (adapter.numericalCount > 0 && (adapter.questions!![position].userAnswer.isEmpty() && selectedString.isNotEmpty()) && (adapter.attemptedNumerical == adapter.numericalCount) && (adapter.questions!![position].answerType.startsWith("123"))){
                        answerAdapter.clearSelections()
                        answerAdapter.notifyDataSetChanged()
                        Toast.makeText(
                            adapter.context,
                            "You can only attempt " + adapter.numericalCount + " numerical questions.",
                            Toast.LENGTH_LONG
                        )
                            .show()
                        return
                    }
                    if (adapter.numericalCount > 0){
                        Log.e("testPager", "attemptedNumerical: "+adapter.attemptedNumerical)
                    }

                }

            }

            // Semicolons in the selection become commas, the separator buildOptions splits on when
            // the page is rebuilt.
            val updatedAnswer: String = selectedString.replace(";", ",")

            adapter.questions!![position].userAnswer = updatedAnswer


            // The last page's button reads Finish once an answer exists, and other pages' buttons
            // read Next. An empty answer leaves the label unchanged but keeps the button enabled.
            if (updatedAnswer.isNotEmpty() && position == adapter.questions!!.size-1){
                button.visibility = View.VISIBLE
                button.isEnabled = true
                button.text = "Finish"
                Log.e("check_submit_button", "adapter 222")
            } else if (updatedAnswer.isNotEmpty()) {
                button.visibility = View.VISIBLE
                button.isEnabled = true
                button.text = "Next"
            } else {
                button.visibility = View.VISIBLE
                button.isEnabled = true
            }

        }

    }

}
