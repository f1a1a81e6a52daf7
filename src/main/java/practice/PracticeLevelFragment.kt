/*
 * Lets the user pick one of three practice difficulty cards and stores the choice in preferences
 * under "practice_level" as LOW, MEDIUM or HIGH. Once the view exists, setupViews attaches the
 * card listeners, restores the stored choice by simulating a click, and wires the next button to
 * JourneyActivity.startJourney. Card styling goes through applyLevelStyle, and resetLevelStyles
 * clears all three cards before one is marked, so exactly one card looks selected after any card
 * click. Several steps cast the host to JourneyActivity, so the fragment must run inside it.
 */
package practice

import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.journey.JourneyActivity
import com.welvodor.utils.PrefsHelper
import app.ids.ViewIds

class PracticeLevelFragment : Fragment() {

    private var rigorousCoins: Int = 0
    private var easyCoins: Int = 0
    private var challengingCoins: Int = 0

    companion object {
        /**
         * Takes no arguments; the level comes from preferences and the coin counts from
         * setRewardCoins afterwards.
         */
        fun create() = PracticeLevelFragment()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requireActivity()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_practice_level, container, false)
    }

    /**
     * Runs when a transaction shows or hides the fragment. The animation restarts only if the
     * fragment ends up attached, not being removed and visible, so hiding it does nothing here.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!isAdded || isDetached || isRemoving || isHidden) {
            return
        }
        (requireActivity() as JourneyActivity).startAnimation(false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }
    /**
     * Stores the three counts and rewrites the matching coin texts. Called while there is no view,
     * it changes only the fields, and the texts keep their layout values. Example:
     * setRewardCoins(5, 10, 20) sets the challenging text to "Get Up to 10 Reward Coins" and the
     * rigorous one to "Get Up to 20 Reward Coins".
     */
    fun setRewardCoins(easyCoinss: Int, challengingCoinss: Int, rigorousCoinss: Int) {
        this.rigorousCoins = rigorousCoinss
        this.easyCoins = easyCoinss
        this.challengingCoins = challengingCoinss

        view?.findViewById<TextView?>(ViewIds.challengingCoinsText)?.text = "Get Up to $challengingCoinss Reward Coins"
        view?.findViewById<TextView?>(ViewIds.effortlessCoinsText)?.text = "Get Up to $easyCoinss Reward Coins"
        view?.findViewById<TextView?>(ViewIds.rigorousCoinsText)?.text = "Get Up to $rigorousCoinss Reward Coins"

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * State "selected" shows the card's check icon, bolds title and subtitle and sets card alpha
     * to 1.0. Any other state hides the check, restores a normal typeface and dims the card to
     * 0.7. Text stays black either way. level must be exactly "effortless", "rigiorous" or
     * "challenging"; other values match no branch and change nothing. Every lookup goes through
     * view, so with no view the call does nothing.
     */
    private fun applyLevelStyle(state: String, level: String) {
        when (level) {
            "effortless" -> {
                if (state == "selected") {
                    view?.findViewById<TextView?>(ViewIds.effortlessTitle)?.setTextColor(Color.BLACK)
                    view?.findViewById<TextView?>(ViewIds.effortlessSubtitle)?.setTextColor(Color.BLACK)
                    view?.findViewById<ImageView?>(ViewIds.effortlessCheck)?.setVisibility(
                        View.VISIBLE
                    )
                    // Bold is applied on top of the TextView's current typeface, so its family is
                    // kept.
                    view?.findViewById<TextView?>(ViewIds.effortlessTitle)?.setTypeface(
                        (view?.findViewById<TextView?>(
                            ViewIds.effortlessTitle
                        ))?.typeface, Typeface.BOLD
                    )
                    view?.findViewById<TextView?>(ViewIds.effortlessSubtitle)?.setTypeface(
                        (view?.findViewById<TextView?>(
                            ViewIds.effortlessSubtitle
                        ))?.typeface, Typeface.BOLD
                    )
                    view?.findViewById<CardView?>(ViewIds.effortlessCard)?.setAlpha(1.0f)
                } else {
                    view?.findViewById<CardView?>(ViewIds.effortlessCard)?.setAlpha(0.7f)
                    view?.findViewById<TextView?>(ViewIds.effortlessTitle)?.setTextColor(Color.BLACK)
                    view?.findViewById<TextView?>(ViewIds.effortlessSubtitle)?.setTextColor(Color.BLACK)
                    view?.findViewById<ImageView?>(ViewIds.effortlessCheck)?.setVisibility(View.GONE)
                    // Typeface.create derives a NORMAL variant of the current typeface, which
                    // undoes the bold set in the selected branch.
                    view?.findViewById<TextView?>(ViewIds.effortlessTitle)
                        ?.setTypeface(Typeface.create((view?.findViewById<TextView?>(ViewIds.effortlessTitle))?.typeface, Typeface.NORMAL))
                    view?.findViewById<TextView?>(ViewIds.effortlessSubtitle)
                        ?.setTypeface(Typeface.create((view?.findViewById<TextView?>(ViewIds.effortlessSubtitle))?.typeface, Typeface.NORMAL))
                }
            }

            "rigiorous" -> {
                if (state == "selected") {
                    view?.findViewById<ImageView?>(ViewIds.rigorousCheck)?.setVisibility(
                        View.VISIBLE
                    )
                    view?.findViewById<TextView?>(ViewIds.rigorousTitle)?.setTextColor(Color.BLACK)
                    view?.findViewById<TextView?>(ViewIds.rigorousSubtitle)?.setTextColor(Color.BLACK)
                    view?.findViewById<TextView?>(ViewIds.rigorousTitle)?.setTypeface(
                        (view?.findViewById<TextView?>(
                            ViewIds.rigorousTitle
                        ))?.typeface, Typeface.BOLD
                    )
                    view?.findViewById<TextView?>(ViewIds.rigorousSubtitle)?.setTypeface(
                        (view?.findViewById<TextView?>(
                            ViewIds.rigorousSubtitle
                        ))?.typeface, Typeface.BOLD
                    )
                    view?.findViewById<CardView?>(ViewIds.rigorousCard)?.setAlpha(1.0f)
                } else {
                    view?.findViewById<CardView?>(ViewIds.rigorousCard)?.setAlpha(0.7f)
                    view?.findViewById<ImageView?>(ViewIds.rigorousCheck)?.setVisibility(View.GONE)
                    view?.findViewById<TextView?>(ViewIds.rigorousTitle)?.setTextColor(Color.BLACK)
                    view?.findViewById<TextView?>(ViewIds.rigorousSubtitle)?.setTextColor(Color.BLACK)
                    view?.findViewById<TextView?>(ViewIds.rigorousTitle)
                        ?.setTypeface(Typeface.create((view?.findViewById<TextView?>(ViewIds.rigorousTitle))?.typeface, Typeface.NORMAL))
                    view?.findViewById<TextView?>(ViewIds.rigorousSubtitle)
                        ?.setTypeface(Typeface.create((view?.findViewById<TextView?>(ViewIds.rigorousSubtitle))?.typeface, Typeface.NORMAL))
                }
            }

            "challenging" -> {
                if (state == "selected") {
                    view?.findViewById<ImageView?>(ViewIds.challengingCheck)?.setVisibility(
                        View.VISIBLE
                    )
                    view?.findViewById<TextView?>(ViewIds.challengingTitle)?.setTextColor(Color.BLACK)
                    view?.findViewById<TextView?>(ViewIds.challengingSubtitle)?.setTextColor(Color.BLACK)
                    view?.findViewById<TextView?>(ViewIds.challengingTitle)?.setTypeface(
                        (view?.findViewById<TextView?>(
                            ViewIds.challengingTitle
                        ))?.typeface, Typeface.BOLD
                    )
                    view?.findViewById<TextView?>(ViewIds.challengingSubtitle)?.setTypeface(
                        (view?.findViewById<TextView?>(
                            ViewIds.challengingSubtitle
                        ))?.typeface, Typeface.BOLD
                    )
                    view?.findViewById<CardView?>(ViewIds.challengingCard)?.setAlpha(1.0f)
                } else {
                    view?.findViewById<CardView?>(ViewIds.challengingCard)?.setAlpha(0.7f)
                    view?.findViewById<TextView?>(ViewIds.challengingTitle)?.setTextColor(Color.BLACK)
                    view?.findViewById<TextView?>(ViewIds.challengingSubtitle)?.setTextColor(Color.BLACK)
                    view?.findViewById<ImageView?>(ViewIds.challengingCheck)?.setVisibility(View.GONE)
                    view?.findViewById<TextView?>(ViewIds.challengingTitle)
                        ?.setTypeface(Typeface.create((view?.findViewById<TextView?>(ViewIds.challengingTitle))?.typeface, Typeface.NORMAL))
                    view?.findViewById<TextView?>(ViewIds.challengingSubtitle)
                        ?.setTypeface(Typeface.create((view?.findViewById<TextView?>(ViewIds.challengingSubtitle))?.typeface, Typeface.NORMAL))
                }
            }
        }
    }

    /**
     * Any state other than "selected" takes the unselected branch, so "unset" dims and un-bolds
     * all three cards.
     */
    private fun resetLevelStyles() {
        applyLevelStyle("unset", "effortless")
        applyLevelStyle("unset", "rigiorous")
        applyLevelStyle("unset", "challenging")
    }

    private fun setupViews() {
        Log.e("check_assignment_fra", "PracticeLevelFragment")

        // The card listeners must exist before any performClick below; otherwise the simulated
        // clicks would do nothing.
        setupJourneyCards()

        // Fall back to the effortless level when none is stored
        var selectedLevel = PrefsHelper.getInstance().getString(requireActivity(), "practice_level")
        // For "0" or empty, setupJourneyCards found no level to restore. Clicking the effortless
        // card stores "LOW", styles that card and logs its analytics event.
        if ("0" == selectedLevel || "" == selectedLevel) {
            view?.findViewById<CardView?>(ViewIds.effortlessCard)?.performClick()
        }

        // The level is read again at click time because card taps since setup may have changed it.
        // The journey starts only when the value is not "0" and the fragment is attached and
        // visible.
        view?.findViewById<Button?>(ViewIds.nextButton)?.setOnClickListener {
            selectedLevel = PrefsHelper.getInstance().getString(requireActivity(), "practice_level")
            Log.e("level", "level: $selectedLevel")
            if ("0" != selectedLevel && isAdded && !isDetached && !isRemoving && !isHidden) {
                (requireActivity() as JourneyActivity).startJourney()
            }
        }


        // The JourneyActivity calls below run only when the fragment is attached, not being
        // removed and visible. A fragment created hidden skips all three here, and onHiddenChanged
        // later runs only startAnimation.
        if (!isAdded || isDetached || isRemoving || isHidden) {
            return
        }

        (requireActivity() as JourneyActivity).startAnimation(false)
        (requireActivity() as JourneyActivity).fetchInitCourseCoins()
        (requireActivity() as JourneyActivity).refreshJourneyState()
    }



    private fun setupJourneyCards() {
        // Read once at setup, so each card's analytics event follows the journey type stored at
        // that moment. "BEGINNER" selects the foundation course events, and any other value
        // selects the crash course events.
        val selectedJourney = PrefsHelper.getInstance().getString(requireActivity(), "journey_type")
        // Each card listener clears all three styles, marks its own card and writes its level:
        // effortless stores LOW, challenging MEDIUM, rigorous HIGH.
        view?.findViewById<CardView?>(ViewIds.effortlessCard)?.setOnClickListener {
            resetLevelStyles()
            applyLevelStyle("selected", "effortless")
            PrefsHelper.getInstance().putString(requireActivity(), "practice_level", "LOW")

            if (selectedJourney == "BEGINNER") {
                AppController.getInstance().logAnalyticsEvent("mel_learn_foundation_course_difficulty_effortless")

            } else {
                AppController.getInstance().logAnalyticsEvent("mel_learn_crash_course_difficulty_effortless")
            }
        }
        view?.findViewById<CardView?>(ViewIds.challengingCard)?.setOnClickListener {
            resetLevelStyles()
            applyLevelStyle("selected", "challenging")
            PrefsHelper.getInstance().putString(requireActivity(), "practice_level", "MEDIUM")
            if (selectedJourney == "BEGINNER") {
                AppController.getInstance().logAnalyticsEvent("mel_learn_foundation_course_difficulty_challenging")

            } else {
                AppController.getInstance().logAnalyticsEvent("mel_learn_crash_course_difficulty_challenging")
            }
        }
        view?.findViewById<CardView?>(ViewIds.rigorousCard)?.setOnClickListener {
            resetLevelStyles()
            applyLevelStyle("selected", "rigiorous")
            PrefsHelper.getInstance().putString(requireActivity(), "practice_level", "HIGH")

            if (selectedJourney == "BEGINNER") {
                AppController.getInstance().logAnalyticsEvent("mel_learn_foundation_course_difficulty_rigorous")

            } else {
                AppController.getInstance().logAnalyticsEvent("mel_learn_crash_course_difficulty_rigorous")
            }
        }

        // Restores the stored level by clicking its card. The click also writes the same
        // preference again and logs the analytics event each time the view is set up. Any other
        // stored value clicks nothing, so the cards keep their layout appearance.
        val journeyLevel = PrefsHelper.getInstance().getString(requireActivity(), "practice_level")
        when (journeyLevel) {
            "HIGH" ->
                view?.findViewById<CardView?>(ViewIds.rigorousCard)?.performClick()
            "LOW" ->
                view?.findViewById<CardView?>(ViewIds.effortlessCard)?.performClick()
            "MEDIUM" ->
                view?.findViewById<CardView?>(ViewIds.challengingCard)?.performClick()
        }
    }
}
