/*
 * Shows the recommendations screen, with a concept card, an assignments card and list, a
 * graduation card and progress counts, and gates opening content on the boolean preference
 * "is_plan_active". With a plan, taps open content directly; without one, they show a watch-ads
 * dialog or a premium dialog. The host RecommendationsActivity supplies data through
 * setAssignments and updateProgress, and it reloads that data when the screen is refreshed or
 * shown again. A rewarded ad lives in the shared AppController.rewardedAdLoader slot, which loadAd
 * fills and which is emptied after the ad is shown. After the ad, conceptCardFirst and
 * selectedAssignment decide what opens next. setCompletionPercent and setModuleCount only take
 * effect if called before the view is built, because setupViews reads them; after that,
 * updateProgress must be used.
 */
package app.recommendations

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
import android.widget.Toast

import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.rewarded.RewardItem
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAd as RewardedAd
import com.google.android.gms.ads.rewardedinterstitial.RewardedInterstitialAdLoadCallback as RewardedAdLoadCallback
import com.google.gson.Gson

import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.courseassignment.CourseAssignmentActivity
import com.welvodor.home.HomeActivity
import com.welvodor.recommendations.RecommendationsActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback

import app.ids.ViewIds
import app.model.Module
import app.modules.adapters.AssignmentListAdapter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RecommendationsFragment : Fragment(), AssignmentListAdapter.OnPermanentLockClickListener {

    /**
     * Both counts are recomputed from scratch on every setAssignments call and feed the "X of Y
     * Assignments" text and its percentage.
     */
    private var completedCount = 0
    private var totalCount = 0
    /**
     * Stays null until setAssignments runs; setupViews hands whatever is held here to the adapter,
     * so a list delivered before the view exists is shown once it is built.
     */
    private var assignments: List<Module>? = null
    /**
     * Assigned only in showWatchAdsDialog; its dismiss handlers are reachable only from that
     * dialog's buttons, so it is set by the time they run.
     */
    lateinit var premiumDialogNew: Dialog
    var selectedAssignment: Module? = null
    private var assignmentsAdapter: AssignmentListAdapter? = null
    private var completionPercent: Int = 0
    private var moduleCount: Int = 0

    /**
     * Chooses the continuation after an ad: true opens the concept card and false opens
     * selectedAssignment. The concept card click sets it to true and a module click sets it to
     * false.
     */
    var conceptCardFirst = true

    private var onUpgradeClick: ValueCallback<String>? = null
    private var onWatchAdsClick: ValueCallback<String>? = null

    /**
     * Read only by setupViews and never reassigned in this class, so setupViews always takes its
     * locked branch.
     */
    private var isLocked: Boolean = true

    fun setCompletionPercent(completionPercent: Int) {
        this.completionPercent = completionPercent
    }

    fun setModuleCount(moduleCount: Int) {
        this.moduleCount = moduleCount
    }

    fun setOnUpgradeClick(callback: ValueCallback<String>?) {
        onUpgradeClick = callback
    }

    fun setOnWatchAdsClick(callback: ValueCallback<String>?) {
        onWatchAdsClick = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_recommendations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    /**
     * Null-safe view lookups make every step a no-op when the view is absent. The adapter and its
     * listeners are set up again on each call, so the call can be repeated.
     */
    fun setupViews() {
        Log.e("check_screen", "init() RecommendationsFragment")
        view?.findViewById<LinearLayout>(ViewIds.firstActionLayout)?.setOnClickListener { onFirstLayoutClick(it) }
        view?.findViewById<LinearLayout>(ViewIds.secondActionLayout)?.setOnClickListener { onSecondLayoutClick(it) }

        // The small icon on the assignments card reflects the plan status at the moment the view
        // is built.
        if (isPlanActive()) {
            view?.findViewById<ImageView>(ViewIds.assignmentsLockIcon)
                ?.setImageResource(R.drawable.ic_arrow_circle_pdf_new_new)
        } else {
            view?.findViewById<ImageView>(ViewIds.assignmentsLockIcon)
                ?.setImageResource(R.drawable.ic_permanent_lock_yellow_small_new)
        }

        view?.findViewById<CardView>(ViewIds.assignmentsCard)
            ?.setOnClickListener { onAssignmentsCardClick(it) }

        // With false this leaves the concept card as inflated; only a true argument changes it.
        showCompletedState(false)

        view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefreshLayout)?.setOnRefreshListener {
            onRefreshRequested()
        }

        if (isLocked) {
            view?.findViewById<LinearLayout>(ViewIds.graduationLockLayout)?.visibility = View.GONE
            view?.findViewById<ImageView>(ViewIds.graduationLockIcon)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(ViewIds.graduationArrowIcon)?.visibility = View.GONE
        } else {
            view?.findViewById<ImageView>(ViewIds.graduationLockIcon)?.visibility = View.GONE
            view?.findViewById<LinearLayout>(ViewIds.graduationLockLayout)?.visibility = View.GONE
            view?.findViewById<ImageView>(ViewIds.graduationArrowIcon)?.visibility = View.VISIBLE
        }

        // For example, completionPercent 40 and moduleCount 3 give "40% Completed" and "3
        // Modules", while moduleCount 1 or 0 gives the singular "Module".
        view?.findViewById<TextView>(ViewIds.txtModulesProgress)?.text = "$completionPercent% Completed"
        if (moduleCount > 1) view?.findViewById<TextView>(ViewIds.txtModulesCount)?.text = "$moduleCount Modules"
        else view?.findViewById<TextView>(ViewIds.txtModulesCount)?.text = "$moduleCount Module"

        view?.findViewById<CardView>(ViewIds.conceptCard)
            ?.setOnClickListener { onConceptCardClick(it) }

        view?.findViewById<CardView>(ViewIds.graduationCard)
            ?.setOnClickListener { onGraduationClick(it) }

        view?.findViewById<RecyclerView>(ViewIds.assignmentsRecyclerView)?.layoutManager =
            LinearLayoutManager(requireActivity())

        // The adapter outlives view recreation, so items already submitted survive; its click and
        // message callbacks are rebound below every time.
        if (assignmentsAdapter == null) {
            assignmentsAdapter = AssignmentListAdapter(this)
        }

        assignmentsAdapter?.setModuleClickListener(object : ValueCallback<Module> {
            override fun accept(t: Module) {
                // Recording the module and clearing conceptCardFirst lets the ad flow open this
                // assignment once the ad is dismissed or fails.
                conceptCardFirst = false
                selectedAssignment = t
                if (isPlanActive()) {
                    openAssignment(t)
                } else {
                    // preloadAd only starts a load when the slot is empty, so an ad may be ready
                    // by the time Watch Ads is tapped.
                    preloadAd()
                    preloadAd()
                    showWatchAdsDialog()
                }
            }
        })
        assignmentsAdapter?.setMessageCallback(object : ValueCallback<String> {
            override fun accept(t: String) {
                Toast.makeText(requireActivity(), t, Toast.LENGTH_SHORT).show()
            }
        })

        view?.findViewById<RecyclerView>(ViewIds.assignmentsRecyclerView)?.adapter = assignmentsAdapter

        Log.e("check_assignment_list", "assignmentsAdapter->> " + Gson().toJson(assignments))
        assignmentsAdapter?.submitList(assignments)

        // requireActivity throws when the fragment is not attached, so the loading indicator is
        // only hidden while the fragment is added and not being removed.
        if (!isRemoving && !isDetached && isAdded) {
            if (requireActivity() is RecommendationsActivity) {
                (requireActivity() as RecommendationsActivity).showLoading(false)
            }
        }
    }

    /**
     * Both branches read the same preference. The else branch uses activity!!, so callers need the
     * fragment attached to a host activity.
     */
    fun isPlanActive(): Boolean {
        val hostActivity = activity
        return if (hostActivity != null && isAdded) {
            PrefsHelper.getInstance().getBoolean(hostActivity, "is_plan_active")
        } else {
            PrefsHelper.getInstance().getBoolean(hostActivity!!, "is_plan_active")
        }
    }

    /**
     * Requires the host to be RecommendationsActivity, because it uses that activity's launcher,
     * and requires a non-null moduleName. The journey id is copied from preferences into the
     * intent.
     */
    fun openAssignment(selectedAssignment: Module) {
        AppController.getInstance().logAnalyticsEvent("mel_start_recommend_assignment")
        val intent = Intent(requireActivity(), CourseAssignmentActivity::class.java)
        intent.putExtra("journey_id", PrefsHelper.getInstance().getString(requireActivity(), "journey_id"))
        intent.putExtra("assignment_name", selectedAssignment.moduleName!!)
        (requireActivity() as RecommendationsActivity).getAssignmentLauncher().launch(intent)
    }

    // ---------------- click handlers ----------------
    private fun onFirstLayoutClick(v: View) {
        // The listener is fetched statically from the host class; when it is null the tap does
        // nothing.
        RecommendationsActivity.getCreatedListener()?.openDiagnosticReport()
    }

    private fun onSecondLayoutClick(v: View) {
        RecommendationsActivity.getCreatedListener()?.openSolutions()
    }

    private fun onConceptCardClick(v: View?) {
        conceptCardFirst = true
        if (isPlanActive()) {
            onConceptCardOpen()
        } else {
            preloadAd()
            preloadAd()
            showWatchAdsDialog()
        }
    }

    /**
     * With a plan, the loaded list is forwarded only if setAssignments has already run. Without a
     * plan, the premium dialog is shown instead of the ad flow.
     */
    private fun onAssignmentsCardClick(v: View?) {
        if (isPlanActive()) {
            assignments?.let {
                RecommendationsActivity.getResumedListener()?.showAssignments(it)
            }
        } else {
            showPremiumDialog()
        }
    }

    /**
     * The host reloads data, and its answers come back through updateProgress and setAssignments,
     * which stop the refresh spinner.
     */
    private fun onRefreshRequested() {
        if (!isRemoving && !isDetached && !isRemoving && isAdded) {
            (requireActivity() as RecommendationsActivity).fetchMilestones()
            (requireActivity() as RecommendationsActivity).verifyJourney()
        }
    }

    private fun onGraduationClick(v: View) {
        // The gate is the lock icon's current visibility, not isLocked, so setupViews and
        // setPremiumLocked together decide whether graduation is reachable.
        val lock = view?.findViewById<ImageView?>(ViewIds.graduationLockIcon)
        if (lock != null && lock.visibility == View.VISIBLE) {
            AppController.getInstance().logAnalyticsEvent("mel_start_recommend_graduation")
            Toast.makeText(requireActivity(), "Please complete the assignments first", Toast.LENGTH_SHORT).show()
            return
        }
        onWatchAdsClick?.accept("")
    }

    /**
     * Loads asynchronously into the shared slot; a failed load leaves the slot null, so the next
     * preloadAd or onResume tries again.
     */
    private fun loadAd() {
        val adRequest: AdRequest = AdRequest.Builder().build()
        RewardedAd.load(
            requireContext(),
            "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX",
            adRequest,
            object : RewardedAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    AppController.rewardedAdLoader = null
                }

                override fun onAdLoaded(ad: RewardedAd) {
                    AppController.rewardedAdLoader = ad
                }
            })
    }

    /**
     * When no ad is loaded, the continuation runs at once, so users without a plan still reach
     * their content. When an ad is shown, the continuation instead runs from the callback that
     * registerRewardCallback installs.
     */
    private fun showRewardedAd() {
        val rewardedAd = AppController.rewardedAdLoader
        if (rewardedAd != null) {
            rewardedAd.show(requireActivity()) { rewardItem -> onRewardEarned(rewardItem) }
        } else {
            if (conceptCardFirst) {
                onConceptCardOpen()
            } else {
                selectedAssignment?.let { openAssignment(it) }
            }
        }
    }

    /**
     * The continuation does not depend on this reward; it runs on dismissal inside
     * registerRewardCallback.
     */
    private fun onRewardEarned(rewardItem: RewardItem) {
        var rewardAmount = rewardItem.amount
        var rewardType = rewardItem.type
    }

    /**
     * The division is done in float and truncated, so 3 of 8 gives 37.5 and then 37. A zero total
     * returns 0 instead of dividing by zero.
     */
    fun calculatePercent(completed: Int, total: Int): Int {
        if (total == 0) return 0
        return completed.toFloat().div(total).times(100).toInt()
    }

    fun showCompletedState(isCompleted: Boolean) {
        if (isCompleted) {
            view?.findViewById<ImageView?>(ViewIds.conceptCardIcon)?.setImageResource(R.drawable.congratulations_tick_icon)
            view?.findViewById<TextView?>(ViewIds.txtConceptCardStatus)?.text = "Completed"
        }
    }

    /**
     * Stores the values as well as showing them, so a later setupViews shows the same numbers; it
     * also stops any refresh in progress.
     */
    fun updateProgress(getCompletionPercent: Int, getModuleCount: Int) {
        val swipe = view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshLayout)
        if (swipe != null) swipe.isRefreshing = false

        moduleCount = getModuleCount
        completionPercent = getCompletionPercent

        view?.findViewById<TextView?>(ViewIds.txtModulesProgress)?.text = "$completionPercent% Completed"
        if (moduleCount > 1) view?.findViewById<TextView?>(ViewIds.txtModulesCount)?.text = "$moduleCount Modules"
        else view?.findViewById<TextView?>(ViewIds.txtModulesCount)?.text = "$moduleCount Module"
    }

    fun setAssignments(list: List<Module>) {
        val swipe = view?.findViewById<SwipeRefreshLayout?>(ViewIds.swipeRefreshLayout)
        if (swipe != null) swipe.isRefreshing = false

        assignments = list

        // Without a plan, the Module objects are changed in place: every item except index 0 gets
        // isPermanentLock true, so only the first stays open. A single-item list is left as it is.
        if (activity != null && isAdded && !isPlanActive()) {
            if (list.isNotEmpty() && list.size > 1) {
                for ((index, obj) in list.withIndex()) {
                    obj.isPermanentLock = index != 0
                }
            }
        }

        Log.e("check_ass_click", "size-> " + Gson().toJson(list))
        Log.e("check_assignment_list", "setAssignments->> " + Gson().toJson(assignments))

        totalCount = list.size
        completedCount = 0
        // Only an exact "COMPLETED" status counts. For 5 items with 2 completed, this shows "2 of
        // 5 Assignments" and "40% Completed".
        for (i in list.indices) {
            if (list[i].status == "COMPLETED") {
                completedCount++
            }
        }

        view?.findViewById<TextView?>(ViewIds.txtAssignmentsCount)?.text = "$completedCount of $totalCount Assignments"

        // A new list instance is passed, so the adapter gets a reference that is not the one
        // stored in assignments.
        assignmentsAdapter?.submitList(list.toMutableList())
        val percent = calculatePercent(completedCount, totalCount)
        view?.findViewById<TextView?>(ViewIds.txtAssignmentsProgress)?.text = "$percent% Completed"
    }

    override fun onResume() {
        super.onResume()
        Log.e("check_screen", "onResume RecommendationsFragment")
        RecommendationsActivity.getCreatedListener()?.setTitle("Recommendations")

        // Preloads here so an ad is likely ready before any locked tap; nothing is loaded when a
        // plan is active or an ad is already held.
        val isPlanActive = PrefsHelper.getInstance().getBoolean(requireContext(), "is_plan_active")
        if (!isPlanActive && AppController.rewardedAdLoader == null) {
            loadAd()
        }
    }

    fun updateActionButton(module: Module) {
        // Any one of the three parts being completed turns the card to "Resume"; only when none is
        // completed does it show "Start".
        if (module.conceptStatus == "COMPLETED" || module.solvedExampleStatus == "COMPLETED" || module.practiceQuestionStatus == "COMPLETED") {
            view?.findViewById<TextView?>(ViewIds.txtConceptCardStatus)?.text = "Resume"
            view?.findViewById<ImageView?>(ViewIds.conceptCardIcon)?.setImageResource(R.drawable.right_arrow_purple_back)
        } else {
            view?.findViewById<TextView?>(ViewIds.txtConceptCardStatus)?.text = "Start"
            view?.findViewById<ImageView?>(ViewIds.conceptCardIcon)?.setImageResource(R.drawable.ic_arrow_circle_pdf_new_new)
        }
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Data is fetched again each time the fragment is shown again, provided it is still
        // attached.
        if (!hidden && !isRemoving && !isDetached && isAdded) {
            (requireActivity() as RecommendationsActivity).fetchMilestones()
        }
    }

    /**
     * The adapter calls this when an item marked isPermanentLock is tapped.
     */
    override fun onPermanentLockClick() {
        showPremiumDialog()
    }

    /**
     * Counts the event with the resumed listener before showing a cancelable dialog with a
     * transparent window background; its two buttons either just dismiss it or go to the plans.
     */
    private fun showPremiumDialog() {
        RecommendationsActivity.getResumedListener()?.triggerEventCount()
        val premiumDialog = Dialog(requireContext())
        premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        premiumDialog.setCancelable(true)
        premiumDialog.setCanceledOnTouchOutside(true)
        premiumDialog.setContentView(R.layout.dialog_lock_premium_features)
        premiumDialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnSubscribe = premiumDialog.findViewById<Button>(R.id.btnSubscribe)
        val txtRemind = premiumDialog.findViewById<TextView>(R.id.txtRemind)

        txtRemind.setOnClickListener { onDismissClick(premiumDialog, it) }
        btnSubscribe.setOnClickListener { onSubscribeClick(premiumDialog, this, it) }

        premiumDialog.show()
    }

    private fun onDismissClick(premiumDialog: Dialog, v: View) {
        premiumDialog.dismiss()
    }

    private fun onSubscribeClick(premiumDialog: Dialog, fragment: RecommendationsFragment, v: View) {
        premiumDialog.dismiss()
        fragment.openHomeWithPlans()
    }

    /**
     * Finishing the host means this screen is closed rather than left on the back stack.
     */
    private fun openHomeWithPlans() {
        val i = Intent(requireActivity(), HomeActivity::class.java)
        i.putExtra("show_plans", "1")
        startActivity(i)
        requireActivity().finish()
    }

    /**
     * Rebuilds the dialog on each call and stores it in premiumDialogNew so its button handlers
     * can dismiss it.
     */
    fun showWatchAdsDialog() {
        RecommendationsActivity.getResumedListener()?.triggerEventCount()
        premiumDialogNew = Dialog(requireContext())
        premiumDialogNew.requestWindowFeature(Window.FEATURE_NO_TITLE)
        premiumDialogNew.setCancelable(true)
        premiumDialogNew.setCanceledOnTouchOutside(true)
        premiumDialogNew.setContentView(R.layout.dialog_watch_premium_feature)
        premiumDialogNew.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val btnSubscribe = premiumDialogNew.findViewById<Button>(R.id.btnSubscribe)
        val btnWatchAds = premiumDialogNew.findViewById<Button>(R.id.btnWatchAds)

        btnSubscribe.setOnClickListener { onUpgradeNowClick(this, it) }
        btnWatchAds.setOnClickListener { onWatchAdsDialogClick(this, it) }

        premiumDialogNew.show()
    }

    private fun onUpgradeNowClick(fragment: RecommendationsFragment, v: View) {
        fragment.premiumDialogNew.dismiss()
        AppController.getInstance().logAnalyticsEvent("mel_upgrade_now_clicked")
        fragment.openHomeWithPlans()
    }

    private fun onWatchAdsDialogClick(fragment: RecommendationsFragment, v: View) {
        // Dismisses first, then tries a preload and hands over to the show-and-continue sequence.
        fragment.premiumDialogNew.dismiss()
        fragment.preloadAd()
        fragment.showAdThenContinue()
    }

    /**
     * true hides both the graduation lock icon and its layout. false shows the lock icon, which
     * makes onGraduationClick show its toast. The layout is hidden in both cases.
     */
    fun setPremiumLocked(getIsLocked: Boolean) {
        if (getIsLocked) {
            view?.findViewById<ImageView?>(ViewIds.graduationLockIcon)?.visibility = View.GONE
            view?.findViewById<LinearLayout?>(ViewIds.graduationLockLayout)?.visibility = View.GONE
        } else {
            view?.findViewById<ImageView?>(ViewIds.graduationLockIcon)?.visibility = View.VISIBLE
            view?.findViewById<LinearLayout?>(ViewIds.graduationLockLayout)?.visibility = View.GONE
        }
    }

    companion object {
        /**
         * Returns a new instance with default state; setters must be used before it is attached
         * for setupViews to pick up the values.
         */
        fun createFragment(): RecommendationsFragment {
            return RecommendationsFragment()
        }
    }

    /**
     * Logs the event and then defers to the host's onUpgradeClick callback; nothing opens here if
     * that callback is unset.
     */
    private fun onConceptCardOpen() {
        AppController.getInstance().logAnalyticsEvent("mel_start_recommend_concept_card_clicked")
        onUpgradeClick?.accept("")
    }

    /**
     * Loads only without a plan and with an empty slot. Each call launches on a new main-thread
     * scope that is not tied to the fragment's lifecycle, and loadAd calls requireContext when it
     * runs.
     */
    private fun preloadAd() {
        val prefs = PrefsHelper.getInstance()
        if (!prefs.getBoolean(requireContext(), "is_plan_active")) {
            if (AppController.rewardedAdLoader == null) {
                CoroutineScope(Dispatchers.Main).launch {
                    loadAd()
                }
            }
        }
    }

    /**
     * showRewardedAd runs before registerRewardCallback, so when no ad is held the content opens
     * at once and the callback step returns without doing anything.
     */
    private fun showAdThenContinue() {
        preloadAd()
        showRewardedAd()
        registerRewardCallback()
    }

    private fun registerRewardCallback() {
        // Without a loaded ad there is nothing to attach to; showRewardedAd has already continued
        // in that case.
        val rewardedAd = AppController.rewardedAdLoader ?: return

        rewardedAd.fullScreenContentCallback = object : FullScreenContentCallback() {

            override fun onAdDismissedFullScreenContent() {

                if (conceptCardFirst) {
                    onConceptCardOpen()
                } else {
                    selectedAssignment?.let { openAssignment(it) }
                }

                // A shown ad can't be shown again, so the slot is emptied for preloadAd to refill.
                AppController.rewardedAdLoader = null
                preloadAd()
            }

            // A failed show continues to the content as a dismissal does and frees the slot, so a
            // broken ad does not block the user.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {

                if (conceptCardFirst) {
                    onConceptCardOpen()
                } else {
                    selectedAssignment?.let { openAssignment(it) }
                }

                AppController.rewardedAdLoader = null
                preloadAd()
            }

            override fun onAdShowedFullScreenContent() {
                // The slot still holds the ad being shown here, so this call does not start a
                // load; loading resumes after the slot is cleared on dismissal or failure.
                preloadAd()
            }

            override fun onAdImpression() {}
        }
    }
}
