/*
 * Shows one learning item inside a host activity: a concept video when understandItem is set,
 * otherwise the exercise in currentItem, which is either a solved-example video or a question
 * image sized to the screen. The host fills the public fields and listeners before the view
 * exists. setupUi reads them when the view is created and again each time the fragment is
 * unhidden: it sets the tab markers, picks a mode through changeMode, starts the content and tells
 * the host activity to hide its loader. Taps go back to the host through modeListener,
 * navigationListener and positionListener. Free users with ads enabled hit a premium dialog that
 * either opens the plans screen or runs a rewarded interstitial ad before the video starts.
 * Fullscreen playback is driven by the player's button, an orientation listener and the
 * isFullscreenMode and playerState fields they share.
 */
package practice

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.ids.ViewIds
import app.modules.QuestionJumpAdapter
import com.google.android.gms.ads.LoadAdError
import com.welvodor.AppController
import com.welvodor.completedjourney.CompletedJourneyActivity
import com.welvodor.exploremodule.ExploreModuleActivity
import com.welvodor.individualmodule.IndividualModuleActivity
import com.welvodor.journey.JourneyActivity
import com.welvodor.utils.ValueCallback
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.ArrayMap
import android.util.DisplayMetrics
import android.view.LayoutInflater
import android.view.OrientationEventListener
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.OnUserEarnedRewardListener
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd as RewardedAd
import com.google.android.material.textview.MaterialTextView
import com.welvodor.R
import com.welvodor.home.HomeActivity
import com.welvodor.utils.FullscreenChromeClient
import com.welvodor.utils.ImageViewerOverlay
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.RotationListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.PlayerConstants.PlayerState
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.AbstractYouTubePlayerListener
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.options.IFramePlayerOptions
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.utils.loadOrCueVideo
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views.YouTubePlayerView
import com.pierfrancescosoffritti.androidyoutubeplayer.core.ui.DefaultPlayerUiController
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.stfalcon.imageviewer.loader.ImageLoader
import com.stfalcon.imageviewer.StfalconImageViewer as ImageViewer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import app.model.Module
import app.model.SolvedExample
import app.model.StartExploreResponse
import app.model.VideoDetails
import app.api2.RestApi
import org.json.JSONObject
import presenter.CommonPresenter
import presenter.CommonView

/**
 * Acts as the CommonView for its own CommonPresenter, so presenter results come back into the
 * callbacks further down, and registers itself as the companion's sharedListener.
 */
class UnderstandCumAppFragment : Fragment(), SharedListener, CommonView {

    /**
     * Receives the question index picked in the jump grid; ProgressCallback forwards each
     * selection here.
     */
    var positionListener: ValueCallback<Int>? = null
    /**
     * Receives "understand", "application", "practice_1" or "practice_2" when the user taps a tab
     * whose viewed marker is hidden.
     */
    var modeListener: ValueCallback<String>? = null
    /**
     * A non-null value sends setupUi down the concept-video path and keeps the question grid
     * hidden even when exercises exist.
     */
    var understandItem: VideoDetails? = null
    /**
     * Exercise shown when understandItem is null; its solvedExampleId chooses video or image, and
     * its image is also what the zoom viewer opens.
     */
    var currentItem: SolvedExample? = null
    /**
     * When non-null, updateTabStatus takes the concept, solved-example and practice statuses from
     * here; otherwise it falls back to selectedExploreModule.
     */
    var moduleStatus: Module? = null
    /**
     * Status source for updateTabStatus when moduleStatus is null; while this is null, no
     * comparison with "NO_DATA" matches, so every box is shown and every viewed marker is made
     * visible.
     */
    private var selectedExploreModule: StartExploreResponse? = null
    /**
     * Last playback second reported by onCurrentSecond; the ten-second rewind and forward buttons
     * shift this value and seek to it.
     */
    var currentTime: Float = 0.0f

    /**
     * A new dialog is assigned on each showPremiumDialog call; reading it before the first call
     * throws because it is lateinit.
     */
    lateinit var premiumDialogNew: Dialog

    /**
     * Set only in the player's onReady callback, so it stays null until the iframe player has
     * initialised; playVideo and pausePlayer both handle the null case.
     */
    var youTubePlayer: YouTubePlayer? = null

    /**
     * Kept so the listener can be disabled in onDestroyView and before initYouTubePlayer installs
     * a replacement.
     */
    private var rotationEventListener: OrientationEventListener? = null

    /**
     * Requested when a video pauses or ends, so the screen leaves landscape and follows the sensor
     * within portrait.
     */
    @SuppressLint("InlinedApi")
    private val portraitOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    /**
     * Requested from the rotation listener while in fullscreen, when the device reports rotation
     * code 1 and the listener is not locked.
     */
    @SuppressLint("InlinedApi")
    private val landscapeOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    /**
     * Requested for rotation code 3 under the same conditions as the landscape value above.
     */
    @SuppressLint("InlinedApi")
    private val reverseLandscapeOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE

    /**
     * Assigned only by changeMode, and passed unchanged to navigationListener when Submit is
     * tapped.
     */
    private var currentMode = "" // "understand" or "application"
    /**
     * In grid mode the counter shows this value plus one, so 4 reads "Question 5 / N"; it is also
     * the grid's initial highlighted position.
     */
    var currentQuestionIndex: Int = 1
    var currentQuestionNumber: Int = 1 // 1-based index

    /**
     * Together with a non-null exerciseItems and a null understandItem, this turns on the
     * question-jump grid in setupUi.
     */
    var hasExercises: Boolean = false
    var exerciseItems: List<SolvedExample>? = null

    private val SESSION_TIMEOUT_MS: Long = 2 * 60 * 1000L // 2 minutes
    /**
     * Only ever removed from handler in stopHandlerTask, which checks isInitialized first because
     * the task may never have been set.
     */
    lateinit var mHandlerTask: Runnable
    /**
     * Queue that stopHandlerTask clears in onStop.
     */
    private val handler = Handler()

    /**
     * Inflated view stored in onViewCreated; every lookup in this class goes through it, so any
     * method that runs before onViewCreated throws on the lateinit.
     */
    private lateinit var root: View
    /**
     * Built fresh for each view with the saved token and user id; replies arrive through
     * onEventCountResponse and the onApi callbacks.
     */
    lateinit var commonPresenter: CommonPresenter

    /**
     * When true, the Previous button is hidden and disabled in application mode, both in
     * changeMode and when leaving fullscreen.
     */
    var isPlanLocked: Boolean = false
    /**
     * Decides in changeMode whether the application mode shows the player or the question images;
     * setupUi resets it and startExerciseModule recomputes it.
     */
    private var isSolvedExample = false
    /**
     * Denominator of the "Question x / y" counter set in startExerciseModule.
     */
    var totalQuestions = 0

    /**
     * Built in initYouTubePlayer with native controls off, related videos off and ivLoadPolicy 0,
     * then passed to initialize.
     */
    lateinit var iFramePlayerOptions: IFramePlayerOptions

    // Fullscreen handling
    var isFullscreenMode = false
    /**
     * Set to "paused" when playback pauses or ends; the orientation listener reads it to drop
     * fullscreen mode when the device returns to portrait.
     */
    var playerState = ""
    /**
     * Its exitFullscreen is called when the device reports rotation code 0 while in fullscreen
     * mode; nothing happens while it is null.
     */
    var fullscreenListener: FullscreenChromeClient? = null

    private var lastVideoId = ""

    private var defaultOrientation = "portrait"

    /**
     * Receives currentMode when Submit is tapped and the literal "Previous" when Previous is
     * tapped.
     */
    var navigationListener: ValueCallback<String>? = null

    /**
     * sharedListener is static and points at the instance whose view was created most recently;
     * reading it before any onViewCreated throws because it is lateinit.
     */
    companion object Extra {
        lateinit var sharedListener: SharedListener

        /**
         * Arguments are an empty Bundle; all real input is set on the public fields after
         * construction.
         */
        fun newInstance(): UnderstandCumAppFragment {
            val fragment = UnderstandCumAppFragment()
            fragment.arguments = Bundle()
            return fragment
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_understand_cum_app, container, false)
    }

    /**
     * Order matters: root must be set before initYouTubePlayer and setupUi, which look up every
     * view through it.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.e("check_screen", "UnderstandCumAppFragment")

        // Initialize components
        root = view
        // The REST client is built from the "api_tokenn" and "id" preference values, and this
        // fragment is passed as the view that receives the presenter's results.
        commonPresenter = CommonPresenter(
            RestApi.create(
                PrefsHelper.getInstance().getString(requireActivity(), "api_tokenn"),
                PrefsHelper.getInstance().getString(requireActivity(), "id")
            ),
            this
        )

        if (isAndroidPlus()) {
            initYouTubePlayer()
        } else {
            initYouTubePlayer()
        }

        // The player's onReady arrives later, so on first creation youTubePlayer can still be null
        // when setupUi starts a video, and playVideo then takes its delayed retry.
        setupUi()

        sharedListener = this

        Log.e("check_running_task", "UnderStand fragment")
        // Counts a visit through AppController only for users whose "is_plan_active" preference is
        // false.
        if (!isPlanActive()) {
            AppController.onFreeUserVisit()
        }

        Log.e("check_running_task", "onResume")
    }

    /**
     * Clearing isFullscreenMode makes the rotation listener ignore orientation events until
     * fullscreen is entered again.
     */
    override fun onPause() {
        super.onPause()
        isFullscreenMode = false
        pausePlayer()
        Log.e("check_running_task", "onPause")
    }

    /**
     * Marks the screen inactive in AppController and drops any pending mHandlerTask so it cannot
     * run while stopped.
     */
    override fun onStop() {
        super.onStop()
        AppController.setScreenActive(false)
        stopHandlerTask()
        Log.e("check_running_task", "onStop")
    }

    /**
     * Disabled before the view goes away so no orientation callback reaches code that uses root or
     * requireActivity afterwards.
     */
    override fun onDestroyView() {
        rotationEventListener?.disable()
        rotationEventListener = null
        super.onDestroyView()
    }

    /**
     * Does nothing while the player has not reached onReady, because youTubePlayer is still null
     * then.
     */
    fun pausePlayer(){
        if(isAndroidPlus()){
            youTubePlayer?.pause()
        }else{
            youTubePlayer?.pause()
        }
    }

    /**
     * Registers the player view as a lifecycle observer so it follows the fragment's lifecycle,
     * initialises it with custom options and a listener that wires up the controls, then installs
     * a rotation listener for fullscreen.
     */
    fun initYouTubePlayer() {
        lifecycle.addObserver(root.findViewById<YouTubePlayerView>(R.id.youtube_player_view))

        // Native iframe controls are off because the DefaultPlayerUiController built in onReady
        // supplies its own controls.
        iFramePlayerOptions = IFramePlayerOptions.Builder().controls(0).rel(0).ivLoadPolicy(0).build()

        root.findViewById<YouTubePlayerView>(R.id.youtube_player_view)?.initialize(object :
            AbstractYouTubePlayerListener() {
            // Stores the ready player for playVideo and pausePlayer, then replaces the player UI
            // with a DefaultPlayerUiController that has title, menu and YouTube buttons hidden and
            // shows current time and duration.
            override fun onReady(youTubePlayer: YouTubePlayer) {
                this@UnderstandCumAppFragment.youTubePlayer = youTubePlayer

                val youTubePlayerView =
                    root.findViewById<YouTubePlayerView>(R.id.youtube_player_view)
                val customPlayer = DefaultPlayerUiController(youTubePlayerView, youTubePlayer)

                root.findViewById<YouTubePlayerView>(R.id.youtube_player_view)
                    ?.setCustomPlayerUi(customPlayer.rootView)
                customPlayer.showYouTubeButton(false)
                customPlayer.showMenuButton(false)
                customPlayer.showCurrentTime(true)
                customPlayer.showDuration(true)
                customPlayer.showVideoTitle(false)
                customPlayer.showMenuButton(false)

                // Set backward button click listener
                val backwardIcon = requireActivity().getDrawable(R.drawable.ic_backward_10_sec)
                backwardIcon?.let {
                    // Rewinds from the last reported second, for example 42.5 becomes 32.5;
                    // onCurrentSecond then overwrites currentTime with the real position.
                    customPlayer.setCustomAction1(it) {
                        // Rewind by 10 seconds
                        currentTime -= 10
                        youTubePlayer.seekTo(currentTime)
                    }
                }

                // Set forward button click listener
                val forwardIcon = requireActivity().getDrawable(R.drawable.ic_forward_10_sec)
                forwardIcon?.let {
                    // Skips ahead the same way, so 42.5 becomes 52.5 before seekTo.
                    customPlayer.setCustomAction2(it) {
                        // Fast forward by 10 seconds
                        currentTime += 10
                        youTubePlayer.seekTo(currentTime)
                    }
                }

                // Routes the controller's fullscreen button to toggleFullscreen, which changes the
                // layout after a one-second delay.
                customPlayer.setFullscreenButtonClickListener {
                    toggleFullscreen()
                }

            }

            override fun onVideoDuration(youTubePlayer: YouTubePlayer, v: Float) {
                super.onVideoDuration(youTubePlayer, v)

            }

            // ENDED and PAUSED both force portrait and clear isFullscreenMode; PLAYING hides the
            // loading spinner; the other states are ignored.
            override fun onStateChange(youTubePlayer: YouTubePlayer, state: PlayerState) {
                when (state) {
                    PlayerState.UNKNOWN -> {}


                    // Unlike PAUSED, this branch does not call pausePlayer, since playback has
                    // already finished.
                    PlayerState.ENDED -> {
                        playerState = "paused"
                        requireActivity().requestedOrientation = portraitOrientation
                        isFullscreenMode = false
                    }

                    PlayerState.VIDEO_CUED -> {}

                    PlayerState.BUFFERING -> {}

                    PlayerState.PAUSED -> {
                        setStateAndOrientation("paused")
                    }

                    PlayerState.PLAYING -> {
                        root.findViewById<ProgressBar>(R.id.progressBar3)?.visibility =
                            View.GONE
                    }

                    PlayerState.UNSTARTED -> {}
                }
            }

            // Shared by the PAUSED branch: records the state for the rotation listener, returns to
            // portrait, leaves fullscreen mode and pauses the player.
            private fun setStateAndOrientation(state: String) {
                playerState = state
                requireActivity().requestedOrientation = portraitOrientation
                isFullscreenMode = false
                pausePlayer()
            }

            // Keeps currentTime in step with playback so the seek buttons work from the actual
            // position.
            override fun onCurrentSecond(youTubePlayer: YouTubePlayer, v: Float) {
                super.onCurrentSecond(youTubePlayer, v)
                currentTime = v
            }


        }, false, iFramePlayerOptions)

        // Captured by the listener below; rotation codes 1 and 3 request landscape only while this
        // is false, and code 0 sets it back to true.
        var isLocked = true

        // Ignores every event unless isFullscreenMode is set. Code 0 asks fullscreenListener to
        // exit and, if playback was paused, also clears fullscreen mode; codes other than 0, 1 and
        // 3 do nothing.
        val orientationListener: OrientationEventListener = object : RotationListener(requireActivity()) {
            override fun onOrientationStateChanged(orientation: Int, rotation: Int) {
                if (!isFullscreenMode) {
                    return
                }
                when (rotation) {
                    0 -> {

                        isLocked = true
                        fullscreenListener?.exitFullscreen()
                        if (playerState == "paused") {
                            isFullscreenMode = false
                        }
                    }

                    1 -> if (!isLocked) {
                        requireActivity().requestedOrientation = landscapeOrientation
                    }

                    3 -> if (!isLocked) {
                        requireActivity().requestedOrientation = reverseLandscapeOrientation
                    }
                }
            }
        }

        // Disables any listener from an earlier call first, so only the newest listener stays
        // enabled.
        rotationEventListener?.disable()
        rotationEventListener = orientationListener

        // Only enable the orientation listener if we can detect orientation
        if (orientationListener.canDetectOrientation()) {
            orientationListener.enable()
        }
    }

    /**
     * Sets up the entire UI and initial state
     */
    private fun setupUi() {
        // Runs on view creation and again each time the fragment is unhidden, so click listeners
        // are set again and the chosen content restarts every time.
        Log.e("check_assignment_fra", "UnderstandCumAppFragment")

        // The grid appears only for an exercise list with no concept video; the adapter gets
        // exerciseItems converted to JSON under the key "position" and is laid out five columns
        // wide.
        if (hasExercises && exerciseItems != null && understandItem == null) {
            root.findViewById<CardView>(R.id.dropDownCardView)?.visibility = View.VISIBLE
            val adapter = QuestionJumpAdapter(
                AppController.getInstance()
                    .solvedExamsToJson(exerciseItems!!, "position")
            )
            root.findViewById<RecyclerView>(R.id.idRVQuestions)
                ?.layoutManager = GridLayoutManager(requireActivity(), 5)
            // Highlights the current question; taps go through ProgressCallback, which moves the
            // highlight and notifies positionListener.
            adapter.selectedPosition = currentQuestionIndex
            adapter.listener = ProgressCallback(adapter, this@UnderstandCumAppFragment)
            root.findViewById<RecyclerView>(R.id.idRVQuestions)
                ?.adapter = adapter
        } else {
            root.findViewById<CardView>(R.id.dropDownCardView)?.visibility = View.GONE
        }
        // Cleared before the tabs and the content are set up; startExerciseModule recomputes it
        // before changeMode reads it.
        isSolvedExample = false
        root.findViewById<CardView>(R.id.dropDownCardView)?.setOnClickListener { onCardClicked(it) }
        updateTabStatus()
        // An empty listener still makes the view clickable, so taps on it are consumed and do not
        // reach views behind it.
        root.findViewById<TextView>(R.id.no_data_examples)?.setOnClickListener { }
        root.findViewById<LinearLayout>(R.id.understand_tab)
            ?.setOnClickListener { onUnderstandTabClicked(it) }
        root.findViewById<LinearLayout>(R.id.application_tab)
            ?.setOnClickListener { onApplicationTabClicked(it) }
        root.findViewById<LinearLayout>(R.id.exercise_box1)
            ?.setOnClickListener { onPractice1Clicked(it) }
        root.findViewById<LinearLayout>(R.id.exercise_box2)
            ?.setOnClickListener { onPractice2Clicked(it) }
        // A concept video starts at once for plan holders and when ads are disabled; a free user
        // with ads enabled must pass the premium dialog first.
        if (understandItem != null) {
            if (isPlanActive()) {
                startNewModule()
            } else if (AppController.isAdsEnabled()) {
                showPremiumDialog()
            } else {
                startNewModule()
            }
        } else {
            startExerciseModule()
        }
        root.findViewById<Button>(R.id.submit_btn)?.setOnClickListener { onSubmitClicked(it) }
        root.findViewById<Button>(R.id.previous)?.setOnClickListener { onPreviousClicked(it) }
        // ---- Image Zoom Logic ----
        var largeImage = arrayOfNulls<ImageView>(1)
        // One overlay view is shared by both zoom viewers; each show call detaches it from its
        // previous parent first, because a view can have only one parent.
        val imageOverlayView = ImageViewerOverlay(requireActivity())
            imageOverlayView.setUpClickListeners { }
        val imageView = root.findViewById<ImageView>(R.id.large_image)
        if (imageView != null) {
            imageView.setOnClickListener {
                showImageOverlay(imageOverlayView, this, largeImage, it)
            }
        }
        val imageView2 = root.findViewById<ImageView>(R.id.large_image2)
        if (imageView2 != null) {
            imageView2.setOnClickListener {
                showImageOverlay2(imageOverlayView, this, largeImage, it)
            }
        }

        when {
            // A JourneyActivity host also has its timer started and is marked content-ready.
            requireActivity() is JourneyActivity -> {
                ((requireActivity() as JourneyActivity)).startTimer()
                Log.e("understand", "inside understand after timer")
                (requireActivity() as JourneyActivity).showLoader(false)
                (requireActivity() as JourneyActivity).setContentReady(true)
            }
            requireActivity() is ExploreModuleActivity -> {
                (requireActivity() as ExploreModuleActivity).showLoader(false)
            }
            requireActivity() is IndividualModuleActivity -> {
                (requireActivity() as IndividualModuleActivity).showLoading(false)
            }
            else -> {
                (requireActivity() as CompletedJourneyActivity).showProgress(false)
                (requireActivity() as CompletedJourneyActivity).scheduleToolbarHide(true)
            }
        }
    }

    /* ---------------- Click handlers ---------------- */

    private fun onCardClicked(view: View) {
        // Shows or hides the grid and topImg together, and turns the arrow to 180 degrees when
        // open and back to 0 when closed.
        val list = root.findViewById<RecyclerView>(R.id.idRVQuestions)
        if (list?.visibility == View.VISIBLE) {
            root.findViewById<ImageView>(R.id.topImg)?.visibility = View.GONE
            root.findViewById<RecyclerView>(R.id.idRVQuestions)?.visibility = View.GONE
            root.findViewById<ImageView>(R.id.dropdownArrow)?.rotation = 0f
        } else {
            root.findViewById<ImageView>(R.id.topImg)?.visibility = View.VISIBLE
            root.findViewById<RecyclerView>(R.id.idRVQuestions)?.visibility = View.VISIBLE
            root.findViewById<ImageView>(R.id.dropdownArrow)?.rotation = 180f
        }
    }

    /**
     * Reports only if not already in understand mode and the concept's viewed marker is gone;
     * updateTabStatus hides that marker only for COMPLETED or STARTED, so a not-started concept
     * ignores taps.
     */
    private fun onUnderstandTabClicked(view: View) {
        if (currentMode != "understand" && root.findViewById<ImageView>(R.id.viewed_example_1)?.visibility == View.GONE) {
            modeListener?.accept("understand")
        }
    }

    /**
     * Same rule for the solved-example tab through the viewed_example marker, and it also requires
     * modeListener to be set.
     */
    private fun onApplicationTabClicked(view: View) {
        if (modeListener != null && currentMode != "application") {
            val viewedExample = root.findViewById<ImageView>(R.id.viewed_example)
            if (viewedExample != null && viewedExample.visibility == View.GONE) {
                modeListener?.accept("application")
            }
        }
    }

    /**
     * Reports "practice_1" only when the first exercise's viewed marker has been hidden by
     * updateTabStatus.
     */
    private fun onPractice1Clicked(view: View) {
        if (root.findViewById<ImageView>(R.id.viewed_exercise_1)?.visibility == View.GONE) {
            modeListener?.accept("practice_1")
        }
    }

    /**
     * Reports "practice_2" under the same rule, using the second exercise's marker.
     */
    private fun onPractice2Clicked(view: View) {
        if (root.findViewById<ImageView>(R.id.viewed_exercise_2)?.visibility == View.GONE) {
            modeListener?.accept("practice_2")
        }
    }

    /**
     * The host receives "understand" or "application" and decides the next step itself.
     */
    private fun onSubmitClicked(view: View) {
        // Handle submit logic based on current mode
        navigationListener?.accept(currentMode)
    }

    private fun onPreviousClicked(view: View) {
        navigationListener?.accept("Previous")
    }

    /**
     * Opens a zoom viewer with the single image currentItem.image, loads it with Picasso into the
     * viewer's ImageView, remembers that view in largeImage and animates from large_image.
     */
    private fun showImageOverlay(
        imageOverlayView: ImageViewerOverlay,
        fragment: UnderstandCumAppFragment,
        largeImage: Array<ImageView?>,
        it: View?
    ) {
        // The overlay may still be attached from a previous viewer; it is detached so it can be
        // attached again.
        if (imageOverlayView.parent != null) {
            (imageOverlayView.parent as ViewGroup).removeView(imageOverlayView)
        }
        ImageViewer.Builder(
            fragment.context,
            arrayListOf(fragment.currentItem?.image),
            ImageLoader<String?> { loadedImageView, imageUrl ->
                largeImage[0] = loadedImageView
                // Both load outcomes are ignored; the viewer shows whatever Picasso manages to
                // load.
                Picasso.get().load(imageUrl).into(loadedImageView, object : Callback {
                    override fun onSuccess() {

                    }

                    override fun onError(e: Exception?) {}
                })
            }
        )
            .withOverlayView(imageOverlayView)
            .withTransitionFrom(root.findViewById<ImageView>(R.id.large_image))
            .show()
    }

    /**
     * Same as showImageOverlay but animates from large_image2, the view used for wide images in
     * the horizontal scroller.
     */
    private fun showImageOverlay2(
        imageOverlayView: ImageViewerOverlay,
        fragment: UnderstandCumAppFragment,
        largeImage: Array<ImageView?>,
        it: View?
    ) {
        if (imageOverlayView.parent != null) {
            (imageOverlayView.parent as ViewGroup).removeView(imageOverlayView)
        }
        ImageViewer.Builder(
            fragment.context,
            arrayListOf(fragment.currentItem?.image),
            ImageLoader<String?> { loadedImageView, imageUrl ->
                largeImage[0] = loadedImageView
                Picasso.get().load(imageUrl).into(loadedImageView, object : Callback{
                    override fun onSuccess() {

                    }

                    override fun onError(e: Exception?) {}
                })
            }
        )
            .withOverlayView(imageOverlayView)
            .withTransitionFrom(root.findViewById<ImageView>(R.id.large_image2))
            .show()
    }

    /**
     * Puts the title under the player, hides the question counter, shows the concept's title,
     * switches to understand mode and plays its video; understandItem must be non-null here or the
     * !! throws.
     */
    private fun startNewModule() {
        Log.e("check_assignment_fra", "----------------------->>>>>>>>>>>>>>startNewModule")
        val layoutParams: ConstraintLayout.LayoutParams =
            root.findViewById<MaterialTextView>(R.id.imageQuestionText).layoutParams as ConstraintLayout.LayoutParams
        // Attaches the title's top edge to the player's bottom edge; the edited params are
        // assigned back and relaid out so the change takes effect.
        layoutParams.topToBottom = R.id.youtube_player_view
        root.findViewById<MaterialTextView>(R.id.imageQuestionText).layoutParams = layoutParams
        root.findViewById<MaterialTextView>(R.id.imageQuestionText).requestLayout()
        root.findViewById<TextView>(R.id.questionCount)?.visibility = View.GONE
        root.findViewById<MaterialTextView>(R.id.imageQuestionText)?.text =
            understandItem!!.videoTitle
        changeMode("understand")

        if (isAndroidPlus()) {
            // A null videoId skips playback but leaves the title and mode in place.
            val videoID = understandItem?.videoId
            videoID?.let {
                playVideo(it)
            }
        } else {
            val videoID = understandItem?.videoId
            videoID?.let {
                playVideo(it)
            }
        }
    }

    /**
     * True on API 28 and later, and on an older SDK whose codename is "P"; for example SDK 26 with
     * codename "REL" returns false.
     */
    fun isAndroidPlus(): Boolean {
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P && "P" != Build.VERSION.CODENAME) {
            Log.e("check_android_version", "else")
            false
        } else {
            Log.e("check_android_version", "if")
            true
        }
    }

    /**
     * Starts the exercise module
     */
    private fun startExerciseModule() {
        // Shows currentItem as a solved-example video or a question image. Images are placed by
        // shape: tall ones in a vertical scroller, wide ones in a horizontal one.
        Log.e("check_assignment_fra", "startExerciseModule")

        // The image area height is 0.7 of the full display width, so a 1080 px wide display gives
        // 756 px.
        val videoHeightInPx: Int
        val displayMetrics = DisplayMetrics()
        // API 30 and later read the metrics from the activity's display; older versions use the
        // WindowManager's default display.
        if (Build.VERSION.SDK_INT >= 30) {
            requireActivity().display?.getRealMetrics(displayMetrics)
        } else {
            requireActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics)
        }
        val YOUTUBE_ASPECT_RATIO = 0.7
        videoHeightInPx = (displayMetrics.widthPixels * YOUTUBE_ASPECT_RATIO).toInt()

        // With no item there is nothing to lay out: the user gets a toast and the mode and views
        // stay as they were.
        if (currentItem == null) {
            Toast.makeText(requireActivity(), "check your connection and try again!", Toast.LENGTH_SHORT).show()
            return
        }

        // True only when the id is non-empty, not "null" in any letter case and not exactly "0":
        // "12" gives true, while "", "NULL" and "0" give false.
        isSolvedExample =
            (!currentItem?.solvedExampleId.isNullOrEmpty() && !currentItem?.solvedExampleId.equals("null", ignoreCase = true)) && (!(currentItem?.solvedExampleId ?: "").equals("0"))
        root.findViewById<TextView>(R.id.questionCount)?.visibility = View.VISIBLE
        // In grid mode the zero-based index is shown plus one, so index 2 of 10 reads "Question 3
        // / 10"; otherwise currentQuestionNumber is shown as is.
        if(hasExercises && exerciseItems!=null && understandItem==null){
            root.findViewById<TextView>(R.id.questionCount)?.text = "Question ${currentQuestionIndex + 1} / $totalQuestions"
        }else {
            root.findViewById<TextView>(R.id.questionCount)?.text = "Question $currentQuestionNumber / $totalQuestions"
        }

        // isSolvedExample must be computed before this call, because changeMode uses it to choose
        // between the player and the images.
        changeMode("application")
        Log.e("understand", "isSolvedExample: $isSolvedExample")
        // A solved example shows its own video title under the player and plays the video's id as
        // text.
        if (isSolvedExample) {
            val layoutParams: ConstraintLayout.LayoutParams =
                root.findViewById<MaterialTextView>(R.id.imageQuestionText).layoutParams as ConstraintLayout.LayoutParams
            layoutParams.topToBottom = R.id.youtube_player_view
            root.findViewById<MaterialTextView>(R.id.imageQuestionText).layoutParams = layoutParams
            root.findViewById<MaterialTextView>(R.id.imageQuestionText).requestLayout()
            root.findViewById<MaterialTextView>(R.id.imageQuestionText)?.text =
                currentItem?.solvedExampleVideo?.videoTitle

            if (isAndroidPlus()) {
                val videoID = currentItem?.solvedExampleVideo?.videoId
                videoID?.let {
                    playVideo(it.toString())
                }
            } else {
                val videoID = currentItem?.solvedExampleVideo?.videoId
                videoID?.let {
                    playVideo(it.toString())
                }
            }
        } else {
            // Image dimensions come as "width_height"
            val split = currentItem?.imageSize!!.split("_")
            root.findViewById<ImageView>(R.id.large_image).scaleType = ImageView.ScaleType.FIT_XY
            root.findViewById<ImageView>(R.id.large_image2).scaleType = ImageView.ScaleType.FIT_XY
            // Ratio is height over width: "800_1200" gives 1.5 and takes the tall layout,
            // "1600_900" gives 0.5625 and takes the wide one; a width of 0 gives Infinity, which
            // also counts as tall.
            var ratio = (split[1].toInt().toDouble()) / split[0].toInt()
            Log.e("ratio", "ratio: $ratio")
            // Tall images show in the vertical ScrollView while the horizontal scroller is hidden
            // but keeps its space.
            if (ratio >= 1) {
                root.findViewById<ScrollView>(R.id.scrollViewImage)?.visibility = View.VISIBLE
                root.findViewById<ImageView>(R.id.large_image)?.visibility = View.VISIBLE
                root.findViewById<HorizontalScrollView?>(R.id.scrollViewImage2)?.visibility =
                    View.INVISIBLE
                root.findViewById<ImageView>(R.id.large_image2)?.visibility = View.INVISIBLE

                val layoutParams: ConstraintLayout.LayoutParams =
                    root.findViewById<MaterialTextView>(R.id.imageQuestionText)?.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topToBottom = R.id.youtube_player_view
                root.findViewById<MaterialTextView>(R.id.imageQuestionText)?.layoutParams =
                    layoutParams
                root.findViewById<MaterialTextView>(R.id.imageQuestionText)?.requestLayout()
                val scrollViewImage = root.findViewById<ScrollView>(R.id.scrollViewImage)
                // Fixing the scroller's height at videoHeightInPx makes a tall image scroll inside
                // it instead of pushing the layout down.
                val imageParams: ViewGroup.MarginLayoutParams =
                    scrollViewImage?.layoutParams as ConstraintLayout.LayoutParams
                imageParams.height = videoHeightInPx
                scrollViewImage?.layoutParams = imageParams
                scrollViewImage?.requestLayout()
                // The image sits inside a ScrollView, which is a FrameLayout, so it takes
                // FrameLayout params: full width, natural height.
                root.findViewById<ImageView>(R.id.large_image)?.layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                root.findViewById<ImageView>(R.id.large_image)?.requestLayout()

                // On success the placeholder background and spinner go away; on error only the
                // host's loader is hidden.
                Picasso.get().load(currentItem?.image).into(
                    root.findViewById<ImageView>(R.id.large_image),
                    object : Callback {
                        override fun onError(e: Exception?) {
                            if (requireActivity() is JourneyActivity) {
                                ((requireActivity() as JourneyActivity)).showLoader(false)
                            } else if (requireActivity() is IndividualModuleActivity) {
                                (requireActivity() as IndividualModuleActivity).showLoading(false)
                            } else if (requireActivity() is ExploreModuleActivity) {
                                (requireActivity() as ExploreModuleActivity).showLoader(false)
                            } else {
                                ((requireActivity() as CompletedJourneyActivity)).showProgress(false)
                            }
                        }

                        override fun onSuccess() {
                            root.findViewById<ImageView>(R.id.large_image)
                                    ?.setBackgroundResource(android.R.color.transparent)
                            root.findViewById<ProgressBar>(R.id.progressBar3)?.visibility =
                                View.GONE
                        }
                    }
                )
            } else {
                // Wide images use the horizontal scroller, while the vertical one becomes
                // invisible.
                root.findViewById<ScrollView>(R.id.scrollViewImage)?.visibility = View.INVISIBLE
                root.findViewById<ImageView>(R.id.large_image)?.visibility = View.INVISIBLE
                root.findViewById<HorizontalScrollView?>(R.id.scrollViewImage2)?.visibility =
                    View.VISIBLE
                root.findViewById<ImageView>(R.id.large_image2)?.visibility = View.VISIBLE

                val layoutParams: ConstraintLayout.LayoutParams =
                    root.findViewById<MaterialTextView>(R.id.imageQuestionText)?.layoutParams as ConstraintLayout.LayoutParams
                layoutParams.topToBottom = R.id.youtube_player_view
                root.findViewById<MaterialTextView>(R.id.imageQuestionText)?.layoutParams =
                    layoutParams
                root.findViewById<MaterialTextView>(R.id.imageQuestionText)?.requestLayout()

                // Launched on lifecycleScope so the work is cancelled with the fragment's
                // lifecycle; the called function itself does not suspend.
                lifecycleScope.launch(Dispatchers.Main) {
                    StartExerciseModuleCoroutine(videoHeightInPx)
                }
            }
        }
    }

    /**
     * The first LinearLayout.LayoutParams argument is the width, so the wide image gets a width
     * equal to videoHeightInPx (756 px on a 1080 px display) and its natural height, and then
     * loads with the same callbacks as the tall case.
     */
    private fun StartExerciseModuleCoroutine(videoHeightInPx: Int) {
        root.findViewById<ImageView>(R.id.large_image2)?.layoutParams =
            LinearLayout.LayoutParams(
                videoHeightInPx, LinearLayout.LayoutParams.WRAP_CONTENT
            )
        root.findViewById<ImageView>(R.id.large_image2)?.requestLayout()

        Picasso.get().load(currentItem?.image).into(
            root.findViewById<ImageView>(R.id.large_image2),
            object : Callback {
                override fun onError(e: Exception?) {
                    if (requireActivity() is JourneyActivity) {
                        ((requireActivity() as JourneyActivity)).showLoader(false)
                    } else if (requireActivity() is IndividualModuleActivity) {
                        (requireActivity() as IndividualModuleActivity).showLoading(false)
                    } else if (requireActivity() is ExploreModuleActivity) {
                        (requireActivity() as ExploreModuleActivity).showLoader(false)
                    } else {
                        ((requireActivity() as CompletedJourneyActivity)).showProgress(false)
                    }
                }
                override fun onSuccess() {
                    root.findViewById<ImageView>(R.id.large_image2)
                            ?.setBackgroundResource(android.R.color.transparent)
                    root.findViewById<ProgressBar>(R.id.progressBar3)?.visibility = View.GONE
                }
            }
        )
    }

    /**
     * Reply to the trigger_event_count call sent from sendTriggerEventCount; it is only logged.
     */
    override fun onEventCountResponse(response: JSONObject) {
        Log.e("check_event_count", response.toString())
    }

    /**
     * Other presenter results are ignored.
     */
    override fun onApiSuccess(response: JSONObject) {}

    override fun onApiError(response: JSONObject) {}

    override fun onApiFailure(response: JSONObject) {}

    /**
     * Records a trigger event, then shows a dialog that the back key and outside taps cannot
     * close, so the concept video does not start until one of its buttons is used.
     */
    fun showPremiumDialog() {
        sendTriggerEventCount()
        premiumDialogNew = Dialog(requireContext())
        premiumDialogNew.requestWindowFeature(Window.FEATURE_NO_TITLE)
        premiumDialogNew.setCancelable(false)
        premiumDialogNew.setCanceledOnTouchOutside(false)
        premiumDialogNew.setContentView(R.layout.dialog_watch_premium_feature)
        premiumDialogNew.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnSubscribe: Button = premiumDialogNew.findViewById(R.id.btnSubscribe)
        val btnWatchAds: Button = premiumDialogNew.findViewById(R.id.btnWatchAds)

        // Logs the upgrade click and goes to the plans screen, which also finishes the host
        // activity.
        btnSubscribe.setOnClickListener {
            premiumDialogNew.dismiss()
            AppController.getInstance().logAnalyticsEvent("mel_upgrade_now_clicked")
            openHomeWithPlans()
        }

        // Dismisses the dialog and, when ads are enabled, asks for an ad load and runs the ad
        // flow, which starts the video after the ad or immediately if no ad is cached.
        btnWatchAds.setOnClickListener {
            PrefsHelper.getInstance().getBoolean(requireContext(), "is_buy_dialog_shown")
            premiumDialogNew.dismiss()
            if (AppController.isAdsEnabled()) {
                checkAndLoadAd()
                checkAndLoadAd()
                startAdFlow()
            }
        }

        premiumDialogNew.show()
    }

    /**
     * The "show_plans" extra asks HomeActivity for its plans view; the host is finished so Back
     * does not return to the gated content.
     */
    private fun openHomeWithPlans() {
        val intent = Intent(requireActivity(), HomeActivity::class.java)
        intent.putExtra("show_plans", "1")
        startActivity(intent) // Start HomeActivity
        requireActivity().finish() // Close the host activity
    }

    /**
     * Reads the "is_plan_active" preference, which gates both the premium dialog and ad loading.
     */
    fun isPlanActive() = PrefsHelper.getInstance().getBoolean(requireContext(), "is_plan_active")

    /**
     * Resets all tabs to their default state
     */
    private fun clearTabs() {
        // Resets the understand, application and first exercise tabs to white text on a
        // transparent background before changeMode highlights one.
        Log.e("check_assignment_fra", "clearTabs")
        root.findViewById<TextView>(R.id.understand_txt)?.setTextColor(Color.WHITE)
        root.findViewById<LinearLayout>(R.id.understand_tab)?.setBackgroundResource(R.color.transparent)

        root.findViewById<TextView>(R.id.application_txt)?.setTextColor(Color.WHITE)
        root.findViewById<LinearLayout>(R.id.application_tab)?.setBackgroundResource(R.color.transparent)

        root.findViewById<TextView>(R.id.exercise_option_1)?.setTextColor(Color.WHITE)
        root.findViewById<LinearLayout>(R.id.exercise_box1)?.setBackgroundResource(R.color.transparent)
    }

    /**
     * Changes the current mode (Understand or Application)
     */
    private fun changeMode(mode: String) {
        // Resets the tabs and records the mode. Application highlights its tab and shows either
        // the player or the images depending on isSolvedExample; any other value is treated as
        // understand and hides the images and Previous.
        Log.e("check_assignment_fra", "changeMode")
        clearTabs()

        currentMode = mode

        val isApplication = mode == "application"
        if (isApplication) {
            Log.e("check_assignment_fra", "changeMode 1")
            root.findViewById<ImageView>(R.id.viewed_example)?.visibility = View.GONE
            root.findViewById<TextView>(R.id.application_txt)?.setTextColor(Color.parseColor("#198afe"))
            root.findViewById<LinearLayout>(R.id.application_tab)?.setBackgroundResource(R.drawable.selected_section_back)
            root.findViewById<ImageView>(R.id.exproimg)?.visibility = View.VISIBLE
            val submit = root.findViewById<Button>(R.id.submit_btn)
            // The cast requires the submit button's parent to be a RelativeLayout; application
            // mode removes its start margin, while understand mode sets 15 dp.
            val params = submit.layoutParams as RelativeLayout.LayoutParams
            params.marginStart = 0
            submit.layoutParams = params
            submit.requestLayout()

            submit.visibility =  View.VISIBLE

            root.findViewById<ImageView>(R.id.imageView3)?.visibility = View.GONE

            if(isPlanLocked){
                root.findViewById<Button>(R.id.previous)?.visibility = View.INVISIBLE
                root.findViewById<Button>(R.id.previous)?.isEnabled = false
            }else{
                root.findViewById<Button>(R.id.previous)?.visibility = View.VISIBLE
                root.findViewById<Button>(R.id.previous)?.isEnabled = true
            }


            // Solved examples show the player and its title and hide both image views and the web
            // view.
            if (isSolvedExample) {
                root.findViewById<ImageView>(R.id.large_image)?.visibility = View.INVISIBLE
                root.findViewById<ImageView>(R.id.large_image2)?.visibility = View.INVISIBLE
                root.findViewById<ProgressBar>(R.id.progressBar3)?.visibility = View.GONE
                root.findViewById<WebView>(R.id.web_view)?.visibility = View.GONE

                root.findViewById<YouTubePlayerView>(R.id.youtube_player_view)?.visibility =
                    View.VISIBLE
                root.findViewById<MaterialTextView>(R.id.imageQuestionText)?.visibility = View.VISIBLE
            } else {
                // Question images keep the title INVISIBLE, so it still takes space, while the
                // player is removed from the layout.
                root.findViewById<MaterialTextView>(R.id.imageQuestionText)?.visibility = View.INVISIBLE
                root.findViewById<ImageView>(R.id.large_image)?.visibility = View.VISIBLE
                root.findViewById<ImageView>(R.id.large_image2)?.visibility = View.VISIBLE
                root.findViewById<ProgressBar>(R.id.progressBar3)?.visibility = View.GONE
                root.findViewById<WebView>(R.id.web_view)?.visibility = View.GONE
                root.findViewById<YouTubePlayerView>(R.id.youtube_player_view)?.visibility =
                    View.GONE
            }

        } else {
            // Understand mode leaves the player's visibility unchanged and hides both image views,
            // Previous and exproimg.
            Log.e("check_assignment_fra", "changeMode 2")
            val submit = root.findViewById<Button>(R.id.submit_btn)
            val params = submit.layoutParams as RelativeLayout.LayoutParams
            params.marginStart = AppController.getInstance().dpToPx(15f).toInt()
            submit.layoutParams = params
            submit.requestLayout()
            root.findViewById<TextView>(R.id.understand_txt)?.setTextColor(Color.parseColor("#198afe"))
            root.findViewById<ImageView>(R.id.viewed_example_1)?.visibility = View.GONE
            root.findViewById<LinearLayout>(R.id.understand_tab)?.setBackgroundResource(R.drawable.selected_section_back)

            root.findViewById<MaterialTextView>(R.id.imageQuestionText)?.visibility = View.VISIBLE
            root.findViewById<Button>(R.id.previous)?.visibility = View.GONE

            root.findViewById<ImageView>(R.id.exproimg)?.visibility = View.GONE
            root.findViewById<ImageView>(R.id.large_image)?.visibility = View.INVISIBLE
            root.findViewById<ImageView>(R.id.large_image2)?.visibility = View.INVISIBLE
            root.findViewById<ProgressBar>(R.id.progressBar3)?.visibility = View.GONE
            root.findViewById<WebView>(R.id.web_view)?.visibility = View.GONE
        }
    }

    /**
     * Updates the visibility of tick icons based on module status
     */
    private fun updateTabStatus() {
        // For each section, "NO_DATA" hides its box, "COMPLETED" or "STARTED" hides its viewed
        // marker, and any other value, null included, shows the marker. The tab click handlers act
        // only when that marker is hidden.
        root.findViewById<TextView>(R.id.application_txt)?.text = "Example"

        // Module data has a single practice status, so there is only one box, labelled "Exercise",
        // and the second box is hidden.
        if (moduleStatus != null) {
            root.findViewById<TextView>(R.id.exercise_option_1)?.text = "Exercise"
            root.findViewById<LinearLayout>(R.id.exercise_box2)?.visibility = View.GONE

            if (moduleStatus?.practiceQuestionStatus == "NO_DATA") {
                root.findViewById<LinearLayout>(R.id.exercise_box1)?.visibility = View.GONE
            } else {
                root.findViewById<LinearLayout>(R.id.exercise_box1)?.visibility = View.VISIBLE
                val s2 = moduleStatus?.practiceQuestionStatus
                Log.e("understand", "practice status: $s2")
                if (s2 == "COMPLETED" || s2 == "STARTED") {
                    root.findViewById<ImageView>(R.id.viewed_exercise_1)?.visibility = View.GONE
                } else {
                    root.findViewById<ImageView>(R.id.viewed_exercise_1)?.visibility = View.VISIBLE
                }
            }

            if (moduleStatus?.conceptStatus == "NO_DATA") {
                root.findViewById<LinearLayout>(R.id.understand_tab)?.visibility = View.GONE
            } else {
                root.findViewById<LinearLayout>(R.id.understand_tab)?.visibility = View.VISIBLE
                val s1 = moduleStatus?.conceptStatus
                Log.e("understand", "concept status: $s1")
                if ((s1 == "COMPLETED") || (s1 == "STARTED")) {
                    root.findViewById<ImageView>(R.id.viewed_example_1)?.visibility = View.GONE
                } else {
                    root.findViewById<ImageView>(R.id.viewed_example_1)?.visibility = View.VISIBLE
                }
            }

            if (moduleStatus?.solvedExampleStatus == "NO_DATA") {
                root.findViewById<LinearLayout>(R.id.application_tab)?.visibility = View.GONE
            } else {
                root.findViewById<LinearLayout>(R.id.application_tab)?.visibility = View.VISIBLE
                val s = moduleStatus?.solvedExampleStatus
                Log.e("understand", "solved example status: $s")
                if (s == "COMPLETED" || s == "STARTED") {
                    root.findViewById<ImageView>(R.id.viewed_example)?.visibility = View.GONE
                } else {
                    root.findViewById<ImageView>(R.id.viewed_example)?.visibility = View.VISIBLE
                }
            }
        } else {
            // Explore data maps easy practice to the first box and hard practice to the second.
            Log.e("understand", "selectedExploreModule: $selectedExploreModule")

            root.findViewById<TextView>(R.id.exercise_option_1)?.text = "Exercise 1"

            if (selectedExploreModule?.easyPracticeQuestionStatus == "NO_DATA") {
                root.findViewById<LinearLayout>(R.id.exercise_box1)?.visibility = View.GONE
            } else {
                root.findViewById<LinearLayout>(R.id.exercise_box1)?.visibility = View.VISIBLE
                val s2 = selectedExploreModule?.easyPracticeQuestionStatus
                Log.e("understand", "practice status: $s2")
                if (s2 == "COMPLETED" || s2 == "STARTED") {
                    root.findViewById<ImageView>(R.id.viewed_exercise_1)?.visibility = View.GONE
                } else {
                    root.findViewById<ImageView>(R.id.viewed_exercise_1)?.visibility =
                        View.VISIBLE
                }

            }

            if (selectedExploreModule?.hardPracticeQuestionStatus == "NO_DATA") {
                root.findViewById<LinearLayout>(R.id.exercise_box2)?.visibility = View.GONE
            } else{
                root.findViewById<LinearLayout>(R.id.exercise_box2)?.visibility = View.VISIBLE
                val s2 = selectedExploreModule?.hardPracticeQuestionStatus
                Log.e("understand", "practice status: $s2")
                if (s2 == "COMPLETED" || s2 == "STARTED") {
                    root.findViewById<ImageView>(R.id.viewed_exercise_2)?.visibility = View.GONE
                } else {
                    root.findViewById<ImageView>(R.id.viewed_exercise_2)?.visibility = View.VISIBLE
                }
            }

            if (selectedExploreModule?.conceptStatus == "NO_DATA") {
                root.findViewById<LinearLayout>(R.id.understand_tab)?.visibility = View.GONE
            } else {
                root.findViewById<LinearLayout>(R.id.understand_tab)?.visibility = View.VISIBLE
                val s1 = selectedExploreModule?.conceptStatus
                Log.e("understand", "concept status: $s1")
                if ((s1 == "COMPLETED") || (s1 == "STARTED")) {
                    root.findViewById<ImageView>(R.id.viewed_example_1)?.visibility = View.GONE
                } else {
                    root.findViewById<ImageView>(R.id.viewed_example_1)?.visibility = View.VISIBLE
                }
            }

            if (selectedExploreModule?.solvedExampleStatus == "NO_DATA") {
                root.findViewById<LinearLayout>(R.id.application_tab)?.visibility = View.GONE
            } else {
                root.findViewById<LinearLayout>(R.id.application_tab)?.visibility = View.VISIBLE
                val s = selectedExploreModule?.solvedExampleStatus
                Log.e("understand", "solved example status: $s")
                if (s == "COMPLETED" || s == "STARTED") {
                    root.findViewById<ImageView>(R.id.viewed_example)?.visibility = View.GONE
                } else {
                    root.findViewById<ImageView>(R.id.viewed_example)?.visibility = View.VISIBLE
                }
            }

        }
    }

    /**
     * If the player is ready, loads or cues the video at 0 s, depending on the lifecycle state,
     * and calls play. Otherwise it retries once after 5000 ms on a scope not tied to the fragment;
     * if the player is still null then, nothing plays.
     */
    fun playVideo(videoId: String) {

        Log.e("check_play_video", "startVideo() video id $videoId")

        if (youTubePlayer != null) {
            Log.e("check_play_video", "startVideo() if video id $videoId")
            youTubePlayer?.let {
                it.loadOrCueVideo(lifecycle, videoId, 0f)
            }
            youTubePlayer?.play()
        } else {
            Log.e("check_play_video", "startVideo() else video id $videoId")

            // Player is not ready yet, retry after a delay
            CoroutineScope(Dispatchers.Main).launch {
                delay(5000)
                youTubePlayer?.let {
                    it.loadOrCueVideo(lifecycle, videoId, 0f)
                }
                youTubePlayer?.play()
            }
        }

    }

    /**
     * Sends the stored user id under "user_id" to the "trigger_event_count" endpoint; the reply
     * arrives in onEventCountResponse.
     */
    private fun sendTriggerEventCount() {
        val map: MutableMap<String, String> = ArrayMap()
        map["user_id"] = PrefsHelper.getInstance().getString(requireActivity(), "id")
        commonPresenter.callApi("trigger_event_count", map)
    }

    /**
     * Loads only for users without an active plan and only when no ad is cached; calls made before
     * a pending load finishes each start another load, because the cache stays null until
     * onAdLoaded.
     */
    private fun checkAndLoadAd() {
        if (!PrefsHelper.getInstance().getBoolean(requireContext(), "is_plan_active") && (AppController.rewardedAdLoader == null)) {
            CoroutineScope(Dispatchers.Main).launch {
                loadInterstitialAd()
            }
        }
    }

    /**
     * Loads a rewarded ad
     */
    private fun loadInterstitialAd() {
        // Requests a rewarded interstitial whose result InterstitialAdCallback stores in, or
        // clears from, AppController.rewardedAdLoader.
        val adRequest = AdRequest.Builder().build()
        RewardedAd.load(requireContext(),
            "YOUR_REWARDED_AD_UNIT_ID",
            adRequest, InterstitialAdCallback())
    }

    /**
     * Shows the cached ad, or starts the video at once when none is cached, then attaches the
     * callback that starts the video when the ad closes or fails; with no cached ad that callback
     * step does nothing.
     */
    private fun startAdFlow() {
        checkAndLoadAd()
        showRewardedAd()
        showRewardAdThenStart()
    }

    /**
     * Displays the rewarded ad to the user, or starts the module when no ad is loaded.
     */
    private fun showRewardedAd() {
        val rewardedAd = AppController.rewardedAdLoader
        if (rewardedAd != null) {
            // The reward amount and type are only read into locals; continuing to the video is
            // left to the full-screen callback.
            rewardedAd.show(requireActivity(), OnUserEarnedRewardListener {
                val rewardAmount: Int = it.amount
                val rewardType: String = it.type
            })
        } else {
            startNewModule()
        }
    }

    /**
     * Attaches the fullscreen callback that continues with the module after the ad.
     */
    private fun showRewardAdThenStart() {
        // Failure and dismissal both drop the used ad, start the video and request a new ad. The
        // preload in onAdShowedFullScreenContent does nothing while rewardedAdLoader still holds
        // the ad on screen, because checkAndLoadAd needs it null.
        val rewardedAd = AppController.rewardedAdLoader
        if (rewardedAd != null) {
            rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    AppController.rewardedAdLoader = null
                    startNewModule()
                    checkAndLoadAd()
                }

                override fun onAdImpression() {
                }

                override fun onAdDismissedFullScreenContent() {
                    AppController.rewardedAdLoader = null
                    checkAndLoadAd()
                    startNewModule()
                }

                override fun onAdShowedFullScreenContent() {
                    // Preload the next ad
                    checkAndLoadAd()
                }
            }
        }
    }

    /**
     * Handles fullscreen video toggle
     */
    private fun toggleFullscreen() {
        // A player height of MATCH_PARENT means fullscreen is already on, so the tap leaves it;
        // either change is applied after one second on the main looper.
        if (root.findViewById<YouTubePlayerView>(R.id.youtube_player_view).layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
            // Exit fullscreen with delay
            Handler(Looper.getMainLooper()).postDelayed({
                exitFullscreenLayout(this)
            }, 1000) // 1000 ms delay
        } else {
            // Enter fullscreen with delay
            Handler(Looper.getMainLooper()).postDelayed({
                enterFullscreenLayout(this)
            }, 1000) // 1000 ms delay

        }
    }

    /**
     * Restores the player to wrap content, clears the window's fullscreen flag, locks portrait and
     * shows the controls again; Previous and the counter return only in application mode when the
     * plan is not locked.
     */
    private fun exitFullscreenLayout(fragment: UnderstandCumAppFragment) {
        // Exit fullscreen
        fragment.root.findViewById<YouTubePlayerView>(R.id.youtube_player_view)?.wrapContent()
        fragment.activity?.window?.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        fragment.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        fragment.root.findViewById<LinearLayout>(R.id.linear_layout)?.visibility = View.VISIBLE
        fragment.root.findViewById<Button>(R.id.submit_btn)?.visibility = View.VISIBLE
        fragment.root.findViewById<MaterialTextView>(R.id.imageQuestionText)?.visibility = View.VISIBLE
        if (currentMode == "application") {
            if(isPlanLocked) {
                fragment.root.findViewById<Button>(R.id.previous)?.visibility = View.GONE
                fragment.root.findViewById<TextView>(R.id.questionCount)?.visibility = View.GONE
                fragment.root.findViewById<Button>(R.id.previous)?.isEnabled = false
            }
            else{
                fragment.root.findViewById<Button>(R.id.previous)?.visibility = View.VISIBLE
                fragment.root.findViewById<TextView>(R.id.questionCount)?.visibility = View.VISIBLE
                fragment.root.findViewById<Button>(R.id.previous)?.isEnabled = true
            }
        }else{
            fragment.root.findViewById<Button>(R.id.previous)?.visibility = View.GONE
            fragment.root.findViewById<TextView>(R.id.questionCount)?.visibility = View.GONE
        }
    }

    /**
     * Stretches the player, sets the fullscreen window flag, forces landscape and hides the tabs,
     * title, Submit, Previous and the counter.
     */
    private fun enterFullscreenLayout(fragment: UnderstandCumAppFragment) {
        // Enter fullscreen
        fragment.root.findViewById<YouTubePlayerView>(R.id.youtube_player_view)?.matchParent()
        fragment.activity?.window?.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        fragment.activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        fragment.root.findViewById<LinearLayout>(R.id.linear_layout)?.visibility = View.GONE
        fragment.root.findViewById<Button>(R.id.submit_btn)?.visibility = View.GONE
        fragment.root.findViewById<MaterialTextView>(R.id.imageQuestionText)?.visibility = View.GONE
        fragment.root.findViewById<Button>(R.id.previous)?.visibility = View.GONE
        fragment.root.findViewById<TextView>(R.id.questionCount)?.visibility = View.GONE
    }

    /**
     * The lateinit check prevents an exception when no task was ever assigned.
     */
    private fun stopHandlerTask() {
        if (this::mHandlerTask.isInitialized) {
            handler.removeCallbacks(mHandlerTask)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        Log.e("understand", "onHiddenChanged: $hidden")

        // Showing the fragment again reruns setupUi, which restarts the current content with the
        // fields as they are now.
        if (!hidden) {
            // Fragment is now visible
            setupUi()
        }else{
            // Hiding it pauses the player, leaves fullscreen mode and pauses the first video
            // element in the web view through JavaScript.
            pausePlayer()
            isFullscreenMode = false
            root.findViewById<WebView>(R.id.web_view)
                ?.evaluateJavascript("javascript: var vid=document.getElementsByTagName(\"video\")[0].pause();", null)
        }
    }




    /*rotate bitmap*/
    class RotateCallback(
        private val imageRef: Ref.ObjectRef<ImageView?>,
        private val fragment: UnderstandCumAppFragment
    ): ValueCallback<String> {
        /**
         * Rotates the loaded image: "rotate left" gives -90 degrees, any other text gives 90. The
         * drawable must be a BitmapDrawable for the cast; the rotation runs on the Default
         * dispatcher and the result is set on Main.
         */
        override fun accept(t: String) {

            if (imageRef.element != null && imageRef.element?.drawable != null) {
                val orig = (imageRef.element?.drawable as BitmapDrawable).bitmap

                val degree = if(t == "rotate left"){
                    -90f
                }else{
                    90f
                }
                fragment.requireActivity().lifecycleScope.launch(Dispatchers.Main) {
                    val result = withContext(Dispatchers.Default){
                        AppController.instance.rotateBitmap(orig, degree)
                    }
                    imageRef.element?.setImageBitmap(result)
                }
                
            }else {
                Toast.makeText(fragment.requireContext(), "Image not yet loaded", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Bridges grid taps to the fragment: each selected position becomes the adapter's selection
     * and is passed on to positionListener.
     */
    class ProgressCallback(
        private val adapter: QuestionJumpAdapter,
        private val fragment: UnderstandCumAppFragment
    ) : ValueCallback<Int> {
        override fun accept(t: Int) {
            this.setProgress((t as Number).toInt())
        }
        fun setProgress(progress: Int) {
            adapter.selectedPosition = progress
            fragment.positionListener?.accept(progress)
        }
    }
    /**
     * Keeps the single cached ad in AppController.rewardedAdLoader, which every instance shares,
     * and clears it when a load fails.
     */
    class InterstitialAdCallback : RewardedInterstitialAdLoadCallback(){
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            AppController.rewardedAdLoader = null
        }

        override fun onAdLoaded(ad: RewardedAd) {
            AppController.rewardedAdLoader = ad
        }
    }

    /**
     * Fits the question image to a target height. The natural bitmap gives a scale of height over
     * bitmap height, clamped to 1.4 at most and reset to 1.0 when not positive: a 500 px bitmap
     * and a 756 px target give 1.512, clamped to 1.4. It returns early if the bitmap or the
     * scroller is missing.
     */
    private suspend fun fitExerciseImage(height: Int) {
        val heightF: Double
        val bitmap = withContext(Dispatchers.Default){
            AppController.instance.loadBitmap(currentItem?.image!!, 0, 0, false)
        }?:return

        heightF = height / bitmap.height.toDouble()
        var scaleFactor = heightF
        Log.e("concept", "before solved scaleFactor: $scaleFactor")

        if (scaleFactor <= 0.0){
            scaleFactor = 1.0

        } else if (scaleFactor > 1.4) scaleFactor = 1.4
        Log.e("concept", "after solved scaleFactor: $scaleFactor")

        // Width is scaled by the same factor, so a 900 x 500 bitmap at 1.4 becomes 1260 x 700.
        val w = (bitmap.width * scaleFactor).toInt()
        val h = (bitmap.height * scaleFactor).toInt()


        // The scroller's parent must be a ConstraintLayout for the cast; it is first sized to the
        // scaled height while the scaled bitmap loads.
        val expWrap = view?.findViewById<HorizontalScrollView>(ViewIds.horizontalScroll)?:return

        val expwrapLP = expWrap.layoutParams as ConstraintLayout.LayoutParams
        expwrapLP.height = h
        expWrap.layoutParams = expwrapLP
        expWrap.requestLayout()

        val bitmap2:Bitmap? = withContext(Dispatchers.Default){
            AppController.instance.loadBitmap(currentItem?.image!!, w, h,)
        }
        //forced : always scroll if the height is bigger than the screen
        val image: ImageView = requireView().findViewById(ViewIds.conceptImage)
        val lp = image.layoutParams as FrameLayout.LayoutParams
        // Images shorter than the target are centred vertically; taller ones start at the top.
        lp.gravity = if (h < height) Gravity.CENTER_VERTICAL else Gravity.NO_GRAVITY
        image.layoutParams = lp


        if (bitmap2 != null) image.setImageBitmap(bitmap2)
        // After the bitmap is set, the scroller goes back to the full target height.
        expwrapLP.height = height
        expWrap.layoutParams = expwrapLP
        expWrap.requestLayout()

        // Finally the image is shown without its placeholder background and the host's loader is
        // turned off; a JourneyActivity host stops its animation here instead of calling
        // showLoader.
        image.visibility = View.VISIBLE
        image.setBackgroundResource(android.R.color.transparent)

        //hide loading
        when(val act = requireActivity()){
            is JourneyActivity -> act.startAnimation(false)
            is IndividualModuleActivity -> act.showLoading(false)
            is ExploreModuleActivity -> act.showLoading(false)
            else -> (act as CompletedJourneyActivity).showProgress(false)
        }
    }

}
