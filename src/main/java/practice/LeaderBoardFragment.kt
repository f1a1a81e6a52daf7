/*
 * Shows a ranked list of leaderboard users and wires the back, stats and next buttons for a screen
 * hosted by JourneyActivity or RecommendationsActivity. The list comes from setItems and must be
 * set before the view is created, because onViewCreated runs setupViews, which reads it, and so
 * does each un-hide. The listener from setListener is read only when the next button is tapped.
 * setupViews also adjusts the host. Under JourneyActivity it refreshes the toolbar, shows the app
 * bar, stops the animation and refreshes progress. Under RecommendationsActivity it hides the app
 * bar and turns loading off.
 */
package practice

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.model.LeaderboardUser
import adapters2.UserRankAdapter
import com.google.android.material.appbar.AppBarLayout
import com.welvodor.R
import com.welvodor.journey.JourneyActivity
import com.welvodor.recommendations.RecommendationsActivity
import com.welvodor.stats.StatsActivity
import com.welvodor.utils.ValueCallback

class LeaderBoardFragment : Fragment() {

    /**
     * Holds the list passed to setItems. setupViews hands it to a new UserRankAdapter, so it must
     * be non-null by then or the !! on it throws.
     */
    private var items: List<LeaderboardUser>? = null
    private var listener: ValueCallback<String>? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_leader_board, container, false)
    }

    /**
     * When onHiddenChanged receives false, the views are rebuilt. A true value leaves them as they are.
     */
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

    /**
     * Only stores the reference. The shown list changes on the next setupViews run, on view
     * creation or un-hide, not immediately.
     */
    fun setItems(items: List<LeaderboardUser>?) {
        this.items = items
    }

    /**
     * This runs on every view creation and on each onHiddenChanged(false). Click listeners are replaced rather
     * than stacked, and a new adapter is built each time.
     */
    private fun setupViews() {
        Log.e("check_screen", "LeaderBoardFragment")
        Log.e("check_assignment_fra", "LeaderBoardFragment")
        view?.findViewById<ImageView>(ViewIds.imgBack)?.setOnClickListener {
            onBackClick(it)
        }
        // The host type decides the app bar state: visible under JourneyActivity, gone under
        // RecommendationsActivity, and unchanged under any other host.
        if (requireActivity() is JourneyActivity) {
            (requireActivity() as JourneyActivity).refreshToolbar(false)
            view?.findViewById<AppBarLayout>(ViewIds.appBarLayout)?.visibility = View.VISIBLE
        } else if (requireActivity() is RecommendationsActivity) {
            view?.findViewById<AppBarLayout>(ViewIds.appBarLayout)?.visibility = View.GONE
        }
        val adapter = UserRankAdapter(items!!, requireContext())
        view?.findViewById<RecyclerView>(ViewIds.rvLeaderBoard)?.layoutManager = LinearLayoutManager(requireActivity())
        view?.findViewById<RecyclerView>(ViewIds.rvLeaderBoard)?.adapter = adapter

        view?.findViewById<Button>(ViewIds.btnViewStats)?.setOnClickListener {
            onStatsClick(it)
        }

        view?.findViewById<Button>(ViewIds.btnNext)?.setOnClickListener {
            onActionClick(it)
        }
        if (requireActivity() is JourneyActivity) {
            (requireActivity() as JourneyActivity).startAnimation(false)
            (requireActivity() as JourneyActivity).refreshProgress()
        } else if (requireActivity() is RecommendationsActivity) {
            (requireActivity() as RecommendationsActivity).showLoading(false)
        }
    }

    private fun onBackClick(view: View) {
        // Back is forwarded to the host's onBackPressed only for the two known hosts. Under any
        // other activity the tap does nothing.
        if (requireActivity() is JourneyActivity) {
            (requireActivity() as JourneyActivity).onBackPressed()
        } else if (requireActivity() is RecommendationsActivity) {
            (requireActivity() as RecommendationsActivity).onBackPressed()
        }
    }


    private fun onStatsClick(view: View) {
        // Opens StatsActivity on top of the host without finishing it.
        val intent = Intent(requireActivity(), StatsActivity::class.java)
        requireActivity().startActivity(intent)
    }

    private fun onActionClick(view: View) {
        // The next tap goes to the callback set by setListener. With none set, the tap has no
        // effect.
        listener?.accept("")
    }

    fun setListener(listener: ValueCallback<String>?) {
        this.listener = listener
    }

    companion object {
        /**
         * Returns a bare instance. The items and the listener are supplied afterwards through the
         * setters.
         */
        fun newInstance(): LeaderBoardFragment {
            return LeaderBoardFragment()
        }
    }
}
