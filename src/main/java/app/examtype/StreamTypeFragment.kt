/*
 * Drives a sign-up screen where the user picks a stream and then an exam type from two two-column
 * grids, then taps a button to go on. setUpViews binds the streams and examTypes fields to
 * adapters, preselects position 0 of each and saves the current choices to PrefsHelper, as JSON or
 * as plain strings. Picking a stream either reuses exam types cached in examTypeMap, keyed by the
 * stream's createdDate, or asks the hosting SignInActivity for them. updateExamTypes then fills
 * the cache and refreshes the exam grid. examTypeMap and selectedStream must be set before the
 * selection listeners or updateExamTypes run.
 */
package app.examtype

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.ArrayMap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.model.ExamType
import app.model.StreamType
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.signin.SignInActivity
import app.adapters.ExamTypeAdapter
import app.adapters.StreamTypeAdapter
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback

class StreamTypeFragment : Fragment() {

    companion object

    /**
     * Read by setUpViews to fill the stream grid; when null, the grid gets no adapter and no
     * stream is preselected.
     */
    var streams: List<StreamType>? = null
    var examTypes: List<ExamType>? = null
    /**
     * Cache of exam type lists per stream createdDate. It is recreated in onViewCreated, so it
     * lasts only as long as the current view.
     */
    lateinit var examTypeMap: ArrayMap<String, List<ExamType>>
    /**
     * Receives "next" when the create-account button is tapped.
     */
    var nextListener: ValueCallback<String>? = null

    /**
     * Set from the first stream in setUpViews and again on each stream pick. updateExamTypes reads
     * it, so calling that method before it is set throws.
     */
    lateinit var selectedStream: StreamType
    val gson: Gson = Gson()

    private fun setUpViews() {
        // Resets the button state that onNextClicked changes, so a rerun of setUpViews re-enables
        // the button.
        view?.findViewById<ProgressBar?>(ViewIds.createAccountProgress)?.visibility = View.GONE
        view?.findViewById<Button?>(ViewIds.createAccountButton)?.text = "Create Account"
        view?.findViewById<Button?>(ViewIds.createAccountButton)?.isEnabled = true
        view?.findViewById<RecyclerView?>(ViewIds.streamList)?.layoutManager = GridLayoutManager(requireActivity(), 2)
        var streamAdapter: StreamTypeAdapter? = null
        streams?.let {
            streamAdapter = StreamTypeAdapter(it)
        }
        // The first stream is highlighted and saved as the default, so a user who never taps still
        // has a stored choice.
        streamAdapter?.setSelectedPosition(0)
        streams?.get(0)?.let {
            this.selectedStream = it
            var selectedStreamJson = gson.toJson(it)
            PrefsHelper.getInstance().putString(requireActivity(),
                                                "selected_stream",
                                                selectedStreamJson)
            // The listener is installed inside this block, so with streams null no stream
            // selection is handled.
            streamAdapter?.setSelectionListener(object: ValueCallback<Any> {
                override fun accept(value: Any) {
                    (value as Number).toInt().also { position ->
                        AppController.instance.logAnalyticsEvent("mel_stream_selected")
                        selectedStream = streams!![position]
                        selectedStreamJson = gson.toJson(selectedStream)
                        PrefsHelper.getInstance().putString(requireActivity(), "selected_stream", selectedStreamJson)
                        // The exam grid stays hidden until updateExamTypes shows it again with the
                        // list for the new stream.
                        view?.findViewById<RecyclerView?>(ViewIds.examTypeList)?.visibility = View.INVISIBLE
                        // A stream already seen in this view reuses its cached list; a new one is
                        // requested from SignInActivity by its createdDate.
                        if (examTypeMap[selectedStream.createdDate!!] != null) {
                            // exam types of this stream were already loaded
                            updateExamTypes(examTypeMap[selectedStream.createdDate!!]!!)
                        } else {
                            (requireActivity() as SignInActivity).requestExamTypes(selectedStream.createdDate!!)
                        }
                    }
                }
            })
        }

        view?.findViewById<RecyclerView?>(ViewIds.streamList)?.adapter = streamAdapter

        view?.findViewById<RecyclerView?>(ViewIds.examTypeList)?.layoutManager = GridLayoutManager(requireActivity(), 2)

        view?.findViewById<RecyclerView?>(ViewIds.examTypeList)?.visibility = View.VISIBLE
        var examTypeAdapter: ExamTypeAdapter? = null
        examTypes?.let {
            examTypeAdapter = ExamTypeAdapter(it)
        }
        Log.e("examType", "exam type list: " + examTypes)
        examTypeAdapter?.setSelectedPosition(0)
        // With examTypes null, the Elvis fallback serializes the integer 0, so
        // "selected_exam_type" then holds 0 rather than an exam type object.
        var selectedExamTypeJson = gson.toJson( examTypes?.get(0) ?: 0)
        // "exam_type" stores only the examType string of the entry, while "selected_exam_type"
        // stores the whole entry as JSON.
        examTypes?.let {
            it[0]?.examType?.let {
                PrefsHelper.getInstance().putString(requireActivity(),
                                                "exam_type", it)
            }
        }

        PrefsHelper.getInstance().putString(requireActivity(),
                                            "selected_exam_type", selectedExamTypeJson)
        // Tapping an exam type only rewrites the two preference keys; nothing else on screen
        // changes.
        examTypeAdapter?.setSelectionListener(object: ValueCallback<Any> {
            override fun accept(value: Any) {
                (value as Number).toInt().also { position ->
                    AppController.instance.logAnalyticsEvent("mel_stream_selected")
                    // Same fallback as above: if examTypes is null, 0 is serialized.
                    selectedExamTypeJson = gson.toJson(examTypes?.get(position) ?: 0)
                    examTypes?.let {
                        it[position]?.examType?.let {
                            PrefsHelper.getInstance().putString(requireActivity(),
                                                "exam_type", it)
                        }
                    }
                    PrefsHelper.getInstance().putString(requireActivity(),
                                                        "selected_exam_type", selectedExamTypeJson)
                }
            }
        })
        view?.findViewById<RecyclerView?>(ViewIds.examTypeList)?.adapter = examTypeAdapter

        view?.findViewById<TextView?>(ViewIds.termsText)?.text = "our Terms & Privacy Policy"
        // The text must contain each link word exactly as written, because setClickableLink
        // searches case-sensitively. "Terms" starts at index 4, so its span covers 4 to 9.
        view?.findViewById<TextView?>(ViewIds.termsText)!!.let {
          it.setClickableLink(
            "Terms",
            underline = true,
            color = Color.parseColor("#198afe")) {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://studyapp.example/terms.html"))
                startActivity(browserIntent)
            }
        }

        // Builds on the text already spanned by the call above, since SpannableString copies
        // existing spans. "Privacy Policy" spans 12 to 26, the end of the string.
        view?.findViewById<TextView?>(ViewIds.termsText)!!.let {
            it.setClickableLink(
                "Privacy Policy",
                underline = true,
                color = Color.parseColor("#198afe")) {
                val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://studyapp.example/privacy.html"))
                startActivity(browserIntent)
            }
        }
        view?.findViewById<Button?>(ViewIds.createAccountButton)?.setOnClickListener {
            onNextClicked(it)
        }
        view?.findViewById<ImageView?>(ViewIds.backButton)?.setOnClickListener {
            onBackClicked(it)
        }
    }

    private fun onNextClicked(view: View) {
        // Shows progress and disables the button, so further taps are ignored while the listener
        // handles "next".
        this.view?.findViewById<ProgressBar?>(ViewIds.createAccountProgress)?.visibility = View.VISIBLE
        this.view?.findViewById<Button?>(ViewIds.createAccountButton)?.text = ""
        this.view?.findViewById<Button?>(ViewIds.createAccountButton)?.isEnabled = false
        nextListener?.accept("next")
    }

    private fun onBackClicked(view: View) {
        (requireActivity() as SignInActivity).onBackPressed()
    }

    /**
     * Turns the first occurrence of subString in this TextView's text into a tappable span that
     * runs onClick. If subString is absent, indexOf returns -1, setSpan gets an invalid range and
     * throws.
     */
    private fun TextView.setClickableLink(
        subString: String,
        underline: Boolean = true,
        color: Int? = null, // set color or unchanged
        onClick: () -> Unit
    ) {
        val builder = SpannableString(text)

        // A null color keeps the view's current text color for the link.
        val textColor = color ?: currentTextColor

        val span = LinkSpan(onClick, underline, color = textColor)

        val startIndexOfLink = builder.indexOf(subString, 0, false)
        builder.setSpan(
            span, startIndexOfLink, startIndexOfLink + subString.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        text  = builder
        // LinkMovementMethod routes taps to ClickableSpans; without it, the span is drawn but
        // never fires.
        movementMethod = LinkMovementMethod.getInstance()
        // Removes the tinted background shown behind a span while it is pressed.
        this.highlightColor = Color.TRANSPARENT
    }

    /**
     * Clickable span whose look is fixed by the caller rather than by the theme's link color.
     */
    private class LinkSpan(
        private val onClick: (() -> Unit)? = null,
        val underline: Boolean,
        val color: Int
    ) : ClickableSpan() {

        override fun onClick(widget: View) {
            onClick?.invoke()
        }

        override fun updateDrawState(ds: TextPaint) {
            // The base call applies the theme's link color and underline first; the two lines
            // after it override both.
            super.updateDrawState(ds)
            ds.isUnderlineText = underline
            ds.color = color
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_stream_type, container, false)
    }

    /**
     * Rebinds the grids when the fragment is reported as not visible to the user, and only once it
     * is attached and has a view.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser && isAdded && view != null) {
            setUpViews()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("check_new_register", "StreamTypeFragment")
        // Created before setUpViews because the stream listener and updateExamTypes both index
        // into it.
        examTypeMap = ArrayMap<String, List<ExamType>>()
        setUpViews()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Replaces examTypes with examList, caches it under the selected stream's createdDate and
     * stores the first entry's examType under "exam_type". An empty list throws at index 0.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateExamTypes(examList: List<ExamType>) {
        examTypes = examList
        if (activity != null && isAdded) {
            // Only the first list for a key is cached; later calls for the same stream keep the
            // earlier list.
            if (examTypeMap[selectedStream.createdDate!!] == null) {
                examTypeMap[selectedStream.createdDate!!] = examList
            }
            PrefsHelper.getInstance().putString(requireActivity(),
                                                "exam_type", examTypes!![0].examType!!)
        } else {
            if (examTypeMap[selectedStream.createdDate!!] == null) {
                examTypeMap[selectedStream.createdDate!!] = examList
            }
            // When detached, the preference is written only if an activity is still reachable.
            activity?.let {
                PrefsHelper.getInstance().putString(it,
                                                "exam_type", examTypes!![0].examType!!)
            }
        }
        // Needs the ExamTypeAdapter that setUpViews installed. Without a view or that adapter,
        // the exam types are not passed on.
        val examTypeAdapter = view?.findViewById<RecyclerView?>(ViewIds.examTypeList)?.adapter as? ExamTypeAdapter
        examTypeAdapter?.setExamTypes(this.examTypes)
        // Reassigns the same adapter, then notifyDataSetChanged redraws every cell, which the lint
        // suppression on this method covers.
        view?.findViewById<RecyclerView?>(ViewIds.examTypeList)?.adapter = examTypeAdapter
        view?.findViewById<RecyclerView?>(ViewIds.examTypeList)?.visibility = View.VISIBLE
        view?.findViewById<RecyclerView?>(ViewIds.examTypeList)?.adapter?.notifyDataSetChanged()

}
}
