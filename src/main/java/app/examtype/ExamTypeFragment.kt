/*
 * Shows the exam types in a two-column grid and saves the chosen one to preferences. When the view
 * is created, and again whenever the fragment is shown after being hidden, setupList rebuilds the
 * adapter, preselects the first entry and writes it under "exam_type" and "selected_exam_type".
 * ExamTypeSelectListener overwrites both keys on each later pick. The clear button sends an empty
 * string to the registered callback, and the back button goes to the hosting SignInActivity.
 * examTypes must be set before the view appears, because setupList dereferences it with !!.
 */
package app.examtype

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapters.ExamTypeAdapter
import app.ids.ViewIds
import app.model.ExamType
import com.google.gson.Gson
import com.welvodor.R
import com.welvodor.signin.SignInActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import kotlin.jvm.internal.Ref

class ExamTypeFragment : Fragment() {

    companion object {
        /**
         * Does nothing until setCallback has supplied a callback; otherwise it reports the empty
         * string as the new value.
         */
        private fun onClearClicked(self: ExamTypeFragment, view: View?) {
            val callback = self.callback
            if (callback != null) {
                callback.accept("")
            }
        }

        /**
         * The cast throws ClassCastException if the fragment sits in any activity other than
         * SignInActivity.
         */
        private fun onBackClicked(self: ExamTypeFragment, view: View?) {
             (self.requireActivity() as SignInActivity).onBackPressed()
        }
    }

    private var callback: ValueCallback<String>? = null
    val gson = Gson()
    var examTypes: List<ExamType>? = null

    /**
     * Precondition: examTypes is non-null and non-empty, or get(0) throws. Each run resets the
     * selection to index 0 and overwrites both preference keys, so an earlier pick is lost when
     * the fragment is shown again.
     */
    private fun setupList() {
        (requireActivity() as SignInActivity).backExitEnabled = true
        val view = getView()
        val recyclerView = view?.findViewById<RecyclerView>(ViewIds.examTypeList)
        if (recyclerView != null) {
            // If the list view is missing, the layout and adapter are skipped, but the preferences
            // below are still written.
            recyclerView.layoutManager = GridLayoutManager(requireActivity(), 2)
        }
        var adapter = ExamTypeAdapter(examTypes!!)
        Log.e("examType", "exam type list: $examTypes")
        adapter.setSelectedPosition(0)
        // Shared with the selection listener, which overwrites it on every pick.
        val selected = Ref.ObjectRef<String>()
        // "selected_exam_type" holds the whole ExamType as JSON, while "exam_type" holds only its
        // examType string, which must be non-null.
        selected.element = gson.toJson(examTypes!!.get(0))
        PrefsHelper.getInstance().putString(requireActivity(), "exam_type",  examTypes!!.get(0).examType!!)
        PrefsHelper.getInstance().putString(requireActivity(),  "selected_exam_type", selected.element)

        adapter.setSelectionListener(ExamTypeSelectListener(selected))

        recyclerView?.adapter = adapter

        view?.findViewById<Button>(ViewIds.clearButton)?.setOnClickListener { view -> onClearClicked(this@ExamTypeFragment, view) }
        view?.findViewById<Button>(ViewIds.backButton)?.setOnClickListener { view ->  onBackClicked(this@ExamTypeFragment, view)}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_exam_type, container, false)
    }

    /**
     * Runs setupList again when a hide/show transaction makes the fragment visible, because
     * onViewCreated does not fire in that case.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            setupList()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("check_new_register", "ExamTypeFragment")
        setupList()
    }

    fun setCallback(callback: ValueCallback<String>?) {
        this.callback = callback
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The adapter reports the picked position as Any. Casting to Number accepts Int or Long, and
     * any non-number throws ClassCastException.
     */
    inner class ExamTypeSelectListener(private val selected: Ref.ObjectRef<String>) :
        ValueCallback<Any> {
        override fun accept(index: Any) {
            selectExamType((index as Number).toInt())
        }

        fun selectExamType(index: Int) {
            // For example, picking index 2 stores examTypes[2] as JSON and its examType string,
            // replacing the index-0 values written by setupList. The index must lie within
            // examTypes.
            selected.element = gson.toJson(examTypes!![index])
            PrefsHelper.getInstance().putString(requireActivity(),
                "exam_type",  examTypes!![index].examType!!)
            PrefsHelper.getInstance()
                .putString(requireActivity(),  "selected_exam_type",selected.element)
        }
    }
}
