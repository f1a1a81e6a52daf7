/*
 * Shows a list of tests, each a JSONObject, in a RecyclerView with pull-to-refresh. The host sets
 * testList, isLocked and refreshListener. onViewCreated then builds TestListAdapter and wires its
 * callbacks: a premium lock dialog, a toast for past tests, and actions that open the test,
 * solution or report screen for the row at the adapter's selectedPosition. A pull only notifies
 * refreshListener; updateTestList swaps in new data and stops the spinner.
 */
package testlist

import android.annotation.SuppressLint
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
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.ids.ViewIds
import app.testlist.TestListAdapter
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.fulllengthtest.FullLengthTestActivity
import com.welvodor.fulllengthtestperformance.FullLengthTestPerformanceActivity
import com.welvodor.fulllengthtestsolution.FullLengthTestSolutionActivity
import com.welvodor.livetestlist.LiveTestListActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import org.json.JSONObject

class TestListFragment : Fragment() {

    /**
     * create takes no arguments; the fragment is configured afterwards through its public fields.
     */
    companion object Factory {
        fun create() = TestListFragment()
    }

    /**
     * Copied into adapter.isLiveList only in onViewCreated, so a change after that does not reach
     * the adapter.
     */
    var isLocked = false
    /**
     * Action callbacks index this list with the adapter's selectedPosition, so it has to match
     * what the adapter shows.
     */
    var testList: List<JSONObject>? = null
    var refreshListener: ValueCallback<String>? = null
    var adapter: TestListAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_test_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Log.e("check_screen" , "TestListFragment")
        this.view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.setOnRefreshListener { this.onRefresh() }
        this.view?.findViewById<RecyclerView>(ViewIds.testRecycler)?.layoutManager = LinearLayoutManager(this.requireActivity())

        // testList may still be null here if updateTestList has not been called yet.
        adapter = TestListAdapter(testList)
        adapter?.isLiveList = isLocked

        // Read once from the stored "is_plan_active" preference when the view is created.
        adapter?.isPastList = isPlanActive()

        this.view?.findViewById<RecyclerView>(ViewIds.testRecycler)?.adapter = adapter

        // The string passed in is ignored; every call opens the premium dialog.
        adapter?.startCallback = object : ValueCallback<String> {
            override fun accept(t: String) {
                showPremiumDialog()
            }
        }

        adapter?.statusCallback = object : ValueCallback<String>{
            override fun accept(t: String) {
                if(t=="PAST") Toast.makeText(requireContext(), "You cannot attempt a past test!", Toast.LENGTH_SHORT).show()
            }
        }

        adapter?.actionCallback = object : ValueCallback<String> {
            override fun accept(t: String) {
                // selectedPosition is read from the adapter at the moment of the action and used
                // as an index into testList; an action name other than the three below does
                // nothing.
                val index = adapter?.selectedPosition!!

                when (t) {

                    "start_test" -> {
                        // Locale.ENGLISH keeps the timestamp digits independent of the device
                        // language; the time itself is in the device's default time zone.
                        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
                        val intent = Intent(this@TestListFragment.requireContext(), FullLengthTestActivity::class.java)
                        intent.putExtra("current_time", sdf.format(Calendar.getInstance().time))
                        // getString throws JSONException when a key is absent, so test_id,
                        // test_name, start_date, start_time and test_pattern have to be present in
                        // the selected row.
                        intent.putExtra("test_id", testList!![index].getString("test_id"))
                        intent.putExtra("test_name", testList!![index].getString("test_name"))
                        val fullDateTime = testList!![index].getString("start_date") + " " + testList!![index].getString("start_time")
                        intent.putExtra("test_time", fullDateTime)
                        intent.putExtra("test_category", testList!![index].getString("test_pattern"))
                        // A missing "status" key and a JSON null both send an empty string.
                        if (testList!![index].has("status")){
                            if(!testList!![index].isNull("status")){
                                intent.putExtra("status", testList!![index].getString("status"))
                            }else{
                                intent.putExtra("status", "")
                            }
                        }else {
                            intent.putExtra("status", "")
                        }
                        intent.putExtra("test_name_new", testList!![index].getString("test_name"))
                        requireActivity().startActivity(intent)
                    }
                    "show_solution" -> {
                        val intent = Intent(requireActivity(), FullLengthTestSolutionActivity::class.java)
                           if(testList!![index].has("user_id")){
                               intent.putExtra("is_view", "1")
                       } else {
                           intent.putExtra("is_view", "1")
                       }
                        intent.putExtra("test_category", testList!![index].getString("test_pattern"))
                        intent.putExtra("test_id", testList!![index].getString("test_id"))
                        // The NEET pattern opens the solution screen on Botany; every other
                        // pattern opens it on Maths.
                        if(testList!![index].getString("test_pattern") == "NEET"){
                            intent.putExtra("subjectName","Botany")
                        }else {
                            intent.putExtra("subjectName","Maths")
                        }
                        requireActivity().startActivity(intent)

                    }
                    "show_report" -> {
                        // The analytics event is logged before the screen opens; test_category and
                        // test_type both carry test_pattern.
                        AppController.getInstance().logAnalyticsEvent("mel_performance_report_click")
                        val intent = Intent(requireActivity(), FullLengthTestPerformanceActivity::class.java)
                        intent.putExtra("test_category", testList!![index].getString("test_pattern"))
                        intent.putExtra("test_type", testList!![index].getString("test_pattern"))
                        intent.putExtra("test_id", testList!![index].getString("test_id"))
                        requireActivity().startActivity(intent)
                    }
                }

            }
        }

    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateTestList(testList: List<JSONObject>) {
        this.testList = testList

        Log.e("live","inside fragment: testList: "+testList)

        // Before onViewCreated the view is null, so this adapter is not attached, and
        // onViewCreated later replaces it with one built from this.testList.
        if(adapter==null) {
            adapter = TestListAdapter(testList)
            this.view?.findViewById<RecyclerView>(ViewIds.testRecycler)?.adapter = adapter
        }else {
            // The whole list is replaced and every row rebound; the annotation above silences the
            // lint warning for this.
            adapter?.items = testList
            adapter?.notifyDataSetChanged()
        }
        this.view?.findViewById<SwipeRefreshLayout>(ViewIds.swipeRefresh)?.setRefreshing(false)
    }

    private fun onRefresh() {
        // The empty string carries no data; the listener decides what to reload.
        refreshListener?.accept("")
    }

    private fun isPlanActive(): Boolean {
        return PrefsHelper.getInstance().getBoolean(requireContext(), "is_plan_active")
    }

    /**
     * Builds a new dialog on each call, closable by back or an outside tap; the transparent window
     * background lets the layout's own shape show.
     */
    private fun showPremiumDialog() {
        val premiumDialog = Dialog(requireContext())
        premiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        premiumDialog.setCancelable(true)
        premiumDialog.setCanceledOnTouchOutside(true)
        premiumDialog.setContentView(R.layout.dialog_lock_premium_features)

        val window = premiumDialog.window
        window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val subscribeBtnDialog = premiumDialog.findViewById<Button>(R.id.btnSubscribe)
        val remindBtnDialog = premiumDialog.findViewById<TextView>(R.id.txtRemind)

        remindBtnDialog.setOnClickListener { premiumDialog.dismiss() }
        subscribeBtnDialog.setOnClickListener {
            premiumDialog.dismiss()
            // Dismisses first, then asks LiveTestListActivity.testClickListener to open the plans
            // screen.
            LiveTestListActivity.testClickListener.openPlans()
        }
        premiumDialog.show()
    }
}
