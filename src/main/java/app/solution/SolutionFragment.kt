/*
 * Shows the worked solution for one test question in review mode. The host sets `currentQuestion`,
 * `questionPosition`, `totalQuestions`, `section`, the per-subject answer arrays and `callback`,
 * and `loadQuestion` fills the view from them. `loadQuestion` loads the question image and
 * rebuilds the answer options as A–D or as the digits 0–9, depending on whether `correct_answer`
 * contains a letter. It then marks the correct option and the user's wrong choice, writes a status
 * line, and lists the solution steps. Navigation always leaves through `callback` as a string:
 * "Next", "Finish", or a zero-based question index. Tapping an image opens a full-screen viewer
 * with an overlay whose rotate buttons act on `largeImage`, which is the view the viewer last
 * loaded into.
 */
package app.solution

import android.app.Dialog
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.assessmenttestsolution.AssessmentSolutionActivity
import com.welvodor.customTextView.GradientTextView
import com.welvodor.fulllengthtestsolution.FullLengthTestSolutionActivity
import com.welvodor.jourenytestsolution.JourneyTestSolutionActivity
import com.welvodor.speedtestsolution.SpeedTestSolutionActivity
import com.welvodor.utils.ImageViewerOverlay
import com.welvodor.utils.ValueCallback
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import app.ids.ViewIds
import app.modules.AnswerOptionAdapter
import app.modules.SolutionRecyclerAdapter
import app.model.Solution
import app.model.TestQuestion
import app.question.PaletteAdapter
import app.question.QuestionNumberAdapter
import com.stfalcon.imageviewer.loader.ImageLoader
import com.stfalcon.imageviewer.StfalconImageViewer as ImageViewer
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject

/**
 * Implements the palette listener so that a tap inside the palette dialog built by `showPalette`
 * arrives at `onQuestionClick`.
 */
class SolutionFragment : Fragment(), PaletteAdapter.PaletteClickListener {
    /**
     * Assigned a new dialog on every `showPalette` call. Because it is `lateinit`,
     * `onQuestionClick` needs `showPalette` to have run at least once, or the dismiss call throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var questionDialog: Dialog
    /**
     * Dismissed, when set, before a question number picked in the inline panel is forwarded to
     * `callback`.
     */
    var secondaryDialog: Dialog? = null
        private set
    /**
     * Rebuilt by every `loadQuestion` from `optionList` and kept locked, so the review screen
     * never accepts a new selection.
     */
    private var answerAdapter: AnswerOptionAdapter? = null
    /**
     * Each entry holds an "option" label. After `markAnswers`, the correct entry also carries "1"
     * → "1", and the user's wrong pick carries "0" → "1".
     */
    private var optionList: ArrayList<JSONObject>? = null
    /**
     * Set by `loadQuestion`. True when `correct_answer` contains no ASCII letter, which switches
     * the screen to the typed-number layout.
     */
    private var isNumeric = false
    /**
     * The hosts set the question last and show this fragment again (hide, then show), which calls
     * no hook, so a question set once the view exists is loaded at once.
     */
    var currentQuestion: JSONObject? = null
        set(value) {
            field = value
            // `currentPosition` is copied from `questionPosition` only at this moment. A position
            // set after the question is therefore not seen by the palette until the next load.
            if (view != null) { loadQuestion(); currentPosition = questionPosition }
        }
    /**
     * Zero-based index of the shown question. The header shows it plus one, and the inline number
     * panel highlights it.
     */
    var questionPosition: Int = 0
    var callback: ValueCallback<String>? = null
    /**
     * Index the palette treats as current. It is copied from `questionPosition` after each load.
     */
    private var currentPosition: Int = 0
    /**
     * Only ever grows. `showPalette` raises it to `currentPosition`, and every index below it gets
     * an attempted or not-attempted code instead of the untouched code.
     */
    private var furthestPosition: Int = 0
    // Data
    var totalQuestions = 1
    /**
     * When non-empty, it becomes the label of the next button and makes that button visible. The
     * exact label "Finish" makes a click send "Finish" instead of "Next".
     */
    var nextButtonText: String = ""
    /**
     * Created on first use and reused by every palette dialog. Each `showPalette` call hands it a
     * fresh status list.
     */
    val presenter by lazy { PaletteAdapter() }
    private var paletteItems = ArrayList<TestQuestion>()
    /**
     * Palette codes: 4 for the current index, 3 for an earlier index whose answer is "NOT
     * ATTEMTED", 2 for any other earlier index, and 1 for indices at or past the furthest position
     * reached.
     */
    private var paletteStatus = ArrayList<Int>()
    /**
     * Must match one of the six subject names compared in `showPalette` to pick that subject's
     * answer array. Any other value falls to the branch driven by `totalQuestions`.
     */
    var section: String = ""
    /**
     * Tag values passed to `buildOptions`. A tag that matches neither leaves the option list
     * empty.
     */
    private val abcType = "type_abc"
    private val numberType = "type_number"
    /**
     * The `ImageView` inside the currently open full-screen viewer. It is recorded by the viewer's
     * image loader so that `RotateCallback` can find the bitmap to turn.
     */
    private var largeImage: ImageView? = null

    /**
     * Indexed like the questions, so element i must be an object with a "user_answer" string for
     * question i. The palette's fallback branch also reads `mathsAnswers`.
     */
    var mathsAnswers: JSONArray? = null
    var physicsAnswers: JSONArray? = null
    var chemistryAnswers: JSONArray? = null
    private var biologyAnswers: JSONArray? = null
    var botanyAnswers: JSONArray? = null
    var zoologyAnswers: JSONArray? = null

    /**
     * Calls `requireView`, so it may only run once the view exists, as it does from
     * `onViewCreated`. Tapping the question number opens the palette.
     */
    private fun setupListeners() {
        presenter.setClickHandler(this)
        requireView().findViewById<GradientTextView>(ViewIds.tvQuestionNumber).setOnClickListener { showPalette() }
    }

    /**
     * Always replaces `optionList` with a new list, so marks from the previous question do not
     * carry over. For example, `numberType` gives ten entries "0" to "9", which later selects the
     * five-column grid.
     */
    private fun buildOptions(type: String) {
        optionList = ArrayList<JSONObject>()
        if (type == abcType) {
            // ABCD
            val oa = JSONObject()
            oa.put("option", "A")
            optionList!!.add(oa)
            val ob = JSONObject()
            ob.put("option", "B")
            optionList!!.add(ob)
            val oc = JSONObject()
            oc.put("option", "C")
            optionList!!.add(oc)
            val od = JSONObject()
            od.put("option", "D")
            optionList!!.add(od)
        } else if (type == numberType) {
            // Numbers
            for (i in 0..9) {
                val obj = JSONObject()
                obj.put("option", i.toString())
                optionList!!.add(obj)
            }
        }
    }

    /**
     * Each array element must have "image" and "text" keys, or `getString` throws `JSONException`.
     * The image goes first and the text last into `Solution`, with the three middle fields left
     * empty.
     */
    private fun parseSolutionSteps(array: JSONArray): List<Solution> {
        val list: MutableList<Solution> = ArrayList()
        for (i in 0..<array.length()) {
            val obj = array.getJSONObject(i)
            val imgUrl = obj.getString("image")
            val content = obj.getString("text")
            list.add(Solution(imgUrl, "", "", "", content))
        }
        return list
    }

    /**
     * Compares every option, ignoring case, against `correct_answer` first and the adapter's
     * selected text second. With correct "B" and selected "c", option B gets "1", option C gets
     * "0", and A and D stay plain. Both values are force-unwrapped, so `currentQuestion` and
     * `answerAdapter` must be set before the call.
     */
    private fun markAnswers() {
        answerAdapter?.locked = true
        val selected = answerAdapter?.getSelectedText()
        var correctAnswer: String? = null
        currentQuestion?.let {
            correctAnswer = it.getString("correct_answer")
        }
        val count = optionList!!.size
        for (i in 0..<count) {
            val obj = optionList!![i].getString("option")
            if (correctAnswer!!.equals(obj, ignoreCase = true)) {
                optionList!![i].put("1", "1")
            } else if (selected!!.equals(obj, ignoreCase = true)) {
                optionList!![i].put("0", "1")
            }
        }
        answerAdapter?.showResult = true
        // Handing the marked list back after setting `showResult` lets the adapter draw the marks.
        answerAdapter?.answerOptionList = optionList
    }

    /**
     * Rebuilds the status codes and opens a new palette dialog on each call. If the chosen
     * section's array is null, or the fallback question has no usable "solution", the list stays
     * empty and the dialog opens with nothing in it.
     */
    fun showPalette() {
        // Visiting question 3 after a furthest position of 1 moves it to 3. Indices 0–2 then get 2
        // or 3, index 3 gets 4, and index 4 and later get 1.
        if (currentPosition >= furthestPosition) furthestPosition = currentPosition
        paletteItems.clear()
        paletteStatus.clear()
        // The six subject branches follow one pattern and differ only in which array supplies both
        // the length and the "user_answer" values.
        if(section == "Maths") {
            if(mathsAnswers != null) {
                val total = mathsAnswers!!.length()
                for (i in 0..<total) {
                    // The current index is tested first, so it shows 4 even when it lies before
                    // the furthest position.
                    if (i == currentPosition) {
                        paletteStatus.add(4)
                    } else if (i < furthestPosition) {
                        val obj = mathsAnswers!!.getJSONObject(i)
                        val userAnswer = obj.getString("user_answer")
                        // Exact comparison: only the literal "NOT ATTEMTED" counts as not
                        // attempted here. This is narrower than the test in `loadQuestion`, which
                        // also accepts an empty string or "NOT".
                        if(userAnswer ==  "NOT ATTEMTED")
                        {
                            paletteStatus.add(3)
                        }else{
                            paletteStatus.add(2)
                        }
                    } else {
                        paletteStatus.add(1)
                    }
                }
            }
        }else if(section == "Chemistry") {
            if(chemistryAnswers != null) {
                val total = chemistryAnswers!!.length()
                for (i in 0..<total) {
                    if (i == currentPosition) {
                        paletteStatus.add(4)
                    } else if (i < furthestPosition) {
                        val obj = chemistryAnswers!!.getJSONObject(i)
                        val userAnswer = obj.getString("user_answer")
                        if(userAnswer ==  "NOT ATTEMTED")
                        {
                            paletteStatus.add(3)
                        }else{
                            paletteStatus.add(2)
                        }
                    } else {
                        paletteStatus.add(1)
                    }
                }
            }
        } else if(section == "Physics") {
            if(physicsAnswers != null) {
                val total = physicsAnswers!!.length()
                for (i in 0..<total) {
                    if (i == currentPosition) {
                        paletteStatus.add(4)
                    } else if (i < furthestPosition) {
                        val obj = physicsAnswers!!.getJSONObject(i)
                        val userAnswer = obj.getString("user_answer")
                        if(userAnswer ==  "NOT ATTEMTED")
                        {
                            paletteStatus.add(3)
                        }else{
                            paletteStatus.add(2)
                        }
                    } else {
                        paletteStatus.add(1)
                    }
                }
            }
        } else if(section == "Biology") {
            if(biologyAnswers != null) {
                val total = biologyAnswers!!.length()
                for (i in 0..<total) {
                    if (i == currentPosition) {
                        paletteStatus.add(4)
                    } else if (i < furthestPosition) {
                        val obj = biologyAnswers!!.getJSONObject(i)
                        val userAnswer = obj.getString("user_answer")
                        if(userAnswer ==  "NOT ATTEMTED")
                        {
                            paletteStatus.add(3)
                        }else{
                            paletteStatus.add(2)
                        }
                    } else {
                        paletteStatus.add(1)
                    }
                }
            }
        } else if(section == "Botany") {
            if(botanyAnswers != null) {
                val total = botanyAnswers!!.length()
                for (i in 0..<total) {
                    if (i == currentPosition) {
                        paletteStatus.add(4)
                    } else if (i < furthestPosition) {
                        val obj = botanyAnswers!!.getJSONObject(i)
                        val userAnswer = obj.getString("user_answer")
                        if(userAnswer ==  "NOT ATTEMTED")
                        {
                            paletteStatus.add(3)
                        }else{
                            paletteStatus.add(2)
                        }
                    } else {
                        paletteStatus.add(1)
                    }
                }
            }
        } else if(section == "Zoology") {
            if(zoologyAnswers != null) {
                val total = zoologyAnswers!!.length()
                for (i in 0..<total) {
                    if (i == currentPosition) {
                        paletteStatus.add(4)
                    } else if (i < furthestPosition) {
                        val obj = zoologyAnswers!!.getJSONObject(i)
                        val userAnswer = obj.getString("user_answer")
                        if(userAnswer ==  "NOT ATTEMTED")
                        {
                            paletteStatus.add(3)
                        }else{
                            paletteStatus.add(2)
                        }
                    } else {
                        paletteStatus.add(1)
                    }
                }
            }
        }
        else{
            // The fallback runs only when the current question has a non-null "solution". It
            // counts up to `totalQuestions` rather than the length of an array.
            val question = currentQuestion

            if (question != null && question.has("solution")) {
                if(!question.isNull("solution")) {
                    for (i in 0..<totalQuestions) {
                        if (i == currentPosition) {
                            paletteStatus.add(4)
                        } else if (i < furthestPosition) {
                            val mAnswers = mathsAnswers
                            val userAnswer = if (mAnswers != null) {
                                mAnswers.getJSONObject(i).getString("user_answer")
                            } else {
                                null
                            }
                            // When `mathsAnswers` is null, `userAnswer` is null and the index gets
                            // code 2, the same as an attempted answer.
                            if (userAnswer == "NOT ATTEMTED") {
                                paletteStatus.add(3)
                            } else {
                                paletteStatus.add(2)
                            }
                        } else {
                            paletteStatus.add(1)
                        }
                    }
                }
            }
        }

        Log.e("check_pallete_list", Gson().toJson(paletteStatus))
        // The adapter receives the new codes before the dialog is built, so the list is ready when
        // the dialog attaches it.
        presenter.setQuestions(paletteStatus, requireContext())

        // The field is replaced on each call, so `onQuestionClick` dismisses only the most
        // recently opened palette.
        questionDialog = Dialog(requireContext())
        questionDialog.requestWindowFeature (Window.FEATURE_NO_TITLE)
        questionDialog.setCancelable(true)
        questionDialog.setCanceledOnTouchOutside (true)
        questionDialog.setContentView (R.layout.dialog_question_palette)
        val window = questionDialog.getWindow()
        // A transparent window background leaves only the dialog layout's own drawing visible.
        window!!.setBackgroundDrawable (ColorDrawable(Color.TRANSPARENT))

        val cancel = questionDialog.findViewById<Button>(R.id.btnCancel)
        val rv = questionDialog.findViewById<RecyclerView>(R.id.rvQuestions)
        rv.adapter = presenter
        cancel.setOnClickListener { questionDialog.dismiss() }

        questionDialog.show()
    }

    /**
     * Reloads whenever the host marks this fragment not menu-visible. When `currentQuestion` is
     * set, `loadQuestion` calls `requireView`, so the view must already exist at that point.
     */
    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)
        if(!menuVisible)
        {
            loadQuestion()
        }
    }

    /**
     * Sends the tapped zero-based index as a string through the same callback that carries "Next"
     * and "Finish". The host has to tell the three apart.
     */
    override fun onQuestionClick(pos: Int) {
        questionDialog.dismiss()
        callback?.accept(pos.toString())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_solution, container, false)
    }

    /**
     * The question number is underlined to show it can be tapped. Listeners are wired before the
     * first load, and `currentPosition` is copied only after that load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("check_screen", "SolutionFragment")
        requireView().findViewById<GradientTextView>(ViewIds.tvQuestionNumber).apply {
            paintFlags = paintFlags or Paint.UNDERLINE_TEXT_FLAG
        }
        setupListeners()
        loadQuestion()
        currentPosition = questionPosition
        Log.e("check_solution_list", "mathsList ${mathsAnswers?.length()}")
        Log.e("check_solution_list", "physicsList ${physicsAnswers?.length()}")
        Log.e("check_solution_list", "chemistryList ${chemistryAnswers?.length()}")
        Log.e("check_solution_list", "biologyList ${biologyAnswers?.length()}")
        Log.e("check_solution_list", "currentSection $section")
    }

    /**
     * Two outcomes. With a question, it fills every panel and then clears the host's loading
     * state. Without one, it clears loading, shows a toast and sends "Next". The question must
     * hold "question_image", "correct_answer" and "user_answer", because `getString` throws on a
     * missing key.
     */
    fun loadQuestion() {
            currentQuestion?.let {
                val view = requireView()
                // Solution views are shown up front. The step list further down hides them again
                // when the question has no steps.
                view.findViewById<TextView>(ViewIds.tvSolutionTitle)?.visibility = View.VISIBLE
                view.findViewById<RecyclerView>(ViewIds.rvSolution)?.visibility = View.VISIBLE
                view.findViewById<View>(ViewIds.solutionDivider)?.visibility = View.VISIBLE
                val questionImageToLoad: String? = it.getString("question_image")
                questionImageToLoad?.let { url ->
                    Picasso.get()
                        .load(url)
                        .into(view.findViewById<ImageView>(ViewIds.ivQuestion), object : Callback {
                            override fun onSuccess() {
                                val qes = view.findViewById<ImageView?>(ViewIds.ivQuestion)
                                // The placeholder background is cleared only after Picasso
                                // succeeds, so a failed load keeps it.
                                qes?.setBackgroundResource(android.R.color.transparent)
                            }
                            override fun onError(e: Exception?) {
                            }
                        })

                }
                // For example, `questionPosition` 2 with 20 questions gives "Question 3/20".
                val text = "Question " + (questionPosition + 1) + "/" + totalQuestions
                view.findViewById<TextView?>(ViewIds.tvQuestionNumber)?.text = text

                // Options
                val correctAnswer = it.getString("correct_answer")

                // "B" contains a letter and gives the A–D options. "42" or "3;4" contains none and
                // gives the numeric layout.
                if (correctAnswer.contains("[a-zA-Z]".toRegex())) {
                    isNumeric = false
                    buildOptions(abcType)
                } else {
                    buildOptions(numberType)
                    isNumeric = true
                }

                // The numeric case starts with the answer field visible, but both numeric status
                // branches below hide it again.
                if (isNumeric) {
                    view.findViewById<RecyclerView?>(ViewIds.rvOptions)?.visibility = View.GONE
                    view.findViewById<EditText?>(ViewIds.etAnswer)?.visibility = View.VISIBLE
                } else {
                    view.findViewById<RecyclerView?>(ViewIds.rvOptions)?.visibility = View.VISIBLE
                    view.findViewById<EditText?>(ViewIds.etAnswer)?.visibility = View.GONE
                    // This lookup is non-null, so the layout must contain `etAnswer`.
                    view.findViewById<EditText>(ViewIds.etAnswer).isEnabled = false
                }
                view.findViewById<TextView?>(ViewIds.tvAnswerStatus)?.visibility = View.VISIBLE
                // `buildOptions` has just assigned a list, so this creates a fresh adapter for
                // every load.
                optionList?.let {
                    answerAdapter = AnswerOptionAdapter(it)
                }
                answerAdapter?.locked = true
                // The stored answer is applied as the selection before marking. The `!!` makes a
                // JSON null here an error.
                answerAdapter?.applySelections(currentQuestion?.getString("user_answer")!!)
                Log.e("chek_user_ans","${currentQuestion?.getString("user_answer")} -- $currentQuestion")
                // Semicolons are removed for display and comparison, so "12;" becomes "12".
                val exactAnswerForNumber = currentQuestion?.getString("correct_answer")?.replace(";",
                    "")
                view.findViewById<EditText>(ViewIds.etAnswer)
                    .setText(currentQuestion?.getString("user_answer"))
                // Runs for both kinds. For numeric questions the digit list being marked is the
                // one hidden above.
                optionList?.let {
                    markAnswers()
                }
                Log.e("solution", "position: $questionPosition user answer: ${currentQuestion?.getString("user_answer")!!}")
                // An empty string, exactly "NOT" in any case, or the palette's "NOT ATTEMTED"
                // marker counts as not attempted here.
                if (currentQuestion?.getString("user_answer")!!.isEmpty() || currentQuestion?.getString(
                        "user_answer"
                    )!!.equals(
                        "NOT",
                        true
                    ) || currentQuestion?.getString("user_answer") == "NOT ATTEMTED"
                ) {
                    // Numeric and not attempted: the user-answer box is hidden and the
                    // correct-answer row shows the semicolon-free answer.
                    Log.e("check_solution", "1")
                    view.findViewById<TextView?>(ViewIds.tvAnswerStatus)?.text = "Not attempted"
                    if (isNumeric) {
                        view.findViewById<ConstraintLayout?>(ViewIds.clNumericAnswer)?.visibility = View.VISIBLE
                        Log.e("check_solution", "2")
                        view.findViewById<TextView?>(ViewIds.tvAnswerStatus)?.setTextColor(android.graphics.Color.parseColor("#FF4540"))
                        view.findViewById<ConstraintLayout?>(ViewIds.clUserAnswer)?.visibility = View.GONE
                        view.findViewById<AppCompatImageView?>(ViewIds.ivAnswerStatus)
                            ?.setImageResource(R.drawable.ic_cross_wrong_question)
                        view.findViewById<LinearLayout?>(ViewIds.llCorrectAnswer)?.visibility = View.VISIBLE
                        view.findViewById<EditText?>(ViewIds.etAnswer)?.visibility = View.GONE
                        view.findViewById<MaterialTextView?>(ViewIds.tvCorrectAnswer)?.text = exactAnswerForNumber
                    } else {
                        // Option question not attempted: the marked options alone show the correct
                        // choice.
                        Log.e("check_solution", "3")
                        view.findViewById<ConstraintLayout?>(ViewIds.clNumericAnswer)?.visibility = View.GONE
                        view.findViewById<EditText?>(ViewIds.etAnswer)?.visibility = View.GONE
                    }
                } else {
                    // Attempted answers are judged differently by kind: numeric answers are
                    // compared as text here, while option answers rely on the adapter's marks.
                    Log.e("check_solution", "4")
                    if (isNumeric) {
                        Log.e("check_solution", "5")
                        view.findViewById<ConstraintLayout?>(ViewIds.clUserAnswer)?.visibility = View.VISIBLE
                        view.findViewById<ConstraintLayout?>(ViewIds.clNumericAnswer)?.visibility = View.VISIBLE
                        view.findViewById<EditText?>(ViewIds.etAnswer)?.visibility = View.GONE
                        view.findViewById<MaterialTextView>(ViewIds.tvUserAnswer)
                            .setText(currentQuestion?.getString("user_answer"))
                        // Plain string equality with no trimming or number parsing. Correct "5;"
                        // against user "5" counts as correct, but "5.0" or " 5" counts as wrong.
                        if (exactAnswerForNumber == currentQuestion?.getString("user_answer")) {
                            Log.e("check_solution", "6")
                            view.findViewById<TextView?>(ViewIds.tvAnswerStatus)?.text =
                                "You got this question correct !"
                            view.findViewById<TextView?>(ViewIds.tvAnswerStatus)?.setTextColor(Color.parseColor("#54AE7E"))
                            view.findViewById<ConstraintLayout?>(ViewIds.clUserAnswer)?.setBackgroundResource(
                                R.drawable.bg_correct_numerical_ans)
                            view.findViewById<AppCompatImageView?>(ViewIds.ivAnswerStatus)
                                ?.setImageResource(R.drawable.ic_check_correct_question)
                            view.findViewById<LinearLayout?>(ViewIds.llCorrectAnswer)?.visibility = View.GONE
                        } else {
                            Log.e("check_solution", "7")
                            view.findViewById<TextView?>(ViewIds.tvAnswerStatus)?.text =
                                "You got this question wrong ! "
                            view.findViewById<TextView?>(ViewIds.tvAnswerStatus)?.setTextColor(Color.parseColor("#FF4540"))
                            view.findViewById<ConstraintLayout?>(ViewIds.clUserAnswer)?.setBackgroundResource(
                                R.drawable.bg_wrong_numerical_ans)
                            view.findViewById<AppCompatImageView?>(ViewIds.ivAnswerStatus)
                                ?.setImageResource(R.drawable.ic_cross_wrong_question)
                            view.findViewById<LinearLayout?>(ViewIds.llCorrectAnswer)?.visibility = View.VISIBLE
                            view.findViewById<MaterialTextView?>(ViewIds.tvCorrectAnswer)?.text =
                                exactAnswerForNumber
                        }
                    } else {
                        // Option question attempted: the status line gives only a heading, and the
                        // marks set by `markAnswers` carry the comparison.
                        Log.e("check_solution", "8")
                        view.findViewById<ConstraintLayout?>(ViewIds.clNumericAnswer)?.visibility = View.GONE
                        view.findViewById<EditText?>(ViewIds.etAnswer)?.visibility = View.GONE
                        view.findViewById<TextView?>(ViewIds.tvAnswerStatus)?.text =
                            "Attempted : Your answer vs correct answer"
                        view.findViewById<TextView?>(ViewIds.tvAnswerStatus)?.setTextColor(Color.parseColor("#1D1B19"))
                    }
                }
                // More than four options happens only for the ten digits, which fill two rows of a
                // five-column grid. The four letters sit in one horizontal row.
                val options = optionList
                if (options != null && options.size > 4) {
                    answerAdapter?.isMultiple = false
                    view.findViewById<RecyclerView?>(ViewIds.rvOptions)?.layoutManager =
                        GridLayoutManager(requireActivity(), 5)
                } else {
                    view.findViewById<RecyclerView?>(ViewIds.rvOptions)?.layoutManager =
                        LinearLayoutManager(requireActivity(), RecyclerView.HORIZONTAL, false)
                }
                view.findViewById<RecyclerView?>(ViewIds.rvOptions)?.adapter = answerAdapter
                // With an empty `nextButtonText`, the label becomes "Next" and the button keeps
                // whatever visibility the layout gives it.
                if (nextButtonText.isNotEmpty()) {
                    view.findViewById<Button?>(ViewIds.btnNext)?.visibility = View.VISIBLE
                    view.findViewById<Button?>(ViewIds.btnNext)?.text = nextButtonText
                }
                else {
                    view.findViewById<Button?>(ViewIds.btnNext)?.text = "Next"
                }
                // Each tap flips the inline number panel between gone and visible. The arrow is
                // turned 180° when the panel is open and back to 0° when it is closed.
                val panelButton = view.findViewById<CardView?>(ViewIds.cvQuestionPanel)
                panelButton?.setOnClickListener {
                    val group = requireView().findViewById<RecyclerView?>(ViewIds.rvQuestionPanel)
                    if (group != null && group.visibility == View.VISIBLE) {
                        group.visibility = View.GONE
                        requireView().findViewById<ImageView?>(ViewIds.ivPanelArrow)?.rotation = 0f
                    } else {
                        group?.visibility = View.VISIBLE
                        requireView().findViewById<ImageView?>(ViewIds.ivPanelArrow)?.rotation = 180f
                    }
                }
                // A new number adapter is built on each load with the current total and position.
                // A pick dismisses `secondaryDialog` and forwards the index as a string.
                val paneler = QuestionNumberAdapter(requireContext())
                paneler.setTotalQuestions (totalQuestions)
                paneler.setCurrentPosition (questionPosition)
                paneler.setCallback (object : ValueCallback<Int> {
                    override fun accept (t: Int) {
                        secondaryDialog?.dismiss()
                        callback?.accept(t.toString())
                    }
                })
                var panelButton2 = view.findViewById<RecyclerView?>(ViewIds.rvQuestionPanel)
                panelButton2?.adapter = paneler
                    // The click reads the button's current label, so "Finish" is sent only when
                    // `nextButtonText` was exactly "Finish". Without a callback a toast appears
                    // instead.
                    view.findViewById<Button?>(ViewIds.btnNext)?.setOnClickListener {
                        callback?.let {
                            val ncButton =
                                requireView().findViewById<Button?>(ViewIds.btnNext)
                            if (ncButton?.text == "Finish") {
                                it.accept("Finish")
                            } else {
                                it.accept("Next")
                            }

                        } ?: Toast.makeText(
                            requireActivity(),
                            "Go back and try", Toast.LENGTH_SHORT
                        ).show()
                    }

                // The steps list is empty when "solution" is missing or JSON null, which later
                // hides the solution card.
                val solutionList =
                    if ((currentQuestion != null && currentQuestion!!.has("solution"))) {
                        if(!currentQuestion!!.isNull("solution")){
                            parseSolutionSteps(currentQuestion!!.getJSONArray("solution"))
                        } else {
                            ArrayList<Solution>()
                        }
                    } else ArrayList<Solution>()

                val activity = requireActivity()
                // One overlay per load is shared by the question-image viewer and the
                // solution-image viewer. A view can have only one parent, so each opening first
                // detaches it from wherever it was last shown.
                val previewOverlay = ImageViewerOverlay(activity)
                previewOverlay.setUpClickListeners(RotateCallback(this))
                view.findViewById<ImageView>(ViewIds.ivQuestion)?.setOnClickListener {
                    previewOverlay.parent?.let { viewGroup ->
                        (viewGroup as ViewGroup).removeView(previewOverlay)
                    }
                    // The viewer gets a single image. Its loader stores the target view in
                    // `largeImage` before loading, so rotation acts on the image on screen.
                    val urls: Array<String> = arrayOf(currentQuestion?.getString("question_image")!!)
                    val overLay = previewOverlay
                    ImageViewer.Builder<String>(
                        context,
                        arrayListOf(*urls),
                        object : ImageLoader<String> {
                            override fun loadImage(imageView: ImageView, image: String) {
                                largeImage = imageView
                                Picasso.get().load(image)
                                    .into(imageView, object : Callback {
                                        override fun onSuccess() { }
                                        override fun onError(e: Exception?) { }
                                    })
                            }
                        },
                    )
                        .withOverlayView(overLay)
                        .withStartPosition(0)
                        .withTransitionFrom(view.findViewById<ImageView>(ViewIds.ivQuestion))
                        .show()
                }
                // With steps present, the card, title and divider are shown and taps on step
                // images open the same viewer through `SolutionImageCallback`.
                if (solutionList.isNotEmpty()) {
                    view.findViewById<CardView?>(ViewIds.cvSolution)?.visibility = View.VISIBLE
                    view.findViewById<TextView?>(ViewIds.tvSolutionTitle)?.visibility = View.VISIBLE
                    view.findViewById<View?>(ViewIds.solutionDivider)?.visibility = View.VISIBLE
                    view.findViewById<RecyclerView?>(ViewIds.rvSolution)?.layoutManager = LinearLayoutManager(requireActivity())
                    val solutionAdapter = SolutionRecyclerAdapter(solutionList, requireActivity())
                    solutionAdapter.expired = false
                    view.findViewById<RecyclerView?>(ViewIds.rvSolution)?.adapter = solutionAdapter

                    solutionAdapter.setDataListener(SolutionImageCallback(previewOverlay, this))
                } else {
                    // The title becomes `INVISIBLE` rather than `GONE`, so it keeps its space
                    // while the card, divider and progress bar collapse.
                    view.findViewById<CardView?>(ViewIds.cvSolution)?.visibility = View.GONE
                    view.findViewById<TextView?>(ViewIds.tvSolutionTitle)?.visibility = View.INVISIBLE
                    view.findViewById<View?>(ViewIds.solutionDivider)?.visibility = View.GONE
                    view.findViewById<ProgressBar?>(ViewIds.pbSolution)?.visibility = View.GONE
                }
            }
            // The host must be one of the four solution activities. Any other activity reaches the
            // final cast and throws `ClassCastException`.
            if (currentQuestion == null) {
                val activity = requireActivity()
                if (activity is FullLengthTestSolutionActivity) {
                    // Loading is cleared only while the fragment is added, not removing and not
                    // hidden. The speed-test host is the exception and is always told.
                    if(isAdded && !isDetached && !isRemoving && !isHidden) {
                        activity.updateLoading(false)
                    }
                } else if (activity is JourneyTestSolutionActivity) {
                    if(isAdded && !isDetached && !isRemoving && !isHidden) {
                        activity.setLoadingState(false)
                    }
                }else if (activity is SpeedTestSolutionActivity) {
                    activity.setLoading(false)
                }
                else {
                    if(isAdded && !isDetached && !isRemoving && !isHidden) {
                        (activity as AssessmentSolutionActivity).setLoadingState(false)
                    }
                }
                Toast.makeText(requireActivity(), "Solution not available", Toast.LENGTH_SHORT).show()
                // A missing question makes the screen ask for the next one straight away.
                callback?.accept("Next")
                return
            }
            // After a successful fill, the same host-specific loading switch runs, with the whole
            // dispatch guarded by the fragment's state.
            if(isAdded && !isDetached && !isRemoving && !isHidden) {
                val activity = requireActivity()
                if (activity is FullLengthTestSolutionActivity) {
                    activity.updateLoading(false)
                } else if (activity is JourneyTestSolutionActivity) {
                    activity.setLoadingState(false)
                }else if (activity is SpeedTestSolutionActivity) {
                    activity.setLoading(false)
                } else {
                    (activity as AssessmentSolutionActivity).setLoadingState(false)
                }
            }
    }

    companion object {
        /**
         * Returns a bare instance with no arguments. Hosts supply every input through the public
         * properties.
         */
        fun create(): SolutionFragment {
            return SolutionFragment()
        }
    }

    /**
     * Receives the overlay's rotate actions. "rotate left" turns −90° and any other text turns
     * +90°. The viewer's drawable must be a `BitmapDrawable`, otherwise the cast throws.
     */
    class RotateCallback(private val fragment: SolutionFragment) : ValueCallback<String> {
        override fun accept(t: String) {
            val iv = fragment.largeImage
            if (iv != null && iv.getDrawable() != null) {
                val bitmap = (iv.getDrawable() as BitmapDrawable).getBitmap()
                val angle = if (t == "rotate left") -90f else 90f
                // Rotation runs on the IO dispatcher and the result is set on the main thread. It
                // goes to whatever `largeImage` holds when the rotation finishes.
                GlobalScope.launch(Dispatchers.Main) {
                    val rotatedBitmap =
                        withContext(Dispatchers.IO) {
                            AppController.getInstance().rotateBitmap(bitmap, angle)
                        }
                    fragment.largeImage?.setImageBitmap(rotatedBitmap)
                }
            }
            else
            {
                // Shown when no viewer image has been recorded yet or its drawable is still empty.
                Toast.makeText(fragment.context, "Image not yet loaded", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Opens a step image in the same viewer. The map must hold a `String` under "solution_url" and
     * an `ImageView` under "view", otherwise the casts throw.
     */
    class SolutionImageCallback(private val overlay: ImageViewerOverlay, private val fragment: SolutionFragment) : ValueCallback<Map<String, Any>> {
        override fun accept(t: Map<String, Any>) {
            val url = t["solution_url"] as String
            val v = t["view"] as ImageView

            // Detaching the shared overlay first lets it be attached to this new viewer even if
            // the question-image viewer used it before.
            overlay.parent?.let { viewGroup ->
                (viewGroup as ViewGroup).removeView(overlay)
            }
            val urls = arrayOf(url)
            ImageViewer.Builder<String>(
                fragment.context,
                arrayListOf(*urls),
                object : ImageLoader<String> {
                    override fun loadImage(imageView: ImageView, image: String) {
                        // Recording the target view here points `RotateCallback` at the step image
                        // rather than an earlier question image.
                        fragment.largeImage = imageView
                        Picasso.get().load(image)
                            .into(imageView, object : Callback {
                                override fun onSuccess() {

                                }
                                override fun onError(e: Exception?) {
                                }
                            })
                    }
                }
            )
                .withOverlayView(overlay)
                .withStartPosition(0)
                .withTransitionFrom(v)
                .show()
        }
    }
}
