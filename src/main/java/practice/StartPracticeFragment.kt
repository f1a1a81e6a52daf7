/*
 * Shows the start screen of a practice session: question count, level, an estimated duration and
 * the status of up to four module sections. Its Continue and Skip buttons report to a callback.
 * newInstance stores count and level. setupPractice runs on view creation and on each un-hide; it
 * binds the module progress, recomputes the locked flag from level and attaches the click
 * listeners. A Continue tap on a locked session reaches the callback only when a saved plan flag
 * is true. Otherwise a premium dialog offers to open HomeActivity and finish the current activity.
 */
package practice

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.ids.ViewIds
import com.welvodor.R
import com.welvodor.exploremodule.ExploreModuleActivity
import com.welvodor.home.HomeActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import model.ModuleProgress

class StartPracticeFragment : Fragment() {

    /**
     * Number of questions. setupPractice shows it and uses it for the duration, at three minutes
     * each.
     */
    private var count = 0
    private var level = ""
    /**
     * Starts true, so a Continue tap before setupPractice runs is treated as locked. setupPractice
     * sets it false only for the easy level.
     */
    private var locked = true
    private var listener: ValueCallback<String>? = null
    /**
     * Progress of the module whose sections are shown. While it is null, bindModuleProgress only
     * reveals the sections container.
     */
    private var module: ModuleProgress? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_start_practice, container, false)
    }

    override fun onHiddenChanged(flag: Boolean) {
        super.onHiddenChanged(flag)

        if (!flag) {
            setupPractice()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupPractice()
    }

    /**
     * Each section follows the same first rule: a status of exactly NO_DATA hides its row, and any
     * other value shows the row and then styles it.
     */
    private fun bindModuleProgress() {

        // The container is made visible before the null check, so it appears even when there is no
        // module to fill it.
        view?.findViewById<LinearLayout>(ViewIds.layoutSections)?.visibility = View.VISIBLE
        val m = module ?: return
        Log.e("practice", "selectedModule: $m")
        view?.findViewById<TextView>(ViewIds.txtExercise1)?.text = "Exercise 1"
        view?.findViewById<TextView>(ViewIds.txtExercise2)?.text = "Exercise 2"

        // NO_DATA is matched case-sensitively here, while STARTED below is compared ignoring case.
        when (m.exercise1Status) {
            "NO_DATA" -> {
                view?.findViewById<LinearLayout>(ViewIds.layoutExercise1)?.visibility = View.GONE
            }
            else -> {
                view?.findViewById<LinearLayout>(ViewIds.layoutExercise1)?.visibility = View.VISIBLE
                // A started exercise gets the highlighted background and a blue title. Any other
                // status gets a transparent background and a white title. The exercise 1 icon is
                // hidden in both cases.
                if (m.exercise1Status!!.equals("STARTED", true)) {
                    view?.findViewById<LinearLayout>(ViewIds.layoutExercise1)
                        ?.setBackgroundResource(R.drawable.selected_section_back)

                    view?.findViewById<TextView>(ViewIds.txtExercise1)
                        ?.setTextColor(Color.parseColor("#198afe"))

                    view?.findViewById<ImageView>(ViewIds.imgExercise1Icon)?.visibility = View.GONE
                } else {
                    view?.findViewById<LinearLayout>(ViewIds.layoutExercise1)
                        ?.setBackgroundResource(R.color.transparent)

                    view?.findViewById<TextView>(ViewIds.txtExercise1)
                        ?.setTextColor(Color.WHITE)

                    view?.findViewById<ImageView>(ViewIds.imgExercise1Icon)?.visibility = View.GONE
                }
            }
        }

        when (m.exercise2Status) {
            "NO_DATA" -> {
                view?.findViewById<LinearLayout>(ViewIds.layoutExercise2)?.visibility = View.GONE
            }
            else -> {
                view?.findViewById<LinearLayout>(ViewIds.layoutExercise2)?.visibility = View.VISIBLE

                if (m.exercise2Status!!.equals("STARTED", true)) {
                    view?.findViewById<LinearLayout>(ViewIds.layoutExercise2)
                        ?.setBackgroundResource(R.drawable.selected_section_back)

                    view?.findViewById<TextView>(ViewIds.txtExercise2)
                        ?.setTextColor(Color.parseColor("#198afe"))

                    view?.findViewById<ImageView>(ViewIds.imgExercise2Icon)?.visibility = View.GONE
                } else {
                    view?.findViewById<LinearLayout>(ViewIds.layoutExercise2)
                        ?.setBackgroundResource(R.color.transparent)

                    view?.findViewById<TextView>(ViewIds.txtExercise2)
                        ?.setTextColor(Color.WHITE)

                    // Unlike exercise 1, exercise 2 shows its icon when the status is NOT_STARTED,
                    // compared ignoring case. It hides the icon for other statuses such as
                    // COMPLETED.
                    if (m.exercise2Status!!.equals("NOT_STARTED", true)) {
                        view?.findViewById<ImageView>(ViewIds.imgExercise2Icon)?.visibility = View.VISIBLE
                    }  else {
                        view?.findViewById<ImageView>(ViewIds.imgExercise2Icon)?.visibility = View.GONE
                    }
                }
            }
        }

        when (m.thirdSectionStatus) {
            "NO_DATA" -> {
                view?.findViewById<LinearLayout>(ViewIds.layoutSection3)?.visibility = View.GONE
            }
            else -> {
                view?.findViewById<LinearLayout>(ViewIds.layoutSection3)?.visibility = View.VISIBLE

                // Sections 3 and 4 only toggle their icon, with no background or colour change.
                // The icon is hidden for exactly COMPLETED or STARTED and shown for any other
                // value.
                when (m.thirdSectionStatus) {
                    "COMPLETED", "STARTED" -> {
                        view?.findViewById<ImageView>(ViewIds.imgSection3Icon)?.visibility = View.GONE
                    }
                    else -> {
                        view?.findViewById<ImageView>(ViewIds.imgSection3Icon)?.visibility = View.VISIBLE
                    }
                }
            }
        }

        when (m.fourthSectionStatus) {
            "NO_DATA" -> {
                view?.findViewById<LinearLayout>(ViewIds.layoutSection4)?.visibility = View.GONE
            }
            else -> {
                view?.findViewById<LinearLayout>(ViewIds.layoutSection4)?.visibility = View.VISIBLE

                when (m.fourthSectionStatus) {
                    "COMPLETED", "STARTED" -> {
                        view?.findViewById<ImageView>(ViewIds.imgSection4Icon)?.visibility = View.GONE
                    }
                    else -> {
                        view?.findViewById<ImageView>(ViewIds.imgSection4Icon)?.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    private fun isPlanActive(): Boolean {
        // Reads the stored is_plan_active boolean on each call, so a change to the saved value
        // applies on the next Continue tap.
        return PrefsHelper.getInstance().getBoolean(requireContext(), "is_plan_active")
    }

    private fun onContinueClick(view: View) {
        // Example: level "medium" leaves locked true, so Continue reaches the callback only with
        // an active plan. Level "Easy" unlocks it, and Continue always reports "Continue".
        if (locked) {
            if (isPlanActive()) {
                listener?.accept("Continue")
            } else {
                showPremiumDialog()
            }
        } else {
            listener?.accept("Continue")
        }
    }

    private fun onSkipClick(view: View) {
        // Skip is never gated by the lock or the plan.
        listener?.accept("Skip")
    }

    private fun showPremiumDialog() {
        // The explore screen is told about the lock before the dialog is built. This call goes
        // through ExploreModuleActivity's static instance, not through the host activity.
        ExploreModuleActivity.getInstance().onPremiumLock()
        val dialog = Dialog(requireContext())
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)

        dialog.setContentView(R.layout.dialog_lock_premium_features)
        // Made transparent so only the dialog layout's own background is drawn.
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnSubscribe = dialog.findViewById<Button>(R.id.btnSubscribe)
        val txtRemind = dialog.findViewById<TextView>(R.id.txtRemind)

        // Both dialog actions dismiss it, but only subscribing leaves the screen.
        txtRemind.setOnClickListener {
            onRemindClick(dialog, it)
        }

        btnSubscribe.setOnClickListener { view: View ->
            onSubscribeClick(dialog, view)
        }
        dialog.show()
    }

    private fun onRemindClick(dialog: Dialog, view: View) {
        dialog.dismiss()
    }

    private fun onSubscribeClick(dialog: Dialog, view: View) {
        dialog.dismiss()
        // The dialog is closed before openHome finishes the host activity.
        openHome()
    }

    private fun openHome() {
        val plansIntent = Intent(requireActivity(), HomeActivity::class.java)
        // HomeActivity receives show_plans set to "1", and the current activity is then finished,
        // so this screen closes behind it.
        plansIntent.putExtra("show_plans", "1")
        startActivity(plansIntent)
        requireActivity().finish()
    }

    fun setupPractice() {
        Log.e("check_assignment_fra", "StartPracticeFragment")
        // Module progress is bound first. The lock and texts below do not depend on it.
        bindModuleProgress()
        // The session title is set only for easy. For other levels the layout's existing title
        // text stays.
        if (level.equals("easy", true)) {
            locked = false
            view?.findViewById<TextView>(ViewIds.txtSessionTitle)?.setText("Practice Session - Exercise 1")
        } else {
            locked = true
        }

        view?.findViewById<TextView>(ViewIds.txtCount)?.setText((count).toString())
        view?.findViewById<TextView>(ViewIds.txtLevel)?.setText(level)
        // The duration is count times three: count 5 gives "15 Minutes" and count 0 gives "0
        // Minutes".
        view?.findViewById<TextView>(ViewIds.txtDuration)?.setText("${count.times(3)} Minutes")

        // Listeners are replaced rather than added on each run, so repeated un-hides do not stack
        // them.
        view?.findViewById<Button>(ViewIds.btnContinue)?.setOnClickListener {
            onContinueClick(it)
        }
        view?.findViewById<Button>(ViewIds.btnSkip)?.setOnClickListener {
            onSkipClick(it)
        }

        // Only an ExploreModuleActivity host has its loading indicator turned off. Other hosts are
        // left untouched.
        if (requireActivity() is ExploreModuleActivity) {
            (requireActivity() as ExploreModuleActivity).showLoading(false)
        }
    }

    fun setListener(listener: ValueCallback<String>?) {
        this.listener = listener
    }


    companion object {
        /** The session's start: [count] questions at [level] (the easy level opens without a plan). */
        fun newInstance(count: Int, level: String): StartPracticeFragment {
            val fragment = StartPracticeFragment()
            // count and level go into fields rather than into the arguments Bundle, which stays
            // empty.
            fragment.count = count
            fragment.level = level
            fragment.arguments = Bundle()
            return fragment
        }
    }
}
