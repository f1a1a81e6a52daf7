/*
 * Builds one pager page per question, each showing the question image, an answer area and a Next
 * button. Each page loads its image through Picasso, with a shimmer while loading and a
 * tap-to-retry link if loading fails. A lowercase letter in the question's correct answer makes it
 * a multiple-choice page with options A to D; otherwise it is a numerical page with a decimal text
 * field. Answers are written straight back into the shared questions list, so a page rebuilt later
 * shows the earlier choice. Next hands the question and its position to optionClickListener, which
 * must be assigned before any Next tap.
 */
package quiz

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

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter

import app.modules.AnswerOptionAdapter

import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.shimmer.ShimmerFrameLayout
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.utils.DecimalInputFilter
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import com.squareup.picasso.Callback
import com.squareup.picasso.NetworkPolicy
import com.squareup.picasso.Picasso

import com.stfalcon.imageviewer.StfalconImageViewer as ImageViewer

import java.io.File

import kotlin.math.roundToInt

import app.model.QuestionDetail

import org.json.JSONObject

class TestPagerAdapter(private val context: Context) : PagerAdapter() {
    /**
     * Pages both read and overwrite userAnswer on these entries; it must be set before pages are
     * built, because instantiateItem dereferences it with !!.
     */
    var questions: List<QuestionDetail>? = null
    /**
     * Read only when Next is tapped, so leaving it unassigned fails at that tap with an
     * UninitializedPropertyAccessException, not when the page is built.
     */
    lateinit var optionClickListener: ValueCallback<HashMap<String, Any>>

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    /**
     * Gives zero pages while no list is assigned, so instantiateItem is not asked for a page
     * before questions exists.
     */
    override fun getCount(): Int = if (questions == null) 0 else questions!!.size

    /**
     * instantiateItem returns the inflated layout itself as the page key, so a plain equality
     * check matches view to key.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view == obj

    var attemptedNumerical: Int = 0
    var answerListener: ValueCallback<String>? = null
    /**
     * Height of the options list, recorded from a numerical page about a second after it is built;
     * later multiple-choice pages pad themselves from it, and it stays 0 until the first
     * recording.
     */
    private var viewHeight: Int = 0
    var imageHeight:Int = 0
    /**
     * These tags are only compared with each other to pick the page layout; their text is never
     * shown.
     */
    private var numericalType: String = "type_123"
    private var multipleChoiceType: String = "type_abc"


    @SuppressLint("RestrictedApi")
    override fun instantiateItem(collection: ViewGroup, position: Int): Any {
        PrefsHelper.getInstance().getString(context, "test_images_dir")
        val inflater = LayoutInflater.from(context)
        val layout = inflater.inflate(R.layout.test_pager_view, collection, false)
        val question_image = layout.findViewById<SimpleDraweeView>(R.id.question_image)
        val options = layout.findViewById<RecyclerView>(R.id.options)
        val nextButton = layout.findViewById<Button>(R.id.next)
        val numericalAnswer = layout.findViewById<EditText>(R.id.etAnsText)
        val selectTitle = layout.findViewById<TextView>(R.id.select_title)
        val shimmerLayout = layout.findViewById<ShimmerFrameLayout>(R.id.shimmerLayout)
        val tvRetry = layout.findViewById<TextView>(R.id.tvRetry)

        Log.e("image", "position: " + position + " imageHeight:" + imageHeight)
        val tokens = questions!!.get(position).image.split("/")
        val imageName = questions!!.get(position).image

        // Repeats the first load with the same caching policy, but is triggered from the retry
        // link, so the link is hidden first and shown again only if this attempt also fails.
        fun retryLoadImage() {
            // Show shimmer
            if (shimmerLayout != null) {
                shimmerLayout.visibility = View.VISIBLE
            }

            // Hide retry text
            tvRetry.visibility = View.GONE

            // Try loading image again
            Picasso.get()
                .load(imageName)
                .networkPolicy(NetworkPolicy.NO_CACHE, NetworkPolicy.NO_STORE)
                .into(question_image, object : Callback {
                    override fun onError(e: Exception?) {
                        Log.e("check_question_image", "retry onError")
                        shimmerLayout?.visibility = View.GONE
                        tvRetry.visibility = View.VISIBLE
                        question_image?.visibility = View.VISIBLE
                    }

                    override fun onSuccess() {
                        Log.e("check_question_image", "retry onSuccess")
                        shimmerLayout?.visibility = View.GONE
                        tvRetry.visibility = View.GONE
                        question_image?.visibility = View.VISIBLE
                    }
                })
        }

        // Opens a full-screen viewer holding just this one image, filled by loadFileImage and
        // animated out of the page's thumbnail.
        fun showImagePreview(
            imageName: String,
            question_image: SimpleDraweeView?
        ) {
            val urlList = listOf(
                imageName
            )

            ImageViewer.Builder(context, urlList) { imageView, url ->
                loadFileImage(imageView, url)
            }
                .withStartPosition(0)
                .withTransitionFrom(question_image)
                .show()

        }

        // Start state: shimmer shown, image hidden and retry link hidden until one of the Picasso
        // callbacks below swaps them.
        if (shimmerLayout != null) {
            shimmerLayout.visibility = View.VISIBLE
        }
        tvRetry.visibility = View.GONE
        question_image?.visibility = View.GONE

        // NO_CACHE and NO_STORE make Picasso skip reading and writing its disk cache, so each page
        // build fetches the image again; both callbacks leave the image visible so its
        // tap-to-preview still works.
        Picasso.get()
            .load(imageName)
            .networkPolicy(
                NetworkPolicy.NO_CACHE,
                NetworkPolicy.NO_STORE
            )
            .into(question_image, object : Callback {
                override fun onError(e: Exception?) {
                    Log.e("check_question_image", "onError")
                    shimmerLayout?.visibility = View.GONE
                    tvRetry?.visibility = View.VISIBLE
                    question_image?.visibility = View.VISIBLE
                }

                override fun onSuccess() {
                    Log.e("check_question_image", "onSuccess")
                    shimmerLayout?.visibility = View.GONE
                    tvRetry.visibility = View.GONE
                    question_image?.visibility = View.VISIBLE
                }
            })


        tvRetry.setOnClickListener {
            retryLoadImage()
        }

        question_image?.setOnClickListener {
            showImagePreview(imageName, question_image)
        }


        // Numerical is the default; any character a to z in the correct answer switches to
        // multiple choice, e.g. "b" or "a,c" is multiple choice while "12.5" or an uppercase "B"
        // stays numerical.
        var type: String = numericalType
        val correctOption = questions!!.get(position).correctAnswer
        if (Regex("[a-z]").containsMatchIn(correctOption)) {
            type = multipleChoiceType
        }

        // The stored userAnswer is passed in so the options come back with the page's earlier
        // selection already marked.
        val data: List<JSONObject> = buildOptions(questions!!.get(position).userAnswer, type)
        val optionAdapter = AnswerOptionAdapter(data)
        // A correct answer longer than two characters counts as several letters, e.g. "a,c"
        // (length 3) allows multiple picks, while "a" stays single choice.
        if (type == multipleChoiceType && questions!!.get(position).correctAnswer.length > 2) {
            optionAdapter.isMultiple = true
            optionAdapter.notifyDataSetChanged()

            if (selectTitle !=null){
                selectTitle.setText("Select multiple options")
            }
        }
        // The last question has no page to move to, so its Next button is hidden and disabled from
        // the start.
        if (position == questions!!.size-1){
            if (nextButton !=null){
                nextButton.visibility = View.INVISIBLE
            }
            if (nextButton !=null){
                nextButton.isEnabled = false
            }
        } else {
            if (nextButton !=null){
                nextButton.visibility = View.VISIBLE
            }
            if (nextButton !=null){
                nextButton.isEnabled = true
            }
        }

        // Turns the adapter's selection into the stored answer with ";" swapped for ",", e.g.
        // "A;C" becomes "A,C", the form buildOptions later reads back. On the last page a
        // non-empty answer keeps Next hidden and returns early; on other pages Next ends up shown
        // and enabled whether or not anything is selected.
        optionAdapter.selectionListener = object : ValueCallback<String> {
            override fun accept(t: String) {



                // Do something with the selected text, e.g., save it
                val selectedText = optionAdapter.getSelectedText()

                Log.e("testPager","attemptedNumerical: $attemptedNumerical")

                val selectedOption = selectedText.replace(";", ",")
                questions!!.get(position).userAnswer = selectedOption

                if (selectedOption.length > 0) {
                    if (position == questions?.size!! - 1){
                        nextButton.visibility = View.INVISIBLE
                        nextButton.isEnabled = false
                        return
                    }
                }

                if (selectedOption.length > 0) {
                    nextButton.visibility = View.VISIBLE
                    nextButton.isEnabled = true
                    nextButton.text = "Next"
                } else {
                    nextButton.visibility = View.VISIBLE
                    nextButton.isEnabled = true
                }

            }
        }

        // At most 10 digits before the decimal point and 3 after it are accepted in the numerical
        // field.
        val lengthWholeNumbers = 10 // Max 10 whole numbers
        val lengthDecimalNumbers = 3 // Max 3 decimal numbers
        val filters = arrayOf(DecimalInputFilter(lengthWholeNumbers, lengthDecimalNumbers))
        numericalAnswer.setFilters(filters)

        numericalAnswer.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            // Each keystroke replaces the stored answer with the field's full raw text. The
            // watcher is attached on every page, including multiple-choice pages where the field
            // is hidden.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                questions!!.get(position).userAnswer = s.toString()
            }

            override fun afterTextChanged(s: Editable?) {}
        })

        // Multiple choice shows the options as one horizontal row and hides the text field; the
        // numerical branch only makes both views visible and attaches no adapter here.
        if (type == multipleChoiceType) {
            options.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
            options.setVisibility(View.VISIBLE)
            numericalAnswer.setVisibility(View.GONE)
            options.adapter = optionAdapter
        } else {
            options.setVisibility(View.VISIBLE)
            numericalAnswer.setVisibility(View.VISIBLE)
        }

        // A numerical page clears the list's padding and, 1000 ms later on the main thread, stores
        // the list's laid-out height. A multiple-choice page then pads top and bottom by a quarter
        // of that height, e.g. 400 px gives 100 px each. A page built before any height is
        // recorded gets no padding.
        if (type == numericalType) {
            options?.setPadding(0, 0, 0, 0);

            // Record the options list height once it has been laid out
            val handler = Handler(Looper.getMainLooper())
            val decreaseHeightRunnable = Runnable {
                // Code to be executed on the UI thread
               updateViewHeight(options)
            }
            val delayMillis: Long = 1000 // Delay after 1 second
            handler.postDelayed(decreaseHeightRunnable, delayMillis)
        } else if (type == multipleChoiceType) {
            if (viewHeight != 0) {
                val p5 = viewHeight / 4.toDouble()
                options?.setPadding(0, p5.roundToInt(), 0, p5.roundToInt());
            }
        }

        // Each page's click handler captures its own position, so Next always reports the question
        // on that page.
        nextButton.setOnClickListener{

            onNextClicked(position, numericalAnswer);

        }

        // The pager only displays views added to the container here; the same view is returned as
        // the page key.
        collection.addView(layout)

        return layout
    }

    /**
     * Fills an image inside the full-screen viewer using Picasso's default caching; both callbacks
     * are empty, so a failed load simply leaves the image blank.
     */
    private fun loadFileImage(imageView: ImageView?, pathnames: String?) {
        val file = Picasso.get().load(pathnames)
        file.into(imageView, object: Callback {
            override fun onError(e: Exception?) {
            }

            override fun onSuccess() {
            }

        })
    }

    /**
     * Reads whatever height the list has when the delayed runnable fires; it is still 0 if the
     * list has not been laid out by then.
     */
    private fun updateViewHeight(options: RecyclerView) {
        viewHeight = options.height
    }

    /**
     * Returns one JSONObject per option, each with an "option" label, plus "selected" = "1" on the
     * options found in the saved answer. For A to D, a match is any case-insensitive occurrence of
     * the letter in the whole answer, e.g. "a,c" marks A and C. For digits 0 to 9, commas are
     * removed and the rest is parsed as an integer, e.g. "7" marks 7, while "12" or "3.5" marks
     * nothing. An empty answer leaves nothing marked.
     */
    private fun buildOptions(selectedOption: String, optionType: String): List<JSONObject> {
        val data: MutableList<JSONObject> = ArrayList<JSONObject>()
        val rects = optionType == multipleChoiceType

        if (rects) {
            val shape3 = JSONObject()
            shape3.put("option", "A")
            data.add(shape3)
            val shape4 = JSONObject()
            shape4.put("option", "B")
            data.add(shape4)

            val shape5 = JSONObject()
            shape5.put("option", "C")
            data.add(shape5)

            val shape6 = JSONObject()
            shape6.put("option", "D")
            data.add(shape6)

            //Select user selection
            val userSelection =
                selectedOption.split(",")

            if (userSelection.isEmpty()) {
                userSelection.toMutableList().add(selectedOption)
            }

            Log.e("TestPager","user selection: $userSelection")

            if (selectedOption.contains("A", ignoreCase = true)) {
                data.get(0).put("selected", "1")
            }
            if (selectedOption.contains("B", ignoreCase = true)) {
                data.get(1).put("selected", "1")
            }

            if (selectedOption.contains("C", ignoreCase = true)) {
                data.get(2).put("selected", "1")
            }
            if (selectedOption.contains("D", ignoreCase = true)) {
                data.get(3).put("selected", "1")
            }


        } else if (optionType == numericalType) {
            for (i in 0..9) {
                val item = JSONObject()
                item.put("option", i.toString())
                data.add(item)
            }

            if (selectedOption.length > 0) {
                val selectedIndex = selectedOption.replace(",", "").toIntOrNull()
                if (selectedIndex != null && selectedIndex in data.indices) {
                    data.get(selectedIndex).put("selected", "1")
                }
            }
        }

        return data
    }

    /**
     * Sends the question object under "test_question" and its index under "position" to
     * optionClickListener, then hides the keyboard attached to this page's numerical field.
     */
    private fun onNextClicked(position: Int, numericalAnswer: EditText) {
        Log.e("livetestpager","position: $position")
        val optionItem = HashMap<String,Any>()
        optionItem.put("test_question",questions!!.get(position))
        optionItem.put("position",position)
        optionClickListener.accept(optionItem)

        AppController.getInstance().hideKeyboard(numericalAnswer)
    }
}
