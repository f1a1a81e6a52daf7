/*
 * Shows the user's live classes in three horizontal lists (ongoing, upcoming and previous) above a
 * three-column grid of subjects read from the stream saved in prefs. onViewCreated puts the screen
 * into a loading state, builds a RestApi from the stored token and user id, creates the
 * SessionPresenter with this fragment as its LiveClassView, then calls loadStreams and
 * setupListeners. The overrides showGroupedLists and showListError take the results or a failure:
 * the first stores the three lists in lateinit fields and only then calls bindRecyclerViews, which
 * reads them. Tapping a class writes its details to prefs before opening the lecture screen, and
 * tapping a title sends a subscribe request through the same presenter.
 */
package app.topicselection

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ids.ViewIds
import adapters.SubjectAdapter
import app.api2.RestApi
import app.liveclass.LiveClassAdapter
import app.model.LiveClass
import app.model.StreamType
import app.model.TaggedSubject
import app.presenter6.SessionPresenter
import app.view.LiveClassView
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.filterliveclass.FilterLiveCLassActivity
import com.welvodor.home.HomeActivity
import com.welvodor.liveclasslecture.LiveClassLectureActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

/**
 * Implements LiveClassView so that the presenter built in onViewCreated can pass lists, messages
 * and errors back through the overrides below.
 */
class LiveClassFragment : Fragment(), LiveClassView {


    /**
     * Assigned in onViewCreated. loadLiveClasses and subscribeToClass both call it, so reaching
     * either before that assignment throws UninitializedPropertyAccessException.
     */
    lateinit var liveClassFragmentPresenter: SessionPresenter
    /**
     * All three lists are assigned only in showGroupedLists. bindRecyclerViews reads every one of
     * them, so it must not run before that method has stored them.
     */
    private lateinit var ongoingClasses: List<LiveClass>
    private lateinit var upcomingClasses: List<LiveClass>
    private lateinit var previousClasses: List<LiveClass>

    /**
     * Rebuilt on every bindRecyclerViews call. Each refresh therefore puts new adapter objects on
     * the three recyclers rather than updating the old ones.
     */
    private var upcomingAdapter: LiveClassAdapter? = null
    private var ongoingAdapter: LiveClassAdapter? = null
    private var previousAdapter: LiveClassAdapter? = null

    /**
     * Used only by loadStreams to turn the saved stream JSON into a StreamType.
     */
    private val gson = Gson()

    /**
     * Sends a top_live_classes request whose only argument is the stored id pref as user_id. It
     * runs once during setup and again on every pull-to-refresh.
     */
    private fun loadLiveClasses() {
        val args = ArrayMap<String, String>()
        val value =
            PrefsHelper.getInstance().getString(requireActivity(), "id")
        // The same id pref is also passed to RestApi.create and to subscribe requests, so all
        // three calls identify the same user.
        args["user_id"] = value
        liveClassFragmentPresenter.loadSessions("top_live_classes", args)
    }

    /**
     * Fills the subject grid, requests the live classes, then wires pull-to-refresh and the
     * channel button. Every lookup goes through the nullable view, so a missing root or widget
     * skips that wiring instead of throwing.
     */
    private fun setupListeners() {
        loadStreams()
        loadLiveClasses()
        val swipeRefreshLayout =
            view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshLayout)
        if (swipeRefreshLayout != null) {
            // A refresh reloads only the live classes. The subject grid keeps its adapter.
            swipeRefreshLayout.setOnRefreshListener { this.loadLiveClasses() }
        }

        val openLiveClasses =
            view?.findViewById<Button?>(ViewIds.channelButton)
        if (openLiveClasses != null) {
            // Opens an external link with ACTION_VIEW. If no installed app can handle it,
            // startActivity throws ActivityNotFoundException, and the catch shows a short toast
            // instead of crashing.
            openLiveClasses.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    try {
                        this@LiveClassFragment.startActivity(
                            Intent(
                                "android.intent.action.VIEW",
                                Uri.parse("https://youtube.com/channel/example-channel")
                            )
                        )
                    } catch (e: ActivityNotFoundException) {
                        Toast.makeText(
                            this@LiveClassFragment.requireActivity(),
                            "No suitable app available in your device",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            })
        }
    }

    /**
     * Stops the refresh spinner, builds one adapter per list in layout mode 2, wires the three
     * filter buttons and each adapter's title and class callbacks, then attaches each adapter to
     * its horizontal recycler. The three list fields must already be set.
     */
    private fun bindRecyclerViews() {

        val swipeRefreshLayout =
            view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshLayout)
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.isRefreshing = false
        }
        // The adapters are new on each call, so their callbacks have to be set again every time.
        // This method does that below, before the adapters go onto the recyclers.
        upcomingAdapter = LiveClassAdapter(
            upcomingClasses, requireActivity()
        ).apply {
            setLayoutMode(2)
        }
        previousAdapter = LiveClassAdapter(
            previousClasses, requireActivity()
        ).apply {
            setLayoutMode(2)
        }
        ongoingAdapter = LiveClassAdapter(
            ongoingClasses, requireActivity()
        ).apply {
            setLayoutMode(2)
        }

        // Each filter button opens FilterLiveCLassActivity with a category extra naming its own
        // section: ongoing, previous or upcoming.
        val tvFilterLiveClassOngoing =
            view?.findViewById<ImageView?>(ViewIds.ongoingFilterButton)
        if (tvFilterLiveClassOngoing != null) {
            tvFilterLiveClassOngoing.setOnClickListener {
                val filterLiveClass = Intent(requireActivity(), FilterLiveCLassActivity::class.java)
                filterLiveClass.putExtra("category", "ongoing")
                startActivity(filterLiveClass)
            }
        }

        val tvFilterLiveClassPrevious =
            view?.findViewById<ImageView?>(ViewIds.previousFilterButton)
        if (tvFilterLiveClassPrevious != null) {
            tvFilterLiveClassPrevious.setOnClickListener {
                val filterLiveClass = Intent(requireActivity(), FilterLiveCLassActivity::class.java)
                filterLiveClass.putExtra("category", "previous")
                startActivity(filterLiveClass)
            }
        }

        val tvFilterLiveClassUpcoming =
            view?.findViewById<ImageView?>(ViewIds.upcomingFilterButton)
        if (tvFilterLiveClassUpcoming != null) {
            tvFilterLiveClassUpcoming.setOnClickListener {
                val filterLiveClass = Intent(requireActivity(), FilterLiveCLassActivity::class.java)
                filterLiveClass.putExtra("category", "upcoming")
                startActivity(filterLiveClass)
            }
        }


        // A title tap hands the class id to subscribeToClass. The ongoing and previous adapters
        // get the same callback further down.
        upcomingAdapter?.setTitleCallback(object : ValueCallback<String> {
            override fun accept(liveClassId: String) {
                subscribeToClass(liveClassId)
            }
        })

        // Writes the class's topic, subject, teacher and thumbnail to prefs, then opens the
        // lecture screen with its id and price. A class with no teacher, or with a null teacher
        // name or profile image, stores an empty string for that value.
        upcomingAdapter?.setClassCallback(object : ValueCallback<LiveClass> {
            override fun accept(liveClass: LiveClass) {
                val instance =
                    PrefsHelper.getInstance()
                // requireActivity throws IllegalStateException if the fragment is no longer
                // attached when the tap arrives.
                val activity = this@LiveClassFragment.requireActivity()
                instance.putString(
                    activity,
                    "topic_id",
                    liveClass.topicId
                )
                instance.putString(
                    activity,
                    "topicname",
                    liveClass.topicName
                )
                instance.putString(
                    activity,
                    "subject_id",
                    liveClass.subjectId
                )
                instance.putString(
                    activity,
                    "subjectname",
                    liveClass.subjectName
                )

                val requireActivity = this@LiveClassFragment.requireActivity()
                instance.putString(
                    requireActivity,
                    "teacher_name",
                    liveClass.teacher?.name ?: ""
                )
                // The log line prints the profile image as it is, null included.
                Log.e("live", "teacher image: ${liveClass.teacher?.profileImage}")
                instance.putString(
                    requireActivity,
                    "teacher_image",
                    liveClass.teacher?.profileImage ?: ""
                )
                instance.putString(
                    requireActivity,
                    "class_thumbnail",
                    liveClass.thumbnailFileUrl
                )
                // The lecture screen gets the id and price as extras. Everything else it may need
                // was written to prefs just above.
                val intent = Intent(
                    requireActivity,
                    LiveClassLectureActivity::class.java
                )
                intent.putExtra("live_class_id", liveClass.id)
                intent.putExtra("price", liveClass.price)
                startActivity(intent)
            }
        })
        // The upcoming recycler scrolls horizontally with clipToPadding off, so items can draw
        // into the padding area while scrolling. The same three settings are applied to the
        // ongoing and previous recyclers below.
        val upcomingView =
            view?.findViewById<RecyclerView?>(ViewIds.upcomingCoursesRecycler)
        if (upcomingView != null) {
            upcomingView.clipToPadding = false
        }
        if (upcomingView != null) {
            upcomingView.layoutManager = LinearLayoutManager(
                requireActivity(),
                RecyclerView.HORIZONTAL,
                false
            )
        }
        if (upcomingView != null) {
            upcomingView.adapter = upcomingAdapter
        }

        // Same subscribe path as the upcoming adapter's title callback.
        ongoingAdapter?.setTitleCallback(object : ValueCallback<String> {
            override fun accept(liveClassId: String) {
                subscribeToClass(liveClassId)
            }
        })

        // Writes the same prefs keys with the same fallbacks and opens the lecture screen in the
        // same way as the upcoming callback. The lecture screen finds identical keys whichever
        // list the tap came from.
        ongoingAdapter?.setClassCallback(object : ValueCallback<LiveClass> {
            override fun accept(liveClass: LiveClass) {
                val instance =
                    PrefsHelper.getInstance()
                val activity = this@LiveClassFragment.requireActivity()
                instance.putString(
                    activity,
                    "topic_id",
                    liveClass.topicId
                )
                instance.putString(
                    activity,
                    "topicname",
                    liveClass.topicName
                )
                instance.putString(
                    activity,
                    "subject_id",
                    liveClass.subjectId
                )

                instance.putString(
                    activity,
                    "subjectname",
                    liveClass.subjectName
                )
                val requireActivity = this@LiveClassFragment.requireActivity()
                instance.putString(
                    requireActivity,
                    "teacher_name",
                    liveClass.teacher?.name ?: ""
                )

                // Like the upcoming callback, this logs the profile image before the empty-string
                // fallback is applied.
                Log.e("live", "teacher image: ${liveClass.teacher?.profileImage}")

                instance.putString(
                    requireActivity,
                    "teacher_image",
                    liveClass.teacher?.profileImage ?: ""
                )
                instance.putString(
                    requireActivity,
                    "class_thumbnail",
                    liveClass.thumbnailFileUrl
                )
                val intent = Intent(
                    requireActivity,
                    LiveClassLectureActivity::class.java
                )
                intent.putExtra("live_class_id", liveClass.id)
                intent.putExtra("price", liveClass.price)
                startActivity(intent)
            }
        })

        val ongoingView =
            view?.findViewById<RecyclerView?>(ViewIds.ongoingCoursesRecycler)
        if (ongoingView != null) {
            ongoingView.clipToPadding = false
        }
        if (ongoingView != null) {
            ongoingView.layoutManager = LinearLayoutManager(
                requireActivity(),
                RecyclerView.HORIZONTAL, false
            )
        }
        if (ongoingView != null) {
            ongoingView.adapter = ongoingAdapter
        }

        // Title taps in the previous list subscribe through the same method as the other two
        // lists.
        previousAdapter?.setTitleCallback(object : ValueCallback<String> {
            override fun accept(liveClassId: String) {
                subscribeToClass(liveClassId)
            }
        })

        // A compact form of the other class callbacks: the same seven keys in the same order, with
        // an empty string stored for a missing teacher name or image, then the id and price as
        // extras.
        previousAdapter?.setClassCallback(object : ValueCallback<LiveClass> {
            override fun accept(liveClass: LiveClass) {
                // Inside apply the receiver is the PrefsHelper instance, so each putString call
                // goes to it, and requireActivity still resolves to the fragment.
                PrefsHelper.getInstance().apply {
                    putString(requireActivity(), "topic_id", liveClass.topicId)
                    putString(requireActivity(), "topicname", liveClass.topicName)
                    putString(requireActivity(), "subject_id", liveClass.subjectId)
                    putString(requireActivity(), "subjectname", liveClass.subjectName)
                    putString(requireActivity(), "teacher_name", liveClass.teacher?.name ?: "")
                    Log.e("live", "teacher image: ${liveClass.teacher?.profileImage}")
                    putString(requireActivity(), "teacher_image", liveClass.teacher?.profileImage ?: "")
                    putString(requireActivity(), "class_thumbnail", liveClass.thumbnailFileUrl)
                }

                val intent = Intent(requireActivity(), LiveClassLectureActivity::class.java)
                intent.putExtra("live_class_id", liveClass.id)
                intent.putExtra("price", liveClass.price)
                startActivity(intent)
            }
        })

        val previousView =
            view?.findViewById<RecyclerView?>(ViewIds.previousCoursesRecycler)
        if (previousView != null) {
            previousView.clipToPadding = false
        }

        if (previousView != null) {
            previousView.layoutManager = LinearLayoutManager(
                requireActivity(),
                RecyclerView.HORIZONTAL,
                false
            )
        }
        if (previousView != null) {
            previousView.adapter = previousAdapter
        }
    }

    /**
     * Fills the subject grid from the selected_stream pref. If the recycler already has an
     * adapter, it returns before building anything, so the grid is filled only once per view.
     */
    private fun loadStreams() {
        val prefs = PrefsHelper.getInstance()
        // The stored string is parsed as a JSON object. If it isn't valid JSON object text, the
        // JSONObject constructor throws JSONException.
        val selectedStream = JSONObject(prefs.getString(requireActivity(), "selected_stream"))
        val rvSubjects =
            view?.findViewById<RecyclerView?>(ViewIds.subjectsRecycler)
        if (rvSubjects != null && rvSubjects.adapter != null) return

        // Gson maps the JSON back onto StreamType. taggedsubject must be non-null there, or the !!
        // below throws a NullPointerException.
        val streamType = gson.fromJson(
            selectedStream.toString(),
            StreamType::class.java
        )
        Log.e("learn", "streamType: ${streamType}")

        // The grid shows whatever groupSubjects returns for the stream's tagged subjects, laid out
        // three per row by the GridLayoutManager.
        val taggedSubjects = AppController.getInstance().groupSubjects(
            streamType.taggedsubject!!
        )

        rvSubjects?.layoutManager = GridLayoutManager(requireActivity(), 3)
        SubjectAdapter(taggedSubjects).apply {
            // A subject tap asks HomeActivity to load that subject's topics in
            // topic_mode_live_class. The host must be a HomeActivity, or the cast throws
            // ClassCastException. subjectId and subjectName must be non-null for the !! to pass.
            setListener(object : ValueCallback<TaggedSubject> {
                override fun accept(taggedSubject: TaggedSubject) {
                    // Check if fragment is properly attached before proceeding
                    if (isAdded && !isDetached && !isRemoving && !isStateSaved) {
                        (requireActivity() as HomeActivity).loadTopics(
                            taggedSubject.subjectId!!, taggedSubject.subjectName!!, "topic_mode_live_class"
                        )
                    }
                }
            })
            // Inside apply, this is the new SubjectAdapter, not the fragment, so the adapter is
            // what gets attached to the grid.
            rvSubjects?.adapter = this
        }

    }

    /**
     * Sets the view's height through its ConstraintLayout params: true gives 200dp converted to
     * pixels by dpToPx, false gives WRAP_CONTENT. The view must be non-null and a direct child of
     * a ConstraintLayout, or the !! or the cast throws.
     */
    private fun setViewHeight(view: View?, isSearchResults: Boolean) {
        val params = view!!.layoutParams as ConstraintLayout.LayoutParams
        if (isSearchResults) {
            params.height =
                AppController.getInstance().dpToPx(200.0f).toInt()
        } else {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }

        view.layoutParams = params
        view.requestLayout()
    }

    /**
     * Title taps from all three lists end here. It sends a live_classes_subscribe request through
     * handleResponseMessage, with the tapped class id and the stored id pref as user_id.
     */
    private fun subscribeToClass(liveClassId: String) {
        val args = ArrayMap<String, String>()
        args["live_class_id"] = liveClassId
        val value =
            PrefsHelper.getInstance().getString(requireActivity(), "id")
        args["user_id"] = value
        liveClassFragmentPresenter.handleResponseMessage("live_classes_subscribe", args)
    }

    /**
     * Shows the presenter's message as a short toast. requireActivity throws IllegalStateException
     * if the fragment has already been detached.
     */
    override fun showEmptyMessage(message: String) {
        Toast.makeText(this.requireActivity(), message, Toast.LENGTH_SHORT).show()
    }

    /**
     * Only inflates the layout, without attaching it to the container, since the fragment manager
     * adds it. All finding, hiding and wiring of views waits for onViewCreated.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
        val inflate = inflater.inflate(
            R.layout.fragment_live_class,
            container, false
        )
        return inflate
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            this.setupListeners()
        }
    }

    /**
     * Handles a failed load. It stops the refresh spinner, stops and hides the shimmer, then asks
     * HomeActivity to show a network error. Each view step is null-safe, so it still runs after
     * the view is gone.
     */
    override fun showListError(message: String) {

        Log.e("check_network_error", "4" + " " + message)

        view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshLayout)?.isRefreshing = false
        view?.findViewById<ShimmerFrameLayout?>(ViewIds.shimmerLayout)?.let {
            it.stopShimmer()
            it.visibility = View.GONE
        }

        // Only reach the activity while the fragment is attached
        if (isAdded && !isDetached && !isRemoving && !isStateSaved) {
            (requireActivity() as HomeActivity).showNetworkError("Please check your internet connection.")
        }
    }

    /**
     * Shows or hides each section according to whether its list is empty, stores the three lists,
     * rebuilds the adapters and finally reveals the content layout. Example: ongoing empty,
     * upcoming with 2 classes and previous with 5 leaves the ongoing recycler, title and filter
     * button gone, while the other two sections show their recycler, title and filter button.
     */
    override fun showGroupedLists(
        ongoingLiveClassList: MutableList<LiveClass>, previousLiveClassList: MutableList<LiveClass>,
        upcomingLiveClassList: MutableList<LiveClass>
    ) {

        // The shimmer placeholder is hidden as soon as results arrive, before any section is
        // shown.
        val source = view?.findViewById<ShimmerFrameLayout?>(ViewIds.shimmerLayout)
        if (source != null) {
            source.visibility = View.GONE
        }

        if (ongoingLiveClassList.isEmpty()) {
            val tvOngoingHeading =
                view?.findViewById<TextView?>(ViewIds.ongoingHeading)
            if (tvOngoingHeading != null) {
                tvOngoingHeading.visibility = View.GONE
            }
            var rvOngoing =
                view?.findViewById<RecyclerView?>(ViewIds.ongoingCoursesRecycler)
            if (rvOngoing != null) {
                rvOngoing.visibility = View.GONE
            }

            var tvPrevious =
                view?.findViewById<TextView?>(ViewIds.ongoingTitle)
            if (tvPrevious != null) {
                tvPrevious.visibility = View.GONE
            }

            var tvFilterLiveClassOngoing =
                view?.findViewById<ImageView?>(ViewIds.ongoingFilterButton)
            if (tvFilterLiveClassOngoing != null) {
                tvFilterLiveClassOngoing.visibility = View.GONE
            }
        } else {

            var tvOngoingHeading =
                view?.findViewById<TextView?>(ViewIds.ongoingHeading)
            if (tvOngoingHeading != null) {
                tvOngoingHeading.visibility = View.GONE
            }

            var rvOngoing =
                view?.findViewById<RecyclerView?>(ViewIds.ongoingCoursesRecycler)
            if (rvOngoing != null) {
                rvOngoing.visibility = View.VISIBLE
            }

            var tvFilterLiveClassOngoing =
                view?.findViewById<ImageView?>(ViewIds.ongoingFilterButton)
            if (tvFilterLiveClassOngoing != null) {
                tvFilterLiveClassOngoing.visibility = View.VISIBLE
            }

            var tvPrevious =
                view?.findViewById<TextView?>(ViewIds.ongoingTitle)
            if (tvPrevious != null) {
                tvPrevious.visibility = View.VISIBLE
            }

            var recyclerView =
                view?.findViewById<RecyclerView?>(ViewIds.ongoingCoursesRecycler)
            // Sets the recycler's height to WRAP_CONTENT so it sizes to its single horizontal row
            // of items.
            this.setViewHeight(recyclerView, false)
        }

        if (upcomingLiveClassList.isEmpty()) {
            var tvUpcomingHeading =
                view?.findViewById<TextView?>(ViewIds.upcomingHeading)
            if (tvUpcomingHeading != null) {
                tvUpcomingHeading.visibility = View.GONE
            }

            var rvUpcomingClasses =
                view?.findViewById<RecyclerView?>(ViewIds.upcomingCoursesRecycler)
            if (rvUpcomingClasses != null) {
                rvUpcomingClasses.visibility = View.GONE
            }

            var tvFilterLiveClass =
                view?.findViewById<ImageView?>(ViewIds.upcomingFilterButton)
            if (tvFilterLiveClass != null) {
                tvFilterLiveClass.visibility = View.GONE
            }

            var tvLiveClassSearchResults =
                view?.findViewById<TextView?>(ViewIds.upcomingTitle)
            if (tvLiveClassSearchResults != null) {
                tvLiveClassSearchResults.visibility = View.GONE
            }

        } else {
            var tvUpcomingHeading =
                view?.findViewById<TextView?>(ViewIds.upcomingHeading)
            if (tvUpcomingHeading != null) {
                tvUpcomingHeading.visibility = View.GONE
            }

            var rvUpcomingClasses =
                view?.findViewById<RecyclerView?>(ViewIds.upcomingCoursesRecycler)
            if (rvUpcomingClasses != null) {
                rvUpcomingClasses.visibility = View.VISIBLE
            }

            var tvFilterLiveClass =
                view?.findViewById<ImageView?>(ViewIds.upcomingFilterButton)
            if (tvFilterLiveClass != null) {
                tvFilterLiveClass.visibility = View.VISIBLE
            }


            var tvLiveClassSearchResults =
                view?.findViewById<TextView?>(ViewIds.upcomingTitle)
            if (tvLiveClassSearchResults != null) {
                tvLiveClassSearchResults.visibility = View.VISIBLE
            }

            var recyclerView =
                view?.findViewById<RecyclerView?>(ViewIds.upcomingCoursesRecycler)
            // Same WRAP_CONTENT height for the upcoming recycler once it has items.
            this.setViewHeight(recyclerView, false)
        }
        if (previousLiveClassList.isEmpty()) {
            var tvPreviousHeading =
                view?.findViewById<TextView?>(ViewIds.previousHeading)
            if (tvPreviousHeading != null) {
                tvPreviousHeading.visibility = View.GONE
            }

            var rvPreviousClasses =
                view?.findViewById<RecyclerView?>(ViewIds.previousCoursesRecycler)
            if (rvPreviousClasses != null) {
                rvPreviousClasses.visibility = View.GONE
            }

            var tvLiveClassPreviousSearchResults =
                view?.findViewById<TextView?>(ViewIds.previousTitle)
            if (tvLiveClassPreviousSearchResults != null) {
                tvLiveClassPreviousSearchResults.visibility = View.GONE
            }

            var tvFilterLiveClassPrevious =
                view?.findViewById<ImageView?>(ViewIds.previousFilterButton)
            if (tvFilterLiveClassPrevious != null) {
                tvFilterLiveClassPrevious.visibility = View.GONE
            }
        } else {
            var tvPreviousHeading =
                view?.findViewById<TextView?>(ViewIds.previousHeading)
            if (tvPreviousHeading != null) {
                tvPreviousHeading.visibility = View.GONE
            }

            var rvPreviousClasses =
                view?.findViewById<RecyclerView?>(ViewIds.previousCoursesRecycler)
            if (rvPreviousClasses != null) {
                rvPreviousClasses.visibility = View.VISIBLE
            }

            var tvPreviousSearchResults =
                view?.findViewById<TextView?>(ViewIds.previousTitle)
            if (tvPreviousSearchResults != null) {
                tvPreviousSearchResults.visibility = View.VISIBLE
            }

            var tvFilterLiveClassPrevious =
                view?.findViewById<ImageView?>(ViewIds.previousFilterButton)
            if (tvFilterLiveClassPrevious != null) {
                tvFilterLiveClassPrevious.visibility = View.VISIBLE
            }

            var recyclerView =
                view?.findViewById<RecyclerView?>(ViewIds.previousCoursesRecycler)
            // Same WRAP_CONTENT height for the previous recycler once it has items.
            this.setViewHeight(recyclerView, false)
        }
        Log.e("LiveClass", "ongoing: $ongoingLiveClassList")
        val layout =
            view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshLayout)
        if (layout != null) {
            // Ends any pull-to-refresh before the adapters are rebuilt. bindRecyclerViews clears
            // the spinner again as well.
            layout.isRefreshing = false
        }

        // These assignments must happen before bindRecyclerViews, which reads all three lateinit
        // lists to build the adapters.
        this.ongoingClasses = ongoingLiveClassList
        this.upcomingClasses = upcomingLiveClassList
        this.previousClasses = previousLiveClassList
        this.bindRecyclerViews()

        // The content layout becomes visible only after the adapters have been attached, so the
        // sections appear already filled.
        val source2 =
            view?.findViewById<ConstraintLayout?>(ViewIds.contentLayout)
        if (source2 != null) {
            source2.visibility = View.VISIBLE
        }
    }

    /**
     * Starts in a loading state: every heading, title and recycler is hidden, the refresh spinner
     * is on and the shimmer runs. showGroupedLists later reveals the sections that have items.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        var tvOngoingHeading =
            requireView().findViewById<TextView?>(ViewIds.ongoingHeading)
        if (tvOngoingHeading != null) {
            tvOngoingHeading.visibility = View.GONE
        }

        var tvUpcomingHeading =
            requireView().findViewById<TextView?>(ViewIds.upcomingHeading)
        if (tvUpcomingHeading != null) {
            tvUpcomingHeading.visibility = View.GONE
        }

        var tvPreviousHeading =
            requireView().findViewById<TextView?>(ViewIds.previousHeading)
        if (tvPreviousHeading != null) {
            tvPreviousHeading.visibility = View.GONE
        }

        var rvUpcomingClasses =
            requireView().findViewById<RecyclerView?>(ViewIds.upcomingCoursesRecycler)
        if (rvUpcomingClasses != null) {
            rvUpcomingClasses.visibility = View.GONE
        }

        var rvOngoing =
            requireView().findViewById<RecyclerView?>(ViewIds.ongoingCoursesRecycler)
        if (rvOngoing != null) {
            rvOngoing.visibility = View.GONE
        }

        var rvPreviousClasses =
            requireView().findViewById<RecyclerView?>(ViewIds.previousCoursesRecycler)
        if (rvPreviousClasses != null) {
            rvPreviousClasses.visibility = View.GONE
        }

        var tvPreviousSearchResults =
            requireView().findViewById<TextView?>(ViewIds.previousTitle)
        if (tvPreviousSearchResults != null) {
            tvPreviousSearchResults.visibility = View.GONE
        }

        var tvLiveClassSearchResults =
            requireView().findViewById<TextView?>(ViewIds.upcomingTitle)
        if (tvLiveClassSearchResults != null) {
            tvLiveClassSearchResults.visibility = View.GONE
        }

        var tvPrevious =
            requireView().findViewById<TextView?>(ViewIds.ongoingTitle)
        if (tvPrevious != null) {
            tvPrevious.visibility = View.GONE
        }

        var swipeRefreshLayout =
            requireView().findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshLayout)
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.isRefreshing = true
        }

        val instance =
            PrefsHelper.getInstance()
        val activity = this.requireActivity()
        // The token is read from the api_tokenn key exactly as spelled. RestApi.create takes it
        // together with the stored id.
        val apiToken = instance.getString(activity, "api_tokenn")
        val id =
            PrefsHelper.getInstance().getString(requireActivity(), "id")
        val api = RestApi.create(apiToken, id)
        // The presenter must exist before setupListeners runs below, because loadLiveClasses calls
        // it right away.
        liveClassFragmentPresenter = SessionPresenter(api, this)

        var shimmerView =
            requireView().findViewById<ShimmerFrameLayout?>(ViewIds.shimmerLayout)
        // The shimmer stays visible until showGroupedLists or showListError hides it.
        if (shimmerView != null) {
            shimmerView.visibility = View.VISIBLE
        }

        // The shimmer is looked up again and started, so its animation is already running while
        // the first request is in flight.
        shimmerView = requireView().findViewById<ShimmerFrameLayout?>(ViewIds.shimmerLayout)
        if (shimmerView != null) {
            shimmerView.startShimmer()
        }
        // loadStreams runs here and again at the start of setupListeners. The second call returns
        // early because the grid already has its adapter.
        loadStreams()
        this.setupListeners()
    }

    /**
     * Scrolls the NestedScrollView back to its top-left corner. It does nothing if the fragment
     * has no view or the scroll view is missing.
     */
    fun scrollToTop() {
        val req =
            view?.findViewById<NestedScrollView?>(ViewIds.scrollView)
        if (req != null) {
            req.scrollTo(0, 0)
        }
    }

    companion object {
        /**
         * Takes no arguments and sets no Bundle. Everything the fragment uses is read from prefs
         * in onViewCreated.
         */
        fun newInstance(): LiveClassFragment {
            return LiveClassFragment()
        }
    }
}
