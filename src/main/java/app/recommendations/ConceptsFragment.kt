/*
 * Lists concept modules with an in-memory search box and lets a tap open a concept either
 * directly, when the stored plan flag is set, or after a rewarded ad. The host
 * RecommendationsActivity is asked to fetch data from setUpViews and pushes the result back
 * through showConcepts, which replaces conceptsList. setUpViews runs on view creation and again
 * each time the fragment is unhidden, so it removes or reuses what an earlier run installed. The
 * loaded rewarded ad lives in the shared static AppController.retryCallback: loadAd fills it only
 * while no plan is active and it is empty, and the ad callbacks empty it and then open
 * selectedConcept.
 */
package app.recommendations

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ids.ViewIds
import app.model.Module
import app.modules.adapters.ConceptListAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.home.HomeActivity
import com.welvodor.journey.JourneyActivity
import com.welvodor.recommendations.RecommendationsActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

class ConceptsFragment : Fragment() {
    companion object ConceptsFactory {
        fun create(): ConceptsFragment {
            return ConceptsFragment()
        }
    }

    /**
     * Full list used for filtering and restored when the query is shorter than two characters;
     * searchConcepts requires it to be non-null with named entries.
     */
    var conceptsList: List<Module?>? = null
    var conceptsAdapter: ConceptListAdapter? = null
    /**
     * Handle to the running search, disposed before each new query so only the latest query can
     * update the list.
     */
    var searchDisposable: Disposable? = null
    /**
     * Kept so a later setUpViews run can detach the previous watcher; otherwise each unhide would
     * add another and every edit would start several searches.
     */
    private var searchWatcher: TextWatcher? = null
    /**
     * Built anew by each showPremiumDialog call; reading it before the first call throws
     * UninitializedPropertyAccessException.
     */
    lateinit var premiumDialogNew: Dialog
    /**
     * Stored on tap because the ad callbacks that open the concept run later, after the dialog and
     * the ad.
     */
    var selectedConcept: Module? = null

    //google ads
    private class AdLoadCallback : RewardedAdLoadCallback() {
        override fun onAdLoaded(ad: RewardedAd) {
            AppController.retryCallback = ad
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            AppController.retryCallback = null
        }
    }

    val gson: Gson by lazy { Gson() }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_concepts, container, false)
    }

    /**
     * With hide and show transactions onViewCreated does not run again, so views and data are
     * refreshed here when the fragment becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            setUpViews()
        }
    }

    override fun onResume() {
        super.onResume()
        // Preloads an ad in advance so one may already be ready when a free user taps a concept.
        loadAd()
        AppController.isDarkTheme = true
        AppController.isFirstRun = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setUpViews()
    }

    fun setUpViews() {
        Log.e("check_screen", "ConceptsFragment")
        //setup swipe to refresh
        view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshLayout)?.setOnRefreshListener {
            // The lifecycle checks stop requireActivity from throwing when a refresh arrives after
            // the fragment has left its activity.
            if (!this.isRemoving && !this.isDetached && this.isAdded) (requireActivity() as RecommendationsActivity).verifyJourney()
        }

        if (!this.isRemoving && !this.isDetached && this.isAdded) (requireActivity() as RecommendationsActivity).fetchMilestones()

        view?.findViewById<EditText?>(ViewIds.searchInput)?.setOnEditorActionListener(object :
            TextView.OnEditorActionListener {
            override fun onEditorAction(tv: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The search key hides the keyboard and searches at once; other editor actions
                // return false and keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppController.getInstance().toggleKeyboard(requireActivity(), true)
                    onSearchTextChanged(view?.findViewById<EditText?>(ViewIds.searchInput)?.text.toString())
                    return true
                }
                return false
            }

        })

        searchWatcher?.let { view?.findViewById<EditText?>(ViewIds.searchInput)?.removeTextChangedListener(it) }
        searchWatcher = object :
            TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                // Shown on every edit and hidden again by onNext or by the short-query branch.
                view?.findViewById<ProgressBar?>(ViewIds.searchProgress)?.visibility = View.VISIBLE
                onSearchTextChanged(view?.findViewById<EditText?>(ViewIds.searchInput)?.text.toString())
            }

        }
        view?.findViewById<EditText?>(ViewIds.searchInput)?.addTextChangedListener(searchWatcher)
        // The adapter survives unhide so its rows stay; only the click listener is replaced.
        if (conceptsAdapter == null) conceptsAdapter = ConceptListAdapter()
        conceptsAdapter?.setConceptClickListener(object : ValueCallback<Module> {
            override fun accept(t: Module) {
                Log.e("check_concept_click", "t->>>> ${t}")
                selectedConcept = t
                // Free users see the premium dialog instead; the concept stays in selectedConcept
                // for the ad path.
                if (isPlanActive()) {
                    selectedConcept?.let { it -> openConcept(it) }
                } else {
                    showPremiumDialog()
                }
            }
        })

        // Set only when missing so an unhide does not replace the layout manager and lose the
        // scroll position.
        if (view?.findViewById<RecyclerView?>(ViewIds.conceptsRecycler)?.layoutManager == null) {
            view?.findViewById<RecyclerView?>(ViewIds.conceptsRecycler)?.layoutManager =
                LinearLayoutManager(requireActivity())
        }

        if (view?.findViewById<RecyclerView?>(ViewIds.conceptsRecycler)?.adapter == null) {
            view?.findViewById<RecyclerView?>(ViewIds.conceptsRecycler)?.adapter = conceptsAdapter
        }

        conceptsAdapter?.submitList(conceptsList)
        // Unlike the other casts here, this one checks the activity type first, and it hides the
        // host's loading indicator.
        if (!this.isRemoving && !this.isDetached && this.isAdded && (requireActivity() is RecommendationsActivity)) (requireActivity() as RecommendationsActivity).showLoading(
            false
        )
    }

    @SuppressLint("NotifyDataSetChanged")
    fun onSearchTextChanged(text: String) {
        // Fewer than two characters cancels any pending search and restores the full list; for
        // example "a" shows everything while "al" filters.
        if (text.length < 2) {
            searchDisposable?.dispose()
            view?.findViewById<ProgressBar?>(ViewIds.searchProgress)?.visibility = View.GONE
            conceptsAdapter?.submitList(conceptsList)
            conceptsAdapter?.notifyDataSetChanged()
            return
        }

        if (searchDisposable != null) {
            searchDisposable?.dispose()
        }

        // Each call builds a new source that emits once and never completes, so debounce holds
        // that one result for 1000 ms and throttleLast releases it on its next 300 ms tick;
        // because the previous subscription is disposed first, typing quickly lets only the last
        // query's result reach the list, about 1 to 1.3 seconds after the last change. Filtering
        // runs on the io scheduler and results are applied on the main thread.
        searchConcepts(text)
            .debounce(1000, TimeUnit.MILLISECONDS)
            .distinctUntilChanged()
            .throttleLast(300, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<ArrayList<Module?>> {
                override fun onSubscribe(d: Disposable) {
                    searchDisposable = d
                }

                override fun onNext(concepts: ArrayList<Module?>) {
                    view?.findViewById<ProgressBar?>(ViewIds.searchProgress)?.visibility = View.GONE
                    conceptsAdapter?.submitList(concepts)
                    conceptsAdapter?.notifyDataSetChanged()
                }

                // An exception thrown while filtering ends this search here without touching the
                // list.
                override fun onError(e: Throwable) {}
                override fun onComplete() {}
            })
    }

    private fun searchConcepts(search: String?): Observable<ArrayList<Module?>> {
        return Observable.create(ObservableOnSubscribe<ArrayList<Module?>> { subscriber ->
            val searchedList = ArrayList<Module?>()
            // Case-insensitive substring match, so "alg" matches "Linear Algebra"; a null list or
            // a null name throws.
            for (i in conceptsList!!.indices) {
                if (conceptsList!![i]?.moduleName!!.contains(search!!, ignoreCase = true))
                    searchedList.add(conceptsList!![i])
            }
            subscriber.onNext(searchedList)
        })
    }

    @SuppressLint("NotifyDataSetChanged")
    fun showConcepts(conceptsList: List<Module?>) {
        view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshLayout)?.isRefreshing = false
        this.conceptsList = conceptsList
        conceptsAdapter?.submitList(null)
        conceptsAdapter?.submitList(conceptsList)
        conceptsAdapter?.notifyDataSetChanged()
    }

    fun openConcept(t: Module) {
        val json = gson.toJson(t);
        val intent = Intent(requireActivity(), JourneyActivity::class.java)
        intent.putExtra("module", json.toString())
        // Completed modules open with revise set to "1"; other statuses omit the extra.
        if (t.status == "COMPLETED") {
            intent.putExtra("revise", "1")
        }
        (requireActivity() as RecommendationsActivity).getModuleLauncher().launch(intent)
    }

    fun isPlanActive(): Boolean {
        // Same preference key that loadAd checks, so plan users neither load ads nor see the
        // dialog.
        return PrefsHelper.getInstance().getBoolean(requireContext(), "is_plan_active")
    }

    // google ads
    private fun runAdFlow() {
        // loadAd starts an asynchronous load only when the slot is empty; showRewardedAd then
        // shows whatever ad is in the slot, or opens the concept directly if none is, and the
        // callbacks are attached to that same ad.
        loadAd()
        showRewardedAd()
        registerAdCallbacks()
    }


    private fun loadAd() {
        // Loads nothing for plan users or while an ad is already stored.
        if (!PrefsHelper.getInstance()
                .getBoolean(requireContext(), "is_plan_active") && AppController.retryCallback == null
        ) {
            CoroutineScope(Dispatchers.Main).launch {
                requestInterstitialAd()
            }
        }
    }

    private fun requestInterstitialAd() {
        val adRequest = AdRequest.Builder().build()
        // Loading is asynchronous; the outcome arrives in AdLoadCallback.
        RewardedAd.load(
            requireContext(),
            "YOUR_REWARDED_AD_UNIT_ID",
            adRequest,
            AdLoadCallback()
        )
    }

    private fun registerAdCallbacks() {
        // The dismiss path empties the slot, starts loading the next ad and opens the chosen
        // concept.
        AppController.retryCallback?.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                // A shown ad can't be shown again, so the slot is emptied for loadAd to refill.
                AppController.retryCallback = null
                loadAd()
                selectedConcept?.let { openConcept(it) }
            }

            override fun onAdFailedToShowFullScreenContent(p0: AdError) {
                // A failed show still opens the concept, so the tap is not lost.
                AppController.retryCallback = null
                selectedConcept?.let { openConcept(it) }
                loadAd()
            }

            override fun onAdShowedFullScreenContent() {
                // The slot still holds the showing ad at this point, so this loadAd call loads
                // nothing.
                loadAd()
            }

            override fun onAdImpression() {}
        }
    }

    private fun showRewardedAd() {
        // show returns Unit when an ad exists, so the elvis branch runs only when none is loaded.
        AppController.retryCallback?.show(requireActivity()) { rewardItem ->
            onRewardEarned(rewardItem)
        } ?: selectedConcept?.let { openConcept(it) }
    }

    private fun onRewardEarned(rewardItem: RewardItem) {
        val rewardAmount = rewardItem.amount
        val rewardType = rewardItem.type
    }

    fun showPremiumDialog() {
        // A new dialog is built on every call; it cannot be cancelled by back or outside touches,
        // so one of its two buttons must be pressed.
        RecommendationsActivity.getResumedListener()?.triggerEventCount()
        premiumDialogNew = Dialog(requireContext())

        premiumDialogNew.requestWindowFeature(Window.FEATURE_NO_TITLE)
        premiumDialogNew.setCancelable(false)
        premiumDialogNew.setCanceledOnTouchOutside(false)
        premiumDialogNew.setContentView(R.layout.dialog_watch_premium_feature)
        premiumDialogNew.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val subscribeButton = premiumDialogNew.findViewById<Button>(R.id.btnSubscribe)
        val watchAdsButton = premiumDialogNew.findViewById<Button>(R.id.btnWatchAds)
        subscribeButton.setOnClickListener {
            premiumDialogNew.dismiss()
            AppController.getInstance().logAnalyticsEvent("mel_upgrade_now_clicked")
            openHomeWithPlans()
        }
        watchAdsButton.setOnClickListener {
            premiumDialogNew.dismiss()
            loadAd()
            loadAd()
            runAdFlow()
        }
        premiumDialogNew.show()
    }

    private fun openHomeWithPlans() {
        val intent = Intent(requireActivity(), HomeActivity::class.java)
        intent.putExtra("show_plans", "1")
        startActivity(intent)
        // Finishes this activity so back from the plans screen does not return here.
        requireActivity().finish()
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

}
