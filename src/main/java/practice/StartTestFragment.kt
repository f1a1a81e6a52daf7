package practice

import com.welvodor.utils.AppUtils.showProgressDialog
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ids.ViewIds
import com.welvodor.R
import com.welvodor.journey.JourneyActivity
import com.welvodor.recommendations.RecommendationsActivity
import com.welvodor.utils.AppUtils
import com.welvodor.utils.ValueCallback

class StartTestFragment : Fragment() {

    private var listener: ValueCallback<String>? = null
    private var title = ""
    private var subtitle = ""


    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_start_test, container, false)
    }

    override fun onHiddenChanged(flag: Boolean) {
        super.onHiddenChanged(flag)
        if (!flag) {
            setupViews()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupViews()
    }

    private fun setupViews() {
        Log.e("check_screen", "StartTestFragment")
        // The text comes from setTitle. It has to be set before the view is created, or before
        // onHiddenChanged(false), to appear.
        view?.findViewById<TextView>(ViewIds.txtTestTitle)?.setText(title)
        view?.findViewById<Button>(ViewIds.btnStartPractice)?.setOnClickListener {
            onStartPracticeClick(it)
        }

        // The progress dialog shows only when this check passes, together with its release, which
        // is posted to the main looper 500 ms later and never removed, so it runs even if the view
        // is gone by then.
        if (isAdded && !isDetached && !isRemoving && !isHidden) {
            requireActivity().showProgressDialog()
            val handlerHome = Handler(Looper.getMainLooper())
            handlerHome.postDelayed({
                onDelayedStart()
            }, 500)

            // Any host other than JourneyActivity is cast to RecommendationsActivity. A different
            // host type throws ClassCastException here.
            if (requireActivity() is JourneyActivity) {
                (requireActivity() as JourneyActivity).startAnimation(false)
                (requireActivity() as JourneyActivity).refreshProgress()
            } else {
                (requireActivity() as RecommendationsActivity).showLoading(false)
                (requireActivity() as RecommendationsActivity).fetchMilestones()
            }
        }
    }

    private fun onDelayedStart() {
        AppUtils.dismissDialog()
    }
    private fun onStartPracticeClick(view: View) {
        listener?.accept("Start practice")
    }

    fun setListener(listener: ValueCallback<String>?) {
        this.listener = listener
    }

    fun setTitle(title: String) {
        this.title = title
    }


    companion object {
        fun newInstance(): StartTestFragment {
            return StartTestFragment()
        }
    }
}
