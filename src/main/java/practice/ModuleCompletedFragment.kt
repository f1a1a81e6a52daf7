/*
 * Shows the results screen at the end of a module: headline, score, points, bonus, retry count and
 * time, plus a sound and a Lottie celebration picked by the score. The host fills the private
 * fields through the setters, and updateViews copies them into the layout when the view is created
 * and whenever the fragment is shown again after being hidden. The screen height is measured once
 * to size the animation view. A fresh MediaPlayer is made on each bind, started from an animation
 * update listener and released with the view. The next button reports "next_module" through the
 * listener, and binding ends by telling the host activity to drop its loading state.
 */
package practice

import android.animation.Animator
import android.animation.ValueAnimator
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.skydoves.balloon.showAsDropDown
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.BalloonAnimation

import com.airbnb.lottie.LottieAnimationView
import com.welvodor.R
import com.welvodor.completedjourney.CompletedJourneyActivity
import com.welvodor.customTextView.GradientTextView
import com.welvodor.exploremodule.ExploreModuleActivity
import com.welvodor.individualmodule.IndividualModuleActivity
import com.welvodor.journey.JourneyActivity
import com.welvodor.recommendations.RecommendationsActivity
import com.welvodor.utils.ValueCallback
import com.skydoves.balloon.Balloon

class ModuleCompletedFragment : Fragment() {

    /**
     * Sound for the current bind; replaced on every updateViews call and released in
     * onDestroyView.
     */
    private var player: MediaPlayer? = null
    private var correctCount = 0
    private var totalCount = 0
    private var attemptCount = 0
    private var nextListener: ValueCallback<String>? = null
    private var points = 0
    private var bonusPoints = 0
    private var headline = ""
    private var showHint = false
    private var nextModuleName = ""
    /**
     * Kept as text for display, but parsed with toInt when choosing the partial animation, so it
     * must hold an integer string.
     */
    private var retryCount = "0"
    /**
     * Pixel height given to the full-marks animation view; set in onViewCreated before the first
     * updateViews.
     */
    private var dialogHeight = 0
    private var timeText = ""
    private var showRevise = true
    private var lastModule = false


    companion object {
        fun newInstance(): ModuleCompletedFragment {
            return ModuleCompletedFragment().apply {
                // The bundle stays empty; all result data arrives through the setters after
                // construction.
                arguments = Bundle()
            }
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_module_completed, container, false)
    }

    override fun onDestroyView() {
        // Frees the player with the view; nulling it means a later updateViews finds nothing left
        // to release.
        player?.release()
        player = null
        super.onDestroyView()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("check_screen", "ModuleCompletedFragment")

        val displayMetrics = DisplayMetrics()
        // API 30 and up reads the real display size from the activity's Display; older versions go
        // through the deprecated WindowManager call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            requireActivity().display?.getRealMetrics(displayMetrics)
        } else {
            @Suppress("DEPRECATION")
            requireActivity().windowManager.defaultDisplay.getMetrics(displayMetrics)
        }

        // 90% of the screen height, e.g. 2000 px tall gives 1800 px.
        dialogHeight = (displayMetrics.heightPixels * 0.9).toInt()
        updateViews()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Re-binds on becoming visible, so setters called while hidden show up.
        if (!hidden) {
            updateViews()
        }
    }

    private fun updateViews() {
        view?.findViewById<GradientTextView>(R.id.page_completed_title)?.text = headline
        // A zero total shows dashes instead of a score; points and bonus below follow the same
        // rule.
        view?.findViewById<GradientTextView>(R.id.page_completed_score)?.text = if (totalCount == 0) {
            "- / -"
        } else {
            "$correctCount / $totalCount"
        }
        view?.findViewById<TextView>(R.id.page_completed_retry_count)?.text = retryCount

        val context = requireActivity()

        // The tooltip is rebuilt on each bind and tied to the view's lifecycle owner, not the
        // fragment's.
        val balloonStats = Balloon.Builder(context)
                .setWidthRatio(0.6f)
                .setHeight(Int.MIN_VALUE)
                .setWidth(Int.MIN_VALUE)
                .setText("You are rewarded only for first attempt")
                .setTextColorResource(R.color.timerGrey)
                .setTextSize(13f)
                .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
                .setArrowSize(10)
                .setArrowPosition(0.5f)
                .setPadding(6)
                .setCornerRadius(8f)
                .setBackgroundColorResource(R.color.white)
                .setBalloonAnimation(BalloonAnimation.NONE)
                .setLifecycleOwner(viewLifecycleOwner)
                .build()

        // The info icon and its tooltip appear only when the host asked for the hint.
        if (showHint) {
            view?.findViewById<ImageView>(R.id.page_completed_info)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<ImageView>(R.id.page_completed_info)?.visibility = View.GONE
        }
        view?.findViewById<ImageView>(R.id.page_completed_info)?.setOnClickListener {
            showBalloon(this, balloonStats, it)
        }

        view?.findViewById<TextView>(R.id.page_completed_points)?.text = if (totalCount == 0) {
            "-"
        } else {
            points.toString()
        }
        view?.findViewById<TextView>(R.id.page_completed_bonus_points)?.text = if (totalCount == 0) {
            "-"
        } else {
            "$bonusPoints"
        }

        // Hides the whole time row when the text is empty or begins with two dashes; otherwise
        // label and time show, while the icon stays INVISIBLE and keeps its space.
        if (timeText.startsWith("--") || timeText.isEmpty()) {
            view?.findViewById<TextView>(R.id.page_completed_time_label)?.visibility = View.GONE
            view?.findViewById<TextView>(R.id.page_completed_time)?.visibility = View.GONE
            view?.findViewById<ImageView>(R.id.page_completed_time_icon)?.visibility = View.GONE
        } else {
            view?.findViewById<TextView>(R.id.page_completed_time_label)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.page_completed_time)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(R.id.page_completed_time_icon)?.visibility = View.INVISIBLE
        }
        // The placeholder is used only for empty text, which the check above has already hidden.
        view?.findViewById<TextView>(R.id.page_completed_time)?.text = if (timeText.isEmpty()) {
            "-hr -- min"
        } else {
            timeText
        }

        view?.findViewById<Button>(R.id.page_completed_next)?.setOnClickListener {
            onNextClicked(this, it)
        }

        // resize lottie animation view
        val lottieFullMarks = view?.findViewById<LottieAnimationView>(R.id.page_completed_full_marks)
        // The cast requires the animation view to sit in a RelativeLayout and to be found; any
        // other parent makes it throw.
        val layoutParams = lottieFullMarks?.layoutParams as RelativeLayout.LayoutParams
        layoutParams.height = dialogHeight
        lottieFullMarks?.layoutParams = layoutParams
        lottieFullMarks?.requestLayout()

        // Integer percentage, truncated: 3/4 gives 75, 2/3 gives 66, 0/4 gives 0, which starts no
        // animation or sound below.
        val percentage = ((correctCount.toFloat() / totalCount) * 100).toInt()

        // Drops the previous bind's player before making a new one.
        player?.release()
        val mPlayer = if (percentage >= 75) {
            // 75% or more gets applause, anything lower the coin sound; create may return null,
            // hence the safe calls.
            MediaPlayer.create(context, R.raw.clapping)
        } else {
            MediaPlayer.create(context, R.raw.coins_sound)
        }

        mPlayer?.isLooping = false
        mPlayer?.setVolume(100f, 100f)
        // Releases the player after its single play.
        mPlayer?.setOnCompletionListener { mediaPlayer ->
            releasePlayer(mPlayer, mediaPlayer)
        }

        player = mPlayer

        // Full-marks branch: the update listener keeps the animation running and starts the sound,
        // and the end listener hides the view.
        if (percentage >= 75) {
            view?.findViewById<LottieAnimationView>(R.id.page_completed_full_marks)?.addAnimatorUpdateListener { valueAnimator ->
                playFullAnimation(this, valueAnimator)
            }

            view?.findViewById<LottieAnimationView>(R.id.page_completed_full_marks)?.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    // LottieAnimationView extends ImageView, so this lookup finds the same view
                    // and hides it when playback ends.
                    view?.findViewById<ImageView>(R.id.page_completed_full_marks)?.let {
                        it.visibility = View.GONE
                    }
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
        } else if (percentage in 1..74 && retryCount.toInt() > 0) {
            // Reached only when the score is 1 to 74% and retryCount parses above zero; e.g. 2/4
            // with retryCount "1" plays it, with "0" nothing plays.
            view?.findViewById<LottieAnimationView>(R.id.page_completed_partial_marks)?.addAnimatorUpdateListener { valueAnimator ->
                playPartialAnimation(this, mPlayer, valueAnimator)
            }

            view?.findViewById<LottieAnimationView>(R.id.page_completed_partial_marks)?.addAnimatorListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {

                }

                override fun onAnimationEnd(animation: Animator) {
                    view?.findViewById<ImageView>(R.id.page_completed_partial_marks)?.let {
                        it.visibility = View.GONE
                    }
                }

                override fun onAnimationCancel(animation: Animator) {

                }

                override fun onAnimationRepeat(animation: Animator) {

                }
            })
        }

        Log.e("completed", "show revise: $showRevise")
        // With no next module the button reads "Finish", but a click still sends the same
        // "next_module" value.
        view?.findViewById<Button>(R.id.page_completed_next)?.text = if (nextModuleName.isEmpty()) {
            "Finish"
        } else {
            "Next"
        }

        // Clears the host's loading state; any host other than the four checked is cast to
        // CompletedJourneyActivity, and that cast throws for other activities.
        if (context is JourneyActivity) {
            context.startAnimation(false)
            context.toggleFullscreenDefault()
        } else if (context is ExploreModuleActivity) {
            context.showLoading(false)
        } else if (context is IndividualModuleActivity) {
            context.showLoading(false)
        } else if (context is RecommendationsActivity) {
            context.showLoading(false)
        } else {
            (context as CompletedJourneyActivity).showProgress(false)
            context.scheduleToolbarHide(true)
        }
    }

    /**
     * Anchors the tooltip as a dropdown under the fragment's own info icon.
     */
    private fun showBalloon(completedFragment: ModuleCompletedFragment, balloon: Balloon, view: View) {
        completedFragment.view?.findViewById<ImageView>(R.id.page_completed_info)?.let {
            it.showAsDropDown(balloon)
        }
    }

    private fun onNextClicked(completedFragment: ModuleCompletedFragment, view: View) {
        // Hands control back to the host; nothing happens if no listener was set.
        completedFragment.nextListener?.accept("next_module")
    }

    /**
     * Stops and then releases the player that finished, so its native resources go as soon as
     * playback ends.
     */
    private fun releasePlayer(mPlayer: MediaPlayer, completed: MediaPlayer) {
        mPlayer.stop()
        mPlayer.release()
    }

    /**
     * Runs on every frame update of the full-marks animation: keeps it playing and starts the
     * sound on the frame whose animated value is exactly 0f.
     */
    private fun playFullAnimation(moduleCompletedFragment: ModuleCompletedFragment, valueAnimator: ValueAnimator) {
        moduleCompletedFragment.view?.findViewById<LottieAnimationView>(R.id.page_completed_full_marks)?.let {
            if (!it.isAnimating) it.playAnimation()
        }

        try {
            // start throws IllegalStateException on a player already released, for example by the
            // completion listener; it is caught and only logged.
            if (valueAnimator.animatedValue == 0f) {
                moduleCompletedFragment.player?.start()
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            Log.e("moduleCompleted", "not able to start player: ${e.message}")
        }
    }

    /**
     * Same as playFullAnimation but for the partial-marks view, starting the player captured at
     * bind time instead of reading the field.
     */
    private fun playPartialAnimation(moduleCompletedFragment: ModuleCompletedFragment, mPlayer: MediaPlayer, valueAnimator: ValueAnimator) {
        moduleCompletedFragment.view?.findViewById<LottieAnimationView>(R.id.page_completed_partial_marks)?.let {
            if (!it.isAnimating) it.playAnimation()
        }

        try {
            if (valueAnimator.animatedValue == 0f) {
                mPlayer.start()
            }
        } catch (e: IllegalStateException) {
            e.printStackTrace()
            Log.e("moduleCompleted", "not able to start player: ${e.message}")
        }
    }

    // methods
    fun setNextListener(nextListener: ValueCallback<String>?) {
        this.nextListener = nextListener
    }

    /**
     * Like every setter here, only stores the value; it reaches the screen on the next
     * updateViews.
     */
    fun setCorrectCount(correctCount: Int) {
        this.correctCount = correctCount
    }

    /**
     * A total of zero switches score, points and bonus to dashes.
     */
    fun setTotalCount(question_size: Int) {
        this.totalCount = question_size
    }

    fun setHeadline(headline: String) {
        this.headline = headline
    }

    fun setAttemptCount(attemptCount: Int) {
        this.attemptCount = attemptCount
    }

    fun setNextModuleName(tempModuleNum: String) {
        this.nextModuleName = tempModuleNum
    }

    fun setPoints(points: Int) {
        this.points = points
    }

    fun setBonusPoints(bonusPoints: Int) {
        this.bonusPoints = bonusPoints
    }

    fun setShowHint(showHint: Boolean) {
        this.showHint = showHint
    }

    /**
     * Must hold an integer string, since updateViews parses it with toInt.
     */
    fun setRetryCount(max_attempts: String) {
        this.retryCount = max_attempts
    }

    /**
     * Empty text, or text starting with "--", hides the time row.
     */
    fun setTimeText(timeText: String) {
        this.timeText = timeText
    }

    /**
     * updateViews only logs this value.
     */
    fun setShowRevise(snowRevise: Boolean) {
        this.showRevise = snowRevise
    }

    fun setLastModule(lastModule: Boolean) {
        this.lastModule = lastModule
    }
}
