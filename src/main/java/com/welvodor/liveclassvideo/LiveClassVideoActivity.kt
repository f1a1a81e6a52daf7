/*
 * Runs a live lecture screen from a lecture id through to a playing video and its comment thread.
 * onCreate reads the intent extras, creates the presenter with this activity as its view and
 * requests the video details. showProfile then loads the video page, builds or updates the
 * two-page pager, requests the lecture list, sets up the WebView and its bridge, fetches comments
 * and starts polling. All comment paging shares one offset stored in PrefsHelper as
 * "comments_offset", and shouldReloadComments tells showHistory whether to replace the list or
 * append to it. Posting and deleting go through the presenter; setLoading and setRefreshing then
 * reload from offset 0.
 */
package com.welvodor.liveclassvideo

import app.comment.CommentAdapter
import app.comment.LecturePagerAdapter
import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Color
import android.graphics.Point
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import app.api2.RestApi as ApiHolder
import app.ui.binding.CommentsDialogBinding
import app.ui.binding.LeaveCourseDialogBinding
import com.bumptech.glide.Glide
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.home.HomeActivity
import com.welvodor.utils.FullscreenChromeClient
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ResultCallback
import com.welvodor.utils.RotationListener
import com.welvodor.utils.ValueCallback
import com.welvodor.utils.VideoJsBridge
import profile.ProfileView as LiveClassVideoView
import app.ui.fragment.LectureListFragment
import app.ui.fragment.SessionInfoFragment
import app.ids.ViewIds
import imageloading.GlideRequestOptions
import app.model.LiveClassLecture
import app.model.LiveVideo
import org.json.JSONArray
import org.json.JSONObject
import video.presenter.VideoPresenter
import swipe.SwipeReplyCallback
import swipe.SwipeReplyListener
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Plays a live class lecture in a WebView, lists the class's live lectures and session info,
 * and shows the lecture's comments with posting, editing, replying and deleting.
 * Comments are polled every 10 seconds and can be refreshed by pulling.
 */
class LiveClassVideoActivity : AppCompatActivity(), LiveClassVideoView {
    /**
     * Built once in setupSectionPager and attached to the ViewPager2; it holds the lecture list
     * fragment and the session info fragment.
     */
    lateinit var sectionAdapter: LecturePagerAdapter
    /**
     * Stays null until showProfile sets an empty list or showUsers stores the fetched lectures;
     * showUsers indexes it with lecturePosition.
     */
    private var liveLectureList: List<LiveClassLecture>? = null
    /**
     * Filled by showProfile. fetchComments and trackLiveStatus dereference it with !!, so neither
     * can run before the first details arrive.
     */
    var liveDetails: LiveVideo? = null
    private lateinit var liveClassVideoPresenter: VideoPresenter
    /**
     * Created anew each time the video page finishes loading; onLeaveConfirmed cancels whichever
     * timer is stored here.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set to the lecture last picked in the lecture list.
     */
    private var currentLecture: LiveClassLecture? = null
    /**
     * Both fragments are created together in setupSectionPager; showProfile treats a non-null
     * commentsFragment as the sign that the pager already exists.
     */
    private var lectureFragment: LectureListFragment? = null
    private var commentsFragment: SessionInfoFragment? = null
    /**
     * Gate for the rotation listener, which ignores every change while this is false. Play and
     * entering fullscreen set it; pausing in portrait, video end, a portrait turn while paused and
     * onPause clear it.
     */
    var isActive: Boolean = false
    var isPlaybackEnded: Boolean = false
    /**
     * Index of the lecture to highlight and to show in the header, taken from the
     * "lecture_position" extra and defaulting to 0.
     */
    private var lecturePosition: Int = 0
    /**
     * Sent as lecture_id by fetchLiveVideoDetails; onCreate fills it from the intent and picking a
     * lecture replaces it.
     */
    var lectureId: String = ""
    /**
     * Rebuilt by every showDeleteCommentDialog call, and the dismiss helpers below rely on that
     * call having run first.
     */
    lateinit var commentDialog: BottomSheetDialog
    lateinit var commentBinding: LeaveCourseDialogBinding
    /**
     * Stays null until the comment sheet is first opened. The reply, swipe and click listeners use
     * it to open the sheet only when none is showing.
     */
    var bottomSheetDialog: BottomSheetDialog? = null
    var bottomSheetBinding: CommentsDialogBinding? = null
    /**
     * Full display height in pixels, read in onCreate and used to size the comment sheet below the
     * player.
     */
    var screenHeight: Int = 0
    var fullScreenChromeClient: FullscreenChromeClient? = null
    /**
     * The current rotation listener, kept so that a repeated setupWebView can disable the old one
     * and onDestroy can disable the last.
     */
    private var orientationListener: RotationListener? = null

    companion object

    /**
     * Set by the adapter's reply listener and read in submitComment, where a non-null value makes
     * the post an edit ("edit" = "1"). Its keys "id", "position", "reply_position" and "comment"
     * are read there and in the reply listener.
     */
    var replyTarget: JSONObject? = null
    /**
     * One adapter serves both the inline comments list and the recycler inside the bottom sheet,
     * so both show the same data.
     */
    lateinit var commentsAdapter: CommentAdapter
    /**
     * Index into comments of the comment being replied to. The click, swipe and reply listeners
     * set it, and it is reset to -1 after a submit or when the reply bar is closed.
     */
    var selectedCommentPosition = 0
    /**
     * Id sent as comment_id when the reply branch of submitComment posts; empty means no id is
     * sent.
     */
    var editingCommentId: String = ""

    /**
     * Points at the text field of the most recently built comment sheet and stays null until one
     * is opened.
     */
    var commentInput: EditText? = null
    /**
     * The list the adapter shows. A reload replaces it, while polling and load-more append to it,
     * and its size is the offset for the next poll.
     */
    var comments: List<JSONObject>? = null
    private val gson = com.google.gson.Gson()
    private var topicName = ""
    private var subjectName = ""
    private var swipeRefresh: SwipeRefreshLayout? = null
    private var leaveDialog: Dialog? = null
    /**
     * Besides holding the reply card, its visibility is the mode switch in submitComment: GONE
     * posts a top-level comment, anything else posts a reply to the comment at
     * selectedCommentPosition.
     */
    var replyContainer: LinearLayout? = null
    private var commentsRecycler: RecyclerView? = null
    var replyBar: TextView? = null
    var replyName: TextView? = null
    private var replyClose: ImageView? = null
    var replyImage: ImageView? = null

    /**
     * Parses lectureDateTime. Locale.ENGLISH fixes the digits and symbols used, and "kk" is the
     * hour of day counted 1 to 24.
     */
    private val dateFormat = SimpleDateFormat("yyy-MM-dd kk:mm:ss", Locale.ENGLISH)
    /**
     * True makes the next showHistory replace the whole list; false makes it append. Only the
     * polling runnable and the load-more listener set it to false.
     */
    var shouldReloadComments = true
    /**
     * The behavior of the currently open comment sheet, captured when the sheet shows; the touch
     * listeners switch its dragging on and off.
     */
    var bottomSheetBehavior: BottomSheetBehavior<*>? = null
    /**
     * Both stay null until showProfile first calls startCommentPolling. Every removeCallbacks call
     * is guarded by a null check on the handler, because refreshRunnable is dereferenced with !!.
     */
    var pollingHandler: Handler? = null
    var refreshRunnable: Runnable? = null

    /**
     * Back never finishes the activity directly; the leave dialog pauses the video and asks first.
     */
    override fun onBackPressed() {
        showLeaveDialog()
    }

    /**
     * "landscape" while the player is fullscreen, otherwise "portrait"; a pause event clears
     * isActive only in portrait.
     */
    var orientationMode = "portrait"
    /**
     * "playing" or "paused", set from player events. A turn to portrait clears isActive only when
     * this is "paused".
     */
    var playbackState = ""

    /**
     * Called from showProfile each time video details arrive, so the chrome client, both bridges
     * and the rotation listener are replaced on every lecture change.
     */
    private fun setupWebView() {
        // Configure WebView: JS, DOM storage, fullscreen/orientation hooks, and JS bridge for player events.
        val window = window
        fullScreenChromeClient = FullscreenChromeClient(this, window, this)
        findViewById<WebView>(ViewIds.webView)?.webChromeClient = fullScreenChromeClient
        // Entering fullscreen sets isActive so the rotation listener starts reacting, and requests
        // sensor landscape; leaving requests sensor portrait.
        fullScreenChromeClient?.setListener(object : FullscreenChromeClient.FullscreenListener {
            override fun onEnterFullscreen() {
                orientationMode = "landscape"
                isActive = true
                requestedOrientation = sensorLandscapeOrientation
            }

            override fun onExitFullscreen() {
                orientationMode = "portrait"
                requestedOrientation = sensorPortraitOrientation
            }
        })
        // JavaScript must be enabled for the injected "javascript:" script and for the calls it
        // makes on the bridge object named "A".
        findViewById<WebView>(ViewIds.webView)?.settings!!.javaScriptEnabled = true
        findViewById<WebView>(ViewIds.webView)?.settings!!.domStorageEnabled = true
        findViewById<WebView>(ViewIds.webView)?.settings!!.databaseEnabled = true

        // The injected script calls the object registered as "A"; this callback receives the event
        // strings passed to accept.
        findViewById<WebView>(ViewIds.webView)?.addJavascriptInterface(VideoJsBridge(object : ValueCallback<String> {
            override fun accept(value: String) {
                // Player events reported by the injected script
                when (value) {
                    "video_paused" -> {
                        // A pause in landscape keeps isActive true, so turning the device back to
                        // portrait can still leave fullscreen through the rotation listener.
                        playbackState = "paused"
                        if (orientationMode == "portrait") {
                            isActive = false
                        }
                    }
                    "video_played" -> {
                        // Playing clears the ended flag and enables rotation handling.
                        isPlaybackEnded = false
                        playbackState = "playing"
                        isActive = true
                    }
                    "video_ended" -> {
                        // When the video ends, the screen goes back to sensor portrait and
                        // rotation handling stops.
                        playbackState = "paused"
                        requestedOrientation = sensorPortraitOrientation
                        isActive = false
                    }
                }
            }
        }), "A")
        // Runs after every page load in the WebView, including the page for each newly picked
        // lecture.
        findViewById<WebView>(ViewIds.webView)?.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Registers another bridge under the same name "A", whose JsEventSink callback
                // ignores every value. The script below also clamps its seek buttons: forward 10
                // seconds stops at the duration, back 10 seconds stops at 0, so at 4 seconds in,
                // back moves to 0.
                findViewById<WebView>(ViewIds.webView)?.addJavascriptInterface(VideoJsBridge(JsEventSink()), "A")
                // Replace the YouTube player's top bar and home button with 10 second seek buttons and report player events
                findViewById<WebView>(ViewIds.webView)?.loadUrl(
                    "javascript:(function() { var topBar=document.getElementsByClassName(\"ytp-chrome-top ytp-show-cards-title\");\n" +
                            "topBar[0].remove();\n" +
                            "var more=document.getElementsByClassName(\"ytp-pause-overlay ytp-scroll-min\");\n" +
                            "more[0].remove();\n" +
                            "var vid=document.getElementsByTagName(\"video\");\n" +
                            "var video=vid[0];\n" +
                            "var bt=document.getElementsByClassName(\"ytp-youtube-button ytp-button yt-uix-sessionlink\");bt[0].remove();var first=document.getElementsByClassName(\"ytp-time-display\");\n" +
                            "first=first[0];\n" +
                            "var back=document.createElement(\"button\");\n" +
                            "back.className=\"go-backward ytp-button yt-uix-sessionlink\";\n" +
                            "back.innerHTML='<svg xmlns=\"http://www.w3.org/2000/svg\" height=\"24px\" viewBox=\"0 0 24 24\" width=\"24px\" fill=\"#fff\"><path d=\"M0 0h24v24H0V0z\" fill=\"none\"></path><path d=\"M7.11 8.53L5.7 7.11C4.8 8.27 4.24 9.61 4.07 11h2.02c.14-.87.49-1.72 1.02-2.47zM6.09 13H4.07c.17 1.39.72 2.73 1.62 3.89l1.41-1.42c-.52-.75-.87-1.59-1.01-2.47zm1.01 5.32c1.16.9 2.51 1.44 3.9 1.61V17.9c-.87-.15-1.71-.49-2.46-1.03L7.1 18.32zM13 4.07V1L8.45 5.55 13 10V6.09c2.84.48 5 2.94 5 5.91s-2.16 5.43-5 5.91v2.02c3.95-.49 7-3.85 7-7.93s-3.05-7.44-7-7.93z\"></path></svg>';\n" +
                            "back.style.marginLeft= \"1%\";\n" +
                            "back.style.marginTop= \"1.5%\";first.parentNode.insertBefore(back, first.nextSibling);\n" +
                            "var next=document.createElement(\"button\");\n" +
                            "next.className=\"go-forward ytp-button yt-uix-sessionlink\";\n" +
                            "next.innerHTML='<svg xmlns=\"http://www.w3.org/2000/svg\" height=\"24px\" viewBox=\"0 0 24 24\" width=\"24px\" fill=\"#FFFFFF\"><path d=\"M0 0h24v24H0V0z\" fill=\"none\"/><path d=\"M15.55 5.55L11 1v3.07C7.06 4.56 4 7.92 4 12s3.05 7.44 7 7.93v-2.02c-2.84-.48-5-2.94-5-5.91s2.16-5.43 5-5.91V10l4.55-4.45zM19.93 11c-.17-1.39-.72-2.73-1.62-3.89l-1.42 1.42c.54.75.88 1.6 1.02 2.47h2.02zM13 17.9v2.02c1.39-.17 2.74-.71 3.9-1.61l-1.44-1.44c-.75.54-1.59.89-2.46 1.03zm3.89-2.42l1.42 1.41c.9-1.16 1.45-2.5 1.62-3.89h-2.02c-.14.87-.48 1.72-1.02 2.48z\"/></svg>';\n" +
                            "next.style.marginTop= \"1.5%\";back.parentNode.insertBefore(next, back.nextSibling);\n" +
                            "next.addEventListener(\"click\",function(){ if(video.currentTime+10 > video.duration) video.currentTime=video.duration; else video.currentTime=video.currentTime+10;});\n" +
                            "back.addEventListener(\"click\",function(){ if(video.currentTime-10 >= 0) video.currentTime=video.currentTime-10; else video.currentTime=0;});\n" +
                            "video.addEventListener(\"ended\", function(){ A.videoEnded() }); video.addEventListener(\"pause\", function(){ A.videoPaused() });video.addEventListener(\"play\", function(){ A.videoPlayed() });video.ontimeupdate=function(){A.onCurrentTimeChanged(parseInt(video.currentTime))};})()"
                )
                // UI completion: hide loader, show webView
                findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
                findViewById<WebView>(ViewIds.webView)?.visibility = View.VISIBLE
                // Each finished page creates a new two-minute timer and stores it in
                // countDownTimer.
                startCountdown()
            }
        }

        // The listener returns false, so every touch still reaches the WebView.
        findViewById<WebView>(ViewIds.webView)?.setOnTouchListener(WebTouchListener())
        // Read by the rotation listener below; only the branch for orientation 0 assigns it here.
        var portraitLocked = true
        // Rotation listener follows device rotation while fullscreen playback is allowed.
        val rotationListener = object : RotationListener(this) {

            // Rotation changes are ignored unless isActive is true.
            override fun onOrientationStateChanged(prevOrientation: Int, currOrientation: Int) {
                if (!isActive)
                    return
                when (currOrientation) {
                    // Device turned to portrait: exit fullscreen and stop rotation handling if the video is paused
                    0 -> {
                        portraitLocked = true
                        fullScreenChromeClient?.exitFullscreen()
                        if (playbackState == "paused") {
                            isActive = false
                        }
                    }
                    // Cases 1 and 3 request an orientation only while portraitLocked is false.
                    1 -> {
                        if (!portraitLocked) {
                            requestedOrientation = sensorLandscapeOrientation
                        }
                    }
                    3 -> {
                        if (!portraitLocked) {
                            requestedOrientation = reverseLandscapeOrientation
                        }
                    }
                }
            }
        }
        // The previous listener is disabled before being replaced, so repeated setup does not
        // leave earlier listeners enabled; the new one is enabled only if the device can detect
        // orientation.
        orientationListener?.disable()
        orientationListener = rotationListener
        if (rotationListener.canDetectOrientation()) {
            rotationListener.enable()
        }
    }

    // Toggles webView/progressBar visibility while a video is loading.
    private fun setLoading2(status: Boolean) {
        // INVISIBLE keeps the WebView's place in the layout while the loader shows, so the views
        // around it don't shift; true is passed while a new lecture loads, and showProfile passes
        // false.
        if (status) {
            findViewById<WebView>(ViewIds.webView)?.visibility = View.INVISIBLE
            findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.VISIBLE
        } else {
            findViewById<WebView>(ViewIds.webView)?.visibility = View.VISIBLE
            findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
        }
    }

    /**
     * Requests the live lectures of this class. The map may hold null values (for example, before
     * liveDetails is set) and is cast to Map<String, String> for the presenter.
     */
    private fun fetchLiveLectureList() {
        val hashMap = ArrayMap<String, String?>()
        hashMap["live_class_id"] = liveDetails?.liveClassId
        hashMap["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        liveClassVideoPresenter.loadLectures("get_only_live_lecture_list", hashMap as Map<String, String>)
    }

    /**
     * Returns the view's top-left corner in screen pixels; the comment sheet uses its y to measure
     * the space below the player.
     */
    private fun getLocationOnScreen(view: View): Point {
        // Helper to get absolute screen coordinates of a view
        val location = IntArray(2)
        view.getLocationOnScreen(location)
        return Point(location[0], location[1])
    }

    /**
     * Requests details for lectureId; showProfile takes the result and starts everything else.
     */
    private fun fetchLiveVideoDetails() {
        val hashMap = ArrayMap<String, String?>()
        hashMap["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        hashMap["lecture_id"] = lectureId
        liveClassVideoPresenter.loadLiveVideo("get_only_live_video_details", hashMap as Map<String, String>)
    }

    /**
     * Requests one page of up to 10 comments starting at the stored offset. For example, after one
     * load-more the offset is "10", so the request starts there. liveDetails!! throws if this runs
     * before showProfile.
     */
    private fun fetchComments() {
        val hashMap = ArrayMap<String, String?>()
        hashMap["offset"] = PrefsHelper.getInstance().getString(this, "comments_offset")
        hashMap["limit"] = "10"
        hashMap["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        hashMap["video_id"] = liveDetails!!.id
        liveClassVideoPresenter.loadComments("get_comments", hashMap as Map<String, String>)
    }

    /**
     * Orientation values passed to requestedOrientation by the fullscreen listener, the player
     * bridge and the rotation listener.
     */
    @SuppressLint("InlinedApi")
    private val sensorPortraitOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    @SuppressLint("InlinedApi")
    private val sensorLandscapeOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    @SuppressLint("InlinedApi")
    private val reverseLandscapeOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE

    /**
     * The view comments button, the comments label and the comment icon each open the same comment
     * sheet through their own handler.
     */
    private fun openCommentInput(view: View) {
        showCommentInputSheet()
    }

    private fun handleBackClick(view: View) {
        onBackPressed()
    }

    private fun openCommentInputFromReply(view: View) {
        showCommentInputSheet()
    }

    private fun openCommentInputFromButton(view: View) {
        showCommentInputSheet()
    }

    /**
     * Polling is not posted again here; it restarts only when onResume runs or showProfile calls
     * startCommentPolling.
     */
    private fun onCommentsRefreshed() {
        // Pull to refresh comments; removes an ongoing polling cycle, then reloads from offset 0
        if (pollingHandler != null) {
            pollingHandler?.removeCallbacks(refreshRunnable!!)
        }
        shouldReloadComments = true

        PrefsHelper.getInstance().putString(this@LiveClassVideoActivity, "comments_offset", "0")
        commentsAdapter.setEndReached(false)
        fetchComments()
    }

    /**
     * Unlike onCommentsRefreshed, this leaves the polling cycle running.
     */
    private fun onCommentsRefresh() {
        // Pull to refresh inside the comments sheet; reloads from offset 0
        shouldReloadComments = true
        PrefsHelper.getInstance().putString(this@LiveClassVideoActivity, "comments_offset", "0")
        commentsAdapter.setEndReached(false)
        fetchComments()
    }

    /**
     * Posted to the WebView so the script runs on its thread after pending work. It pauses the
     * first video element on the page; the result callback is null.
     */
    private fun pauseVideo() {
        findViewById<WebView>(ViewIds.webView)?.post {
            findViewById<WebView>(ViewIds.webView)?.evaluateJavascript(
                """javascript: var vid=document.getElementsByTagName("video")[0].pause();""",
                null
            )
        }
    }

    /**
     * isReply adds "edit" = "1", and comment_id is sent only when commentId is not empty. With
     * both empty the request is a new top-level comment.
     */
    private fun postComment(message: String, commentId: String, isReply: Boolean = false) {
        val hashMap = ArrayMap<String, String?>()
        hashMap["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        hashMap["video_id"] = liveDetails?.id
        hashMap["comment"] = message
        if (isReply) hashMap["edit"] = "1"
        if (commentId.isNotEmpty()) hashMap["comment_id"] = commentId
        hashMap["owner"] = "Student"
        liveClassVideoPresenter.toggleStatus("post_comment", hashMap as Map<String, String>)
    }

    /**
     * The window is inclusive at both ends and one hour long. If the lecture starts at 10:00, a
     * report at 10:00 or 10:45 says LIVE, while 9:55 or 11:05 says PREVIOUS. An unparseable
     * lectureDateTime throws at the parse or its !!.
     */
    private fun trackLiveStatus() {
        // Report class status: LIVE within one hour of the lecture start, otherwise PREVIOUS
        val liveDateTime = dateFormat.parse(liveDetails?.lectureDateTime!!)!!
        val date: Date = Date()
        val addHours = AppController.getInstance().addHours(liveDateTime, 1)
        var status = "PREVIOUS"
        if (date.getTime() >= liveDateTime.getTime() && date.getTime() <= addHours.getTime()) {
            status = "LIVE"
        }
        val hashMap = ArrayMap<String, String?>()
        hashMap["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        hashMap["live_class_id"] = liveDetails?.liveClassId
        hashMap["lecture_id"] = liveDetails?.id
        hashMap["status"] = status
        hashMap["class_id"] = liveDetails?.classId
        liveClassVideoPresenter.sendMessage("set_live_lecture_tracker", hashMap as Map<String, String>)
    }

    /**
     * Creates a new handler and runnable on every call, with the first run 10 seconds later; each
     * run re-posts itself for another 10 seconds until removeCallbacks stops it.
     */
    private fun startCommentPolling() {

        pollingHandler = Handler(Looper.getMainLooper())
        refreshRunnable = object : Runnable {
            override fun run() {
                // Every 10s: fetch comments after the ones already loaded
                shouldReloadComments = false
                // The offset becomes the number of comments already held. With 23 loaded it is
                // "23", and showHistory appends what comes back because shouldReloadComments is
                // false.
                if (comments == null || comments!!.isEmpty()) PrefsHelper.getInstance().putString(this@LiveClassVideoActivity, "comments_offset", "0")
                else PrefsHelper.getInstance().putString(this@LiveClassVideoActivity, "comments_offset", comments!!.size.toString())
                fetchComments()
                pollingHandler?.postDelayed(
                    this,
                    10000
                )
            }
        }
        pollingHandler?.postDelayed(
            refreshRunnable!!,
            10000
        )
    }

    /**
     * A new dialog is built on every back press. FEATURE_NO_TITLE is requested before
     * setContentView, as requestFeature must come before content is added.
     */
    private fun showLeaveDialog() {
        // Pause the player before asking to leave the live class
        pauseVideo()
        leaveDialog = Dialog(this@LiveClassVideoActivity, R.style.DialogStyle)
        leaveDialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        leaveDialog?.window!!.setGravity(Gravity.BOTTOM)
        leaveDialog?.setCanceledOnTouchOutside(true)
        leaveDialog?.setContentView(R.layout.leave_course_dialog)

        leaveDialog?.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val exitButton = leaveDialog?.findViewById<Button>(R.id.exit)
        val cancelBut = leaveDialog?.findViewById<TextView>(R.id.cancel)
        val title = leaveDialog?.findViewById<TextView>(R.id.title)
        val subTitle = leaveDialog?.findViewById<TextView>(R.id.sub_title)
        exitButton?.text = "Exit Class"
        subTitle?.text = "The recorded class will be available after live session."
        title?.text = "Leave Ongoing Live Class"

        exitButton?.setOnClickListener { view -> onLeaveConfirmed(view) }
        cancelBut?.setOnClickListener { view -> onLeaveCancelled(view) }
        leaveDialog?.show()

    }

    /**
     * The timer is cancelled so the status report does not fire after leaving. When this activity
     * is the task root, the home screen is started so that finishing does not close the app.
     */
    private fun onLeaveConfirmed(view: View) {
        countDownTimer?.cancel()
        leaveDialog?.dismiss()
        finish()
        if (isTaskRoot) startActivity(Intent(this@LiveClassVideoActivity, HomeActivity::class.java))
    }

    private fun onLeaveCancelled(view: View) {
        leaveDialog?.dismiss()
    }

    /**
     * Runs 120000 ms with 1000 ms ticks that do nothing, so the tracker is sent once, two minutes
     * after the video page finished loading.
     */
    private fun startCountdown() {
        // After two minutes, reports the live lecture status.
        countDownTimer = object : CountDownTimer(120000, 1000) {
            override fun onTick(millisUntilFinished: Long) {

            }

            override fun onFinish() {
                trackLiveStatus()
            }
        }
        countDownTimer!!.start()
    }

    /**
     * Unlike buildCommentJson, this puts no "replies" array and links to the parent through
     * parent_comment_id.
     */
    private fun buildReplyJson(
        replyText: String,
        commentId: String
    ): JSONObject {
        // Constructs a local reply JSON shown before the server responds.
        return JSONObject().apply {
            put("id", "0")
            put("video_id", liveDetails?.id)
            put("owner_id", PrefsHelper.getInstance().getString(this@LiveClassVideoActivity, "id"))
            put("comment", replyText)
            put("parent_comment_id", commentId)
            put("owner", "Student")
            put("name", PrefsHelper.getInstance().getString(this@LiveClassVideoActivity, "name"))
            put("image", "")
        }
    }

    /**
     * parent_comment_id "0" and an empty replies array make this look like a top-level comment
     * with no replies; its id is "0" until the list reloads.
     */
    private fun buildCommentJson(commentText: String): JSONObject {
        // Constructs a local comment JSON shown before the server responds
        return JSONObject().apply {
            put("id", "0")
            put("video_id", liveDetails?.id)
            put("owner_id", PrefsHelper.getInstance().getString(this@LiveClassVideoActivity, "id"))
            put("comment", commentText)
            put("parent_comment_id", "0")
            put("owner", "Student")
            put("name", PrefsHelper.getInstance().getString(this@LiveClassVideoActivity, "name"))
            put("image", "")
            put("replies", JSONArray())
        }
    }

    /**
     * Sends the delete request; the user confirms it first in showDeleteCommentDialog.
     */
    private fun deleteComment(commentId: String) {
        val hashMap = ArrayMap<String, String>()
        hashMap["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        hashMap["comment_id"] = commentId
        liveClassVideoPresenter.updateStatus("delete_comment", hashMap)
    }

    /**
     * Resetting the offset to 0 with shouldReloadComments true makes showHistory replace the list,
     * so the deleted comment disappears.
     */
    override fun setRefreshing(status: Boolean) {
        // After delete: toast (if requested), reset pagination, and refresh the list
        if (status) Toast.makeText(this@LiveClassVideoActivity, "Removed", Toast.LENGTH_SHORT).show()
        shouldReloadComments = true

        PrefsHelper.getInstance().putString(this@LiveClassVideoActivity, "comments_offset", "0")
        commentsAdapter.setEndReached(false)
        fetchComments()

    }

    /**
     * Same reset as setRefreshing, so the list reloads from the start and the server's copy
     * replaces the locally added comment.
     */
    override fun setLoading(status: Boolean) {
        // After posting a comment: toast, reset pagination, and refresh
        if (status) Toast.makeText(this@LiveClassVideoActivity, "comment posted", Toast.LENGTH_SHORT).show()
        shouldReloadComments = true

        PrefsHelper.getInstance().putString(this@LiveClassVideoActivity, "comments_offset", "0")
        commentsAdapter.setEndReached(false)
        fetchComments()
    }

    /**
     * Stops polling while the screen is not visible, clears isActive so rotations are ignored, and
     * pauses the player.
     */
    override fun onPause() {
        super.onPause()
        if (pollingHandler != null) {
            pollingHandler?.removeCallbacks(refreshRunnable!!)
        }
        isActive = false
        pauseVideo()
    }

    /**
     * Removing before posting leaves exactly one pending run. Before the first showProfile the
     * handler is null, and nothing is scheduled.
     */
    override fun onResume() {
        super.onResume()
        if (pollingHandler != null) {
            pollingHandler?.removeCallbacks(refreshRunnable!!)
            pollingHandler?.postDelayed(refreshRunnable!!, 10000)
        }
    }

    /**
     * Disables the rotation listener so it stops receiving orientation events after the activity
     * is gone.
     */
    override fun onDestroy() {
        orientationListener?.disable()
        super.onDestroy()
    }

    /**
     * The message is ignored; the same generic toast is shown for every error.
     */
    override fun showError(message: String) {
        Toast.makeText(this@LiveClassVideoActivity, "Try after some time", Toast.LENGTH_SHORT).show()
    }

    override fun showMessage(message: String) {
    }

    /**
     * Builds a fresh confirmation sheet for this commentId. BottomSheetShowListener expands it
     * fully when shown, and Delete sends the delete request before closing it.
     */
    fun showDeleteCommentDialog(commentId: String) {
        commentDialog = BottomSheetDialog(this@LiveClassVideoActivity)
        commentDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        commentDialog.window!!.setGravity(Gravity.BOTTOM)
        commentDialog.setCanceledOnTouchOutside(true)
        commentBinding = LeaveCourseDialogBinding.inflate(LayoutInflater.from(this))
        commentDialog.setContentView(commentBinding.root)

        commentDialog.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        commentDialog.setOnShowListener(BottomSheetShowListener())
        commentBinding.title.text = "Delete Comment"
        commentBinding.subtitle.text = "Do you want to remove this comment?"
        commentBinding.exitButton.text = "Delete"
        commentBinding.cancelButton.setOnClickListener { view -> dismissDeleteDialog(view) }
        commentBinding.exitButton.setOnClickListener { view -> deleteCommentDialog(commentId, view) }
        commentDialog.show()


    }

    /**
     * Sends the delete, then closes the sheet; the list reloads through setRefreshing.
     */
    private fun deleteCommentDialog(commentId: String, view: View) {
        deleteComment(commentId)
        commentDialog.dismiss()
    }

    private fun dismissDeleteDialog(view: View) {
        commentDialog.dismiss()
    }

    /**
     * Builds a new sheet and binding each time, then repoints the shared fields (commentInput,
     * replyContainer, replyBar and others) at the new views.
     */
    @SuppressLint("NotifyDataSetChanged", "ClickableViewAccessibility")
    private fun showCommentInputSheet() {
        // Undimmed bottom sheet for writing comments/replies, sized to the space below the webView.
        bottomSheetDialog = BottomSheetDialog(this@LiveClassVideoActivity)
        bottomSheetDialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        bottomSheetDialog?.window!!.setGravity(Gravity.BOTTOM)
        // The sheet does not close on outside touches, only through the clear button, and with no
        // dimming the video stays fully visible above it.
        bottomSheetDialog?.setCanceledOnTouchOutside(false)
        bottomSheetDialog?.window?.setDimAmount(0.0f)
        bottomSheetBinding = CommentsDialogBinding.inflate(LayoutInflater.from(this))
        bottomSheetDialog?.setContentView(bottomSheetBinding!!.root)

        val webViewTop = findViewById<WebView>(ViewIds.webView)?.let { getLocationOnScreen(it) }!!.y
        val webViewHeight = findViewById<WebView>(ViewIds.webView)?.height!!

        bottomSheetDialog?.window!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Size is worked out only after the sheet is shown, when its container and the WebView
        // position can be read.
        bottomSheetDialog?.setOnShowListener { dialog ->
            val d = dialog as BottomSheetDialog
            val bottomSheet = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)
            val parent = bottomSheet!!.parent as CoordinatorLayout
            val behavior = BottomSheetBehavior.from(bottomSheet)

            bottomSheet.setBackgroundResource(R.color.transparent)

            // Calculate sheet height to avoid covering video
            val params = bottomSheet.layoutParams
            val roundYWebView = findViewById<WebView>(ViewIds.webView)?.let { getLocationOnScreen(it) }

            // Height is the space below the WebView's top minus 1.1 times the player height. For
            // example, a screen of 2000 px, player top at 100 and player height 600 gives 1900 −
            // 660 = 1240 px.
            val availableHeight = (screenHeight - roundYWebView!!.y)
            val playerHeight = findViewById<WebView>(ViewIds.webView)?.height

            params.height = availableHeight - (playerHeight!! * 1.1).toInt()
            bottomSheet.layoutParams = params

            // Open expanded at the computed height
            behavior.setPeekHeight(params.height)
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED)

            // Disable dragging so the comments list can scroll without moving the sheet
            behavior.setDraggable(false)
            // Kept so that touches on the top area or on the list can switch dragging on and off.
            bottomSheetBehavior = behavior

            // Asks the coordinator's parent to lay out again so the new height takes effect.
            parent.parent.requestLayout()
        }

        bottomSheetBinding?.dialogCommentsRecycler?.layoutManager = LinearLayoutManager(this@LiveClassVideoActivity)
        bottomSheetBinding?.dialogCommentsRecycler?.adapter = commentsAdapter
        bottomSheetBinding?.commentSwipe?.setOnRefreshListener {
            onCommentsRefresh()
        }

        // Touching the top area allows dragging the sheet again
        bottomSheetBinding?.topLayout?.setOnTouchListener { v, event ->
            bottomSheetBehavior?.setDraggable(true)
            false
        }

        swipeRefresh = bottomSheetBinding?.commentSwipe
        val commentText = bottomSheetBinding?.commentText
        commentInput = commentText
        replyContainer = bottomSheetBinding?.replyCard
        commentsRecycler = bottomSheetBinding?.dialogCommentsRecycler
        replyBar = bottomSheetBinding?.replyTo
        replyName = bottomSheetBinding?.title
        replyClose = bottomSheetBinding?.handle
        replyImage = bottomSheetBinding?.replyImage
        // Only afterTextChanged acts: above 200 characters the length error shows. For example,
        // 201 characters show it and 200 hide it.
        commentText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {

            }

            override fun afterTextChanged(p0: Editable?) {
                if (commentInput?.text?.toString()?.length!! > 200) {
                    bottomSheetBinding?.lengthError?.visibility = View.VISIBLE
                } else {
                    bottomSheetBinding?.lengthError?.visibility = View.GONE
                }
            }

        })

        // Touching the list turns dragging off again, so scrolling moves the list rather than the
        // sheet.
        commentsRecycler?.setOnTouchListener { v, event ->
            bottomSheetBehavior?.setDraggable(false)
            false
        }

        // Closing the reply bar returns the input to top-level mode.
        replyClose?.setOnClickListener { view -> clearReplyTarget(view) }

        bottomSheetBinding?.postComment?.setOnClickListener { view -> submitComment(view) }

        bottomSheetBinding?.clear?.setOnClickListener { view1 -> dismissBottomSheet(view1) }

        bottomSheetDialog?.show()
    }

    private fun dismissBottomSheet(view: View) {
        bottomSheetDialog?.dismiss()
    }

    // Reset reply/edit state so the input returns to "new comment" mode
    private fun clearReplyTarget(view: View) {
        selectedCommentPosition = -1
        editingCommentId = ""
        replyBar?.visibility = View.GONE
        replyContainer?.visibility = View.GONE
    }

    // Validates and submits either a new comment, an edit, or a reply.
    // Updates the local list immediately before the server responds.
    private fun submitComment(view: View) {
        if (commentInput?.text.toString().length > 0) {
            if (commentInput?.text?.toString()?.length!! > 200) {
                bottomSheetBinding?.lengthError?.visibility = View.VISIBLE
                return
            }
            bottomSheetBinding?.lengthError?.visibility = View.GONE
            AppController.getInstance().toggleKeyboard(this, true)

            // A hidden reply card means top-level mode. Without replyTarget a new comment is
            // posted; with it, the target's id is posted with the edit flag.
            if (replyContainer?.visibility == View.GONE) {
                if (replyTarget == null) {
                    postComment(commentInput?.text.toString(), "")
                } else {
                    postComment(commentInput?.text.toString(), replyTarget?.getString("id")!!, true)
                }
                // The local copy lets the list update right away, before the reload that follows a
                // successful post.
                val commentBody = buildCommentJson(commentInput?.text!!.toString())

                // A null or empty list becomes an empty list, so toMutableList below always has a
                // list to copy.
                if (comments == null || comments?.isEmpty() == true) {
                    comments = ArrayList<JSONObject>().toList()
                }
                val currentList = comments!!.toMutableList()
                if (replyTarget == null) {
                    // A new comment goes to the end of the list.
                    currentList.add(currentList.size, commentBody)
                    commentsAdapter.setComments(currentList)
                    commentsAdapter.notifyDataSetChanged()
                } else {
                    // For an edit, the text of the comment at the target's "position" is replaced
                    // in place and only that row is redrawn.
                    val pos = replyTarget?.getInt("position")!!
                    currentList[pos].put("comment", commentInput?.text!!.toString())
                    commentsAdapter.setComments(currentList)
                    commentsAdapter.notifyItemChanged(pos)
                }
                replyTarget = null
                commentsRecycler?.smoothScrollToPosition(0)
            } else {
                // Reply mode posts with editingCommentId, with the edit flag only when replyTarget
                // is set. comments!! and selectedCommentPosition must come from an earlier click,
                // swipe or reply selection.
                postComment(commentInput?.text.toString(), editingCommentId, replyTarget != null)
                val comment = comments!![selectedCommentPosition]
                val newReply =
                    buildReplyJson(commentInput?.text!!.toString(), comment.getString("id"))
                // The comment's own replies array is used when present, so the changes below are
                // made on that object.
                var commentArray = JSONArray()
                if (comment.has("replies")) {
                    commentArray = comment.getJSONArray("replies")
                }

                if (replyTarget == null) {
                    // A new reply is stored at index 0 of the replies array.
                    commentArray.put(0, newReply)
                } else {
                    // For an edit, the reply at reply_position is removed and the new reply is put
                    // at the same index. For example, with reply_position 2 the third reply is
                    // replaced.
                    val replyPosition = replyTarget?.getInt("reply_position")!!
                    commentArray.remove(replyPosition)
                    commentArray.put(replyPosition, newReply)
                }

                // Writes the array back onto the comment, which also covers a comment that had no
                // "replies" key before.
                comments!![selectedCommentPosition].put(
                    "replies",
                    commentArray
                )
                commentsAdapter.setComments(comments)
                commentsAdapter.notifyDataSetChanged()
                replyTarget = null

                // Scrolls to the comment that received the reply.
                commentsRecycler?.smoothScrollToPosition(selectedCommentPosition)
            }

            AppController.getInstance().toggleKeyboard(this, true)

            // Clears the input and every reply/edit field so the next submit starts as a new
            // top-level comment.
            commentInput?.setText("")
            selectedCommentPosition = -1
            editingCommentId = ""
            replyBar?.visibility = View.GONE
            replyContainer?.visibility = View.GONE
        }
    }

    /**
     * Runs once, from showProfile when commentsFragment is still null; later details only update
     * the session info fragment.
     */
    private fun setupSectionPager() {
        lectureFragment = LectureListFragment.create()
        commentsFragment = SessionInfoFragment.create()
        val adapter = LecturePagerAdapter(supportFragmentManager, lifecycle)
        val lectureListFragment = lectureFragment!!
        lectureListFragment.selectedIndex = lecturePosition
        lectureListFragment.lectureList = liveLectureList
        adapter.lectureListFragment = lectureListFragment

        val sessionInfoFragment = commentsFragment!!
        // lectureDateTime is split on a space: part 0 becomes the title and part 1 the start time.
        // A value without a space throws on index 1.
        val dateTimeParts = liveDetails?.lectureDateTime!!.split(" ")
        sessionInfoFragment.startTime = dateTimeParts[1]
        sessionInfoFragment.title = dateTimeParts[0]
        sessionInfoFragment.subtitle = topicName
        sessionInfoFragment.location = subjectName

        adapter.sessionInfoFragment = sessionInfoFragment
        sectionAdapter = adapter

        // Picking a lecture shows the loader, resets the comment offset, stops polling and fetches
        // that lecture's details. The later showProfile reloads the page and starts polling again.
        lectureFragment?.listener = (object : ValueCallback<LiveClassLecture> {
            override fun accept(lecture: LiveClassLecture) {
                currentLecture = lecture
                lectureId = lecture.lectureId
                findViewById<TextView>(ViewIds.bottomTitle)?.text = liveDetails?.title
                setLoading2(true)
                PrefsHelper.getInstance().putString(this@LiveClassVideoActivity, "comments_offset", "0")
                shouldReloadComments = true
                if (pollingHandler != null) {
                    pollingHandler?.removeCallbacks(refreshRunnable!!)
                }
                fetchLiveVideoDetails()
            }
        })
        findViewById<ViewPager2>(ViewIds.pager)?.adapter = sectionAdapter
        findViewById<ViewPager2>(ViewIds.pager)?.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            // Keeps the tab highlight in step with swipes: page 0 is session info, and any other
            // page is lectures.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (position == 0) {
                    selectTab("session_info")
                } else {
                    selectTab("lectures")
                }
            }
        })
        findViewById<TextView>(ViewIds.sessionInfoTab)?.setOnClickListener { view -> onSessionTabClick(view) }
        findViewById<TextView>(ViewIds.lecturesTab)?.setOnClickListener { view -> onLecturesTabClick(view) }
    }

    // Highlights the tab of the given section and resets the other one
    private fun selectTab(section: String) {
        if (section == "session_info") {
            findViewById<TextView>(ViewIds.sessionInfoTab)?.setBackgroundResource(R.drawable.selected_section_back)
            findViewById<TextView>(ViewIds.sessionInfoTab)?.setTextColor(Color.parseColor("#198afe"))
            findViewById<TextView>(ViewIds.lecturesTab)?.setBackgroundResource(R.color.transparent)
            findViewById<TextView>(ViewIds.lecturesTab)?.setTextColor(Color.WHITE)
        } else {
            findViewById<TextView>(ViewIds.lecturesTab)?.setBackgroundResource(R.drawable.selected_section_back)
            findViewById<TextView>(ViewIds.lecturesTab)?.setTextColor(Color.parseColor("#198afe"))
            findViewById<TextView>(ViewIds.sessionInfoTab)?.setBackgroundResource(R.color.transparent)
            findViewById<TextView>(ViewIds.sessionInfoTab)?.setTextColor(Color.WHITE)
        }
    }

    /**
     * Highlights the tab first, then moves the pager; the page change callback highlights the same
     * tab again.
     */
    private fun onSessionTabClick(view: View) {
        selectTab("session_info")
        findViewById<ViewPager2>(ViewIds.pager)?.setCurrentItem(0)
    }

    private fun onLecturesTabClick(view: View) {
        selectTab("lectures")
        findViewById<ViewPager2>(ViewIds.pager)?.setCurrentItem(1)
    }

    /**
     * Null items are dropped, and both refresh spinners stop. With 10 comments loaded, an appended
     * page of 3 gives 13; an empty appended page marks the adapter's end as reached, so it stops
     * asking for more.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun showHistory(history: List<JSONObject?>?) {
        val commentList = history.orEmpty().filterNotNull()
        findViewById<SwipeRefreshLayout>(ViewIds.swipeInner)?.setRefreshing(false)
        swipeRefresh?.setRefreshing(false)

        if (shouldReloadComments) {
            comments = commentList
            commentsAdapter.setComments(comments)
            commentsAdapter.notifyDataSetChanged()
            // Only a full reload decides between the "no comments" text and the view comments
            // button.
            if (commentList.isEmpty()) {
                findViewById<TextView>(ViewIds.noComments)?.visibility = View.VISIBLE
                findViewById<Button>(ViewIds.viewCommentsButton)?.visibility = View.GONE
            } else {
                findViewById<Button>(ViewIds.viewCommentsButton)?.visibility = View.VISIBLE
                findViewById<TextView>(ViewIds.noComments)?.visibility = View.GONE
            }
        } else {
            findViewById<TextView>(ViewIds.noComments)?.visibility = View.GONE
            val currentList =
                if (comments == null) ArrayList()
                else comments!!.toMutableList()
            currentList.addAll(commentList)
            comments = currentList
            if (commentList.isEmpty()) commentsAdapter.setEndReached(true)
            commentsAdapter.setComments(comments)
            commentsAdapter.notifyDataSetChanged()
        }

    }

    /**
     * Runs for the first lecture and again for each lecture picked in the list, and each run
     * restarts the player setup, comment fetch and polling.
     */
    override fun showProfile(liveDetails: LiveVideo) {
        this.liveDetails = liveDetails

        findViewById<TextView>(ViewIds.bottomTitle)?.text = liveDetails.title
        setLoading2(false)
        // The lecture's video page; its onPageFinished adds the player controls and starts the tracker.
        findViewById<WebView>(ViewIds.webView)?.loadUrl(liveDetails.videoLink)

        val dateTimeParts = this.liveDetails?.lectureDateTime!!.split(" ")
        // An empty list makes isNullOrEmpty below true, so the lecture list is requested whenever
        // none has been loaded.
        if (liveLectureList == null) liveLectureList = ArrayList()

        // With the pager already built, only the session info date and time are refreshed.
        if (commentsFragment != null) {
            commentsFragment?.startTime = dateTimeParts[1]
            commentsFragment?.title = dateTimeParts[0]
            commentsFragment?.refreshViews()
        } else {
            setupSectionPager()
        }
        if (liveLectureList.isNullOrEmpty()) {
            fetchLiveLectureList()
        }
        setupWebView()
        fetchComments()
        startCommentPolling()
    }

    /**
     * The title and thumbnail are set only when the pager exists. lecturePosition must be a valid
     * index into the new list, or the lookup throws.
     */
    override fun showUsers(liveLectureList: List<LiveClassLecture>) {
        this.liveLectureList = liveLectureList
        if (lectureFragment != null) {
            findViewById<TextView>(ViewIds.lectureTitle)?.text = liveLectureList[lecturePosition].lectureTitle
            Glide.with(this)
                .load(liveLectureList[lecturePosition].liveThumbnailFileName)
                .apply(GlideRequestOptions.imageOptions())
                .into(findViewById<ImageView>(ViewIds.imageView))
            lectureFragment?.updateLectureList(liveLectureList)
        }

    }

    /**
     * Intent rules: "lecture_position" is optional. Without "topic_name", only "lecture_id" is
     * read, and topic and subject come from PrefsHelper. With "topic_name", "subject_name" and
     * "lecture_id" are required, and a missing one throws into the catch, which toasts and
     * returns.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_class_video)
        findViewById<ImageView>(ViewIds.back)?.setOnClickListener { view -> handleBackClick(view) }
        try {
            if (intent.hasExtra("lecture_position")) {
                lecturePosition = intent.getIntExtra("lecture_position", 0)
            }
            if (!intent.hasExtra("topic_name") && intent.hasExtra("lecture_id")) {
                lectureId = intent.getStringExtra("lecture_id")!!
            }
            if (intent.hasExtra("topic_name")) {
                topicName = intent.getStringExtra("topic_name")!!
                subjectName = intent.getStringExtra("subject_name")!!
                lectureId = intent.getStringExtra("lecture_id")!!
            } else {
                topicName = PrefsHelper.getInstance().getString(this, "topicname")
                subjectName = PrefsHelper.getInstance().getString(this, "subjectname")
            }

        } catch (e: Exception) {
            Toast.makeText(this@LiveClassVideoActivity, "check intent params", Toast.LENGTH_SHORT).show()
            return
        }
        // The presenter gets the stored token and user id and this activity as its view.
        liveClassVideoPresenter = VideoPresenter(
            ApiHolder.create(
                PrefsHelper.getInstance().getString(this, "api_tokenn"),
                PrefsHelper.getInstance().getString(this, "id")
            ),
            this
        )

        findViewById<TextView>(ViewIds.subjectTitle)?.text = subjectName
        findViewById<TextView>(ViewIds.topicTitle)?.text = topicName
        // Every visit starts paging comments at offset 0.
        PrefsHelper.getInstance().putString(this, "comments_offset", "0")

        fetchLiveVideoDetails()
        val displayMetrics = DisplayMetrics()
        // From API 30 the real display metrics are read, which include the system bars; older
        // versions read the default display's metrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.display?.getRealMetrics(displayMetrics)
        } else {
            windowManager.defaultDisplay.getMetrics(displayMetrics)
        }
        screenHeight = displayMetrics.heightPixels

        findViewById<Button>(ViewIds.viewCommentsButton)?.setOnClickListener { view -> openCommentInput(view) }
        findViewById<TextView>(ViewIds.commentsLabel)?.setOnClickListener {
            view -> openCommentInputFromReply(
            view
        )
        }
        findViewById<ImageView>(ViewIds.commentIcon)?.setOnClickListener {
            view -> openCommentInputFromButton(
            view
        )
        }

        findViewById<RecyclerView>(ViewIds.commentsList)?.layoutManager = LinearLayoutManager(this@LiveClassVideoActivity)
        // Starts empty, and showHistory fills it once the first page arrives.
        commentsAdapter = CommentAdapter(this, ArrayList())

        commentsAdapter.setOwnerId(PrefsHelper.getInstance().getString(this, "id"))

        findViewById<RecyclerView>(ViewIds.commentsList)?.adapter = commentsAdapter
        // Deleting asks for confirmation first through the delete sheet.
        commentsAdapter.setDeleteListener(object : ValueCallback<String> {
            override fun accept(value: String) {
                showDeleteCommentDialog(value)
            }
        })
        // Opens the sheet if none is showing and fills the input with the selected text for
        // editing. Only values carrying "reply_position" switch to reply mode and point
        // editingCommentId at that reply; other values keep the mode the sheet was in.
        commentsAdapter.setReplyListener(object : ValueCallback<JSONObject> {
            override fun accept(value: JSONObject) {

                if (bottomSheetDialog != null) {
                    if (bottomSheetDialog?.isShowing!! == false) {
                        showCommentInputSheet()
                    }
                } else {
                    showCommentInputSheet()
                }

                replyTarget = value
                commentInput?.requestFocus()
                AppController.getInstance().toggleKeyboard(this@LiveClassVideoActivity, false)
                commentInput?.setText(value.getString("comment"))
                if (value.has("reply_position")) {
                    selectedCommentPosition = value.getInt("position")
                    val roundYPos = value.getInt("reply_position")
                    replyBar?.visibility = View.VISIBLE
                    replyContainer?.visibility = View.VISIBLE
                    // Reads the reply from the parent comment's replies array at reply_position to
                    // show its name and image.
                    val reply = comments!![selectedCommentPosition].getJSONArray("replies").getJSONObject(roundYPos)
                    editingCommentId = reply.getString("id")

                    val image = reply.getString("image")
                    val name = reply.getString("name")
                    replyName?.text = name

                    if (image.length > 0) {
                        replyImage?.visibility = View.VISIBLE
                        Glide.with(this@LiveClassVideoActivity)
                            .load(image)
                            .apply(GlideRequestOptions.imageOptions())
                            .into(replyImage!!)
                    } else replyImage?.visibility = View.GONE
                }
            }
        })
        commentsAdapter.setEndReached(false)
        shouldReloadComments = true
        // Swiping a comment opens the input sheet to reply to it
        val swipeCallback = SwipeReplyCallback(this, object : SwipeReplyListener {
            override fun onSwiped(position: Int) {

                if (bottomSheetDialog != null) {
                    if (bottomSheetDialog?.isShowing!! == false) {
                        showCommentInputSheet()
                    }
                } else {
                    showCommentInputSheet()
                }

                selectedCommentPosition = position
                replyBar?.visibility = View.VISIBLE
                replyContainer?.visibility = View.VISIBLE
                editingCommentId = comments!![position].getString("id")

                val image = comments!![position].getString("image")
                val name = comments!![position].getString("name")
                replyName?.text = name

                if (image.length > 0) {
                    replyImage?.visibility = View.VISIBLE
                    Glide.with(this@LiveClassVideoActivity)
                        .load(image)
                        .apply(GlideRequestOptions.imageOptions())
                        .into(replyImage!!)
                } else replyImage?.visibility = View.GONE
            }
        })
        ItemTouchHelper(swipeCallback).attachToRecyclerView(findViewById<RecyclerView>(ViewIds.commentsList))
        // Each load-more request moves the offset forward by one page: "10" becomes "20".
        // shouldReloadComments false makes showHistory append the result. A stored offset that is
        // not a number makes toInt throw.
        commentsAdapter.setLoadMoreListener(object : ResultCallback<String> {
            override fun onSuccess(message: String) {
                shouldReloadComments = false
                PrefsHelper.getInstance().putString(
                    this@LiveClassVideoActivity,
                    "comments_offset",
                    (PrefsHelper.getInstance()
                        .getString(this@LiveClassVideoActivity, "comments_offset").toInt() + 10).toString()
                )
                fetchComments()
            }

            // Errors from loading more are ignored.
            override fun onError(error: String) {}
        })
        // A tap on a comment does the same as a swipe: it opens the sheet in reply mode for that
        // row.
        commentsAdapter.setClickListener(object : ValueCallback<Int> {
            override fun accept(value: Int) {

                if (bottomSheetDialog != null) {
                    if (bottomSheetDialog?.isShowing!! == false) {
                        showCommentInputSheet()
                    }
                } else {
                    showCommentInputSheet()
                }

                selectedCommentPosition = value
                replyBar?.visibility = View.VISIBLE
                replyContainer?.visibility = View.VISIBLE
                editingCommentId = comments!![value].getString("id")

                val image = comments!![value].getString("image")
                val name = comments!![value].getString("name")
                replyName?.text = name

                if (image.length > 0) {
                    replyImage?.visibility = View.VISIBLE
                    Glide.with(this@LiveClassVideoActivity)
                        .load(image)
                        .apply(GlideRequestOptions.imageOptions())
                        .into(replyImage!!)
                } else replyImage?.visibility = View.GONE
            }
        })
        // Pulling the inline list reloads from offset 0 and also removes the pending poll.
        findViewById<SwipeRefreshLayout>(ViewIds.swipeInner)?.setOnRefreshListener { onCommentsRefreshed() }
    }

}
