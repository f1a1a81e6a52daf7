/*
 * Shows the explore modules for the stored topic in a list and lets the user filter them by name.
 * onViewCreated builds a RestApi client and an ExplorePresenter, then initViews wires the search
 * field, scroll listener, pull-to-refresh and adapter and asks for the list. Results come back
 * through showAssignments, which keeps the full list in exploreModules and hands it to the
 * adapter. A search filters that stored list on an io thread with RxJava and posts matches to the
 * adapter on the main thread, keeping the latest subscription so a new query cancels the previous
 * one. Tapping a module launches ExploreModuleActivity through the host activity's
 * refreshLauncher.
 */
package app.explore

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.api2.RestApi
import app.ids.ViewIds
import app.model.ExploreModule
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.explorechapter.ExploreChapterActivity
import com.welvodor.exploremodule.ExploreModuleActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.schedulers.Schedulers
import explore.ExploreModuleAdapter
import io.reactivex.rxjava3.disposables.Disposable
import presenters.ExplorePresenter
import views.AssignmentView
import java.util.concurrent.TimeUnit

/**
 * Passes itself to ExplorePresenter as the AssignmentView, so list results and errors arrive
 * through showAssignments and showError.
 */
class ExploreLearnFragment : Fragment(), AssignmentView {

    /**
     * Assigned in onViewCreated before initViews runs; loadExploreModules reads it, so no load can
     * start before the view has been created.
     */
    lateinit var exploreLearnPresenter: ExplorePresenter
    /**
     * Created once in initViews and reused on later initViews calls, so the RecyclerView keeps the
     * same adapter; only this class can replace it.
     */
    var moduleAdapter: ExploreModuleAdapter? = null
        private set
    /**
     * Subscription of the search in flight; it is disposed before every new search or reset so a
     * result from an older query cannot overwrite a newer one.
     */
    private var searchDisposable: Disposable? = null
    /**
     * Full unfiltered list from the last load; null until the first result arrives. Filtering
     * reads it, and short queries restore it.
     */
    private var exploreModules: List<ExploreModule>? = null

    companion object {
        fun newInstance(): ExploreLearnFragment = ExploreLearnFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_explore_learn, container, false)
    }

    /**
     * Logs the class name as an analytics event on every detach.
     */
    override fun onDetach() {
        super.onDetach()
        AppController.getInstance().logAnalyticsEvent(javaClass.simpleName)
    }

    /**
     * Stops the spinner that initViews started, then replaces the stored list and the shown list,
     * so a reload shows the full list even if a filter was active.
     */
    override fun showAssignments(exploreModuleList: List<ExploreModule>) {
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.apply { isRefreshing = false }
        exploreModules = exploreModuleList
        moduleAdapter?.submitList(exploreModuleList)
    }

    override fun showError(message: String) {

    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Runs initViews again when the fragment becomes shown, which reloads the list;
        // addOnScrollListener and addTextChangedListener append, so each run adds one more
        // listener, while the setOn… calls replace theirs.
        if (!hidden && !isDetached && !isRemoving && isVisible) {
            initViews()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.e("check_screen","ExploreLearnFragment")

        // The API client is built from stored preferences, and the presenter must exist before
        // initViews because initViews ends with a load.
        val apiService: RestApi = RestApi.create(PrefsHelper.getInstance().getString(requireActivity(), "api_tokenn"), PrefsHelper.getInstance().getString(requireActivity(), "id"))
        exploreLearnPresenter = ExplorePresenter(apiService, this)

        initViews()
    }

    fun initViews() {
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.apply { isRefreshing = true }

        // On the keyboard's search action the keyboard is toggled and the current text is searched
        // at once; returning true consumes that action, any other action returns false for default
        // handling.
        view?.findViewById<EditText>(ViewIds.searchEditText)?.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppController.getInstance().toggleKeyboard(requireActivity(), true)
                    searchModules(view?.findViewById<EditText>(ViewIds.searchEditText)?.text?.toString() ?: "null")
                    return true
                }
                return false
            }
        })

        view?.findViewById<RecyclerView>(ViewIds.moduleRecyclerView)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Any downward scroll calls setSearchBarExpanded(true), which shrinks the bar to
                // wrap content and hides the text field; zero or upward movement restores full
                // width. Example: dy = 12 hides the field, dy = -5 or 0 shows it.
                if (dy > 0) setSearchBarExpanded(true) else setSearchBarExpanded(false)
            }
        })

        // Tapping the icon brings back the full-width bar with the text field.
        view?.findViewById<ImageView>(ViewIds.searchIcon)?.setOnClickListener { setSearchBarExpanded(false) }

        view?.findViewById<EditText>(ViewIds.searchEditText)?.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                view?.findViewById<ProgressBar>(ViewIds.searchProgressBar)?.visibility = View.VISIBLE
                // Every edit shows the progress bar and starts a search; for queries under two
                // characters searchModules takes its reset branch and hides the bar again at once.
                searchModules(view?.findViewById<EditText>(ViewIds.searchEditText)?.text?.toString() ?: "null")
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Pull-to-refresh only reloads; it does not re-register listeners.
        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.setOnRefreshListener { loadExploreModules() }

        // Set only when absent, so repeated initViews calls keep the existing layout manager and
        // its scroll state.
        if (view?.findViewById<RecyclerView>(ViewIds.moduleRecyclerView)?.layoutManager == null) {
            view?.findViewById<RecyclerView>(ViewIds.moduleRecyclerView)?.layoutManager = LinearLayoutManager(requireActivity())
        }

        if (moduleAdapter == null) moduleAdapter = ExploreModuleAdapter()

        // The click listener is replaced on each initViews call. The launch below casts the host
        // to ExploreChapterActivity, so hosting this fragment in any other activity throws
        // ClassCastException on tap.
        moduleAdapter?.setClickListener(object : ValueCallback<ExploreModule> {
            override fun accept(t: ExploreModule) {
                var intent = Intent(requireActivity(), ExploreModuleActivity::class.java)
                intent.putExtra("module_id", t.moduleId)
                intent.putExtra("total_concept", t.exploreModuleData?.videoCount)
                intent.putExtra("total_solved_example", t.exploreModuleData?.examplesCount)
                intent.putExtra("total_practice", t.exploreModuleData?.exerciseCount)
                intent.putExtra("module_name", t.moduleName)
                // The same counts and name are also written to AppController's static fields, with
                // 0 standing in for a missing exploreModuleData.
                AppController.pendingCount = t.exploreModuleData?.videoCount ?: 0
                AppController.quizCount = t.exploreModuleData?.examplesCount ?: 0
                AppController.lastNotificationId = t.exploreModuleData?.exerciseCount ?: 0
                AppController.lastSyncDate = t.moduleName
                (requireActivity() as ExploreChapterActivity).refreshLauncher.launch(intent)
            }
        })

        // Attached once, so later initViews calls do not reset the list.
        if (view?.findViewById<RecyclerView>(ViewIds.moduleRecyclerView)?.adapter == null) {
            view?.findViewById<RecyclerView>(ViewIds.moduleRecyclerView)?.adapter = moduleAdapter
        }

        loadExploreModules()
    }

    private fun loadExploreModules() {
        val fragmentActivity = activity
        // Skips the load when the fragment has no activity or is not added, since preferences need
        // a context; user and topic ids are read fresh on every call.
        if (fragmentActivity != null && isAdded) {
            val params: MutableMap<String, String> = ArrayMap()
            params["user_id"] = PrefsHelper.getInstance().getString(fragmentActivity, "id")
            params["topic_id"] = PrefsHelper.getInstance().getString(fragmentActivity, "topic_id")

            Log.e("check_topics",    "get_explore_concept_module_list user_id "+PrefsHelper.getInstance().getString(fragmentActivity, "id") + " topic_id "+PrefsHelper.getInstance().getString(requireActivity(), "topic_id"))
            exploreLearnPresenter.loadExploreModules("get_explore_concept_module_list", params)
        }
    }

    /**
     * Emits exactly one list, the modules whose moduleName contains the query ignoring case, read
     * from exploreModules at subscription time; it never calls onComplete. Example: "alg" keeps
     * "Algebra Basics" and drops "Geometry".
     */
    private fun createFilterObservable(query: String): Observable<ArrayList<ExploreModule>> {
        return Observable.create<ArrayList<ExploreModule>> { emitter ->
            val filteredModules = ArrayList<ExploreModule>()

            for (i in exploreModules!!.indices) {
                val module = exploreModules!![i]
                if (module.moduleName.contains(query, true)) {
                    filteredModules.add(exploreModules!![i])
                }
            }

            emitter.onNext(filteredModules)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    fun searchModules(search: String) {
        // Filters when the query has at least two characters or when no list is loaded yet;
        // otherwise it restores the full list. Example: "a" resets, "al" filters.
        if (exploreModules == null || search.length >= 2) {
            searchDisposable?.dispose()

            val observer = object : Observer<ArrayList<ExploreModule>> {
                override fun onSubscribe(d: Disposable) {
                    // Keeps this subscription so the next searchModules call can dispose it.
                    setSearchDisposable(d)
                }

                override fun onNext(filteredModules: ArrayList<ExploreModule>) {
                    view?.findViewById<ProgressBar>(ViewIds.searchProgressBar)?.visibility = View.GONE
                    moduleAdapter?.submitList(filteredModules)
                    // notifyDataSetChanged after submitList forces every visible row to rebind.
                    moduleAdapter?.notifyDataSetChanged()
                }

                override fun onError(e1: Throwable) {

                }

                override fun onComplete() {

                }
            }

            // Wait for typing to settle before filtering off the main thread
            createFilterObservable(search)
                .debounce(800, TimeUnit.MILLISECONDS)
                .distinctUntilChanged()
                .delay(300, TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer)
        } else {
            // Empty or one-character query: the pending filter is cancelled so a late result
            // cannot replace the restored full list.
            searchDisposable?.dispose()
            view?.findViewById<ProgressBar>(ViewIds.searchProgressBar)?.visibility = View.GONE
            if (moduleAdapter != null) moduleAdapter?.submitList(exploreModules!!)
            moduleAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Called from the search observer's onSubscribe to record the current subscription.
     */
    fun setSearchDisposable(searchDisposable: Disposable) {
        this.searchDisposable = searchDisposable
    }

    /**
     * Both branches use a 20dp end margin; only the width, the startToStart constraint and the text field
     * visibility differ. The cast needs the view to exist, so this is called only from listeners
     * on that view.
     */
    private fun setSearchBarExpanded(expanded: Boolean) {
        if (expanded) {
            val params = view?.findViewById<RelativeLayout>(ViewIds.searchLayout)?.layoutParams as ConstraintLayout.LayoutParams
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT
            params.startToStart = ConstraintLayout.LayoutParams.UNSET
            params.setMarginEnd(AppController.getInstance().dpToPx(20f).toInt())
            view?.findViewById<RelativeLayout>(ViewIds.searchLayout)?.layoutParams = params

            view?.findViewById<EditText>(ViewIds.searchEditText)?.visibility = View.GONE
        } else {
            val params = view?.findViewById<RelativeLayout>(ViewIds.searchLayout)?.layoutParams as ConstraintLayout.LayoutParams
            params.width = ViewGroup.LayoutParams.MATCH_PARENT
            params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            params.setMarginEnd(AppController.getInstance().dpToPx(20f).toInt())
            view?.findViewById<RelativeLayout>(ViewIds.searchLayout)?.layoutParams = params

            view?.findViewById<EditText>(ViewIds.searchEditText)?.visibility = View.VISIBLE
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
