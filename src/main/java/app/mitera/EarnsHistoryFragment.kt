/*
 * Shows the affiliate payment history in a RecyclerView with three tabs: all entries, earnings,
 * and everything else. The history arrives as a JSONObject. It comes from
 * AppController.paymentDetails when the view is created, or later through onPaymentDetailsLoaded.
 * loadHistory parses its affiliate_log array into allItems and splits it into earnItems and
 * otherItems. Tab clicks swap which label style is shown and hand the matching list to the shared
 * adapter. View lookups go through the nullable view, so calls made while no view exists do
 * nothing.
 */
package app.mitera

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import callback.AffiliatePrefs
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.customTextView.GradientTextView
import com.welvodor.utils.AppUtils
import history.HistoryAdapter
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import payment.history.PaymentHistoryItem

class EarnsHistoryFragment : Fragment(), AffiliatePrefs {
    companion object {
        /**
         * Static receiver for AffiliatePrefs callbacks, pointing at whichever instance last
         * created its view; reading it before any onViewCreated throws
         * UninitializedPropertyAccessException.
         */
        lateinit var listener: AffiliatePrefs

        fun create(): EarnsHistoryFragment = EarnsHistoryFragment()
    }

    /**
     * Holds the full parsed log. loadHistory replaces this reference, while earnItems and
     * otherItems below are cleared and refilled in place, so the three lists stay in step after
     * each successful load.
     */
    private var allItems: ArrayList<PaymentHistoryItem> = ArrayList()
    private var otherItems: ArrayList<PaymentHistoryItem> = ArrayList()
    private var earnItems: ArrayList<PaymentHistoryItem> = ArrayList()
    /**
     * Created on first access and then reused, so every reload and tab switch feeds the same
     * adapter instance.
     */
    val adapter by lazy { HistoryAdapter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_earns_history, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Registered before any load, so a later onPaymentDetailsLoaded call reaches this
        // instance.
        listener = this
        val currentDateAndTime = "2024-01-01 10:57:42"
        Log.e("check_date_for", "${AppUtils.formatDateTime(currentDateAndTime)}")
        // History is loaded here only when paymentDetails is already set; otherwise the first load
        // comes through onPaymentDetailsLoaded.
        AppController.paymentDetails?.let { loadHistory(it) }
        bindClickListeners()
    }

    private fun bindClickListeners() {
        view?.findViewById<LinearLayout>(ViewIds.allTab)?.setOnClickListener { v: View -> onAllClick(v) }
        view?.findViewById<LinearLayout>(ViewIds.withdrawTab)?.setOnClickListener { v: View -> onWithdrawClick(v) }
        view?.findViewById<LinearLayout>(ViewIds.earnTab)?.setOnClickListener { v: View -> onEarnClick(v) }
    }

    /**
     * Selecting a tab hides its plain MaterialTextView and shows its GradientTextView, does the
     * reverse for the other two tabs, then shows that tab's list; the clicked view argument is
     * ignored.
     */
    private fun onAllClick(v: View) {
        view?.findViewById<MaterialTextView>(ViewIds.allText)?.visibility = View.GONE
        view?.findViewById<GradientTextView>(ViewIds.allSelectedText)?.visibility = View.VISIBLE

        view?.findViewById<MaterialTextView>(ViewIds.withdrawText)?.visibility = View.VISIBLE
        view?.findViewById<GradientTextView>(ViewIds.withdrawSelectedText)?.visibility = View.GONE

        view?.findViewById<MaterialTextView>(ViewIds.earnText)?.visibility = View.VISIBLE
        view?.findViewById<GradientTextView>(ViewIds.earnSelectedText)?.visibility = View.GONE
        submitList(allItems)
    }
    private fun onWithdrawClick(v: View) {
        view?.findViewById<MaterialTextView>(ViewIds.allText)?.visibility = View.VISIBLE
        view?.findViewById<GradientTextView>(ViewIds.allSelectedText)?.visibility = View.GONE

        view?.findViewById<MaterialTextView>(ViewIds.withdrawText)?.visibility = View.GONE
        view?.findViewById<GradientTextView>(ViewIds.withdrawSelectedText)?.visibility = View.VISIBLE

        view?.findViewById<MaterialTextView>(ViewIds.earnText)?.visibility = View.VISIBLE
        view?.findViewById<GradientTextView>(ViewIds.earnSelectedText)?.visibility = View.GONE
        submitList(otherItems)
    }
    private fun onEarnClick(v: View) {
        view?.findViewById<MaterialTextView>(ViewIds.allText)?.visibility = View.VISIBLE
        view?.findViewById<GradientTextView>(ViewIds.allSelectedText)?.visibility = View.GONE

        view?.findViewById<MaterialTextView>(ViewIds.withdrawText)?.visibility = View.VISIBLE
        view?.findViewById<GradientTextView>(ViewIds.withdrawSelectedText)?.visibility = View.GONE

        view?.findViewById<MaterialTextView>(ViewIds.earnText)?.visibility = View.GONE
        view?.findViewById<GradientTextView>(ViewIds.earnSelectedText)?.visibility = View.VISIBLE
        submitList(earnItems)
    }

    /**
     * Attaching the adapter on every call keeps the list bound even when the first load comes
     * through the callback rather than onViewCreated.
     */
    private fun loadHistory(jsonObjectData: JSONObject) {
        val list = view?.findViewById<RecyclerView>(ViewIds.historyList)
        list?.adapter = adapter

        // A missing or JSON-null affiliate_log leaves all three lists and the adapter unchanged; a
        // value that is not an array makes getJSONArray throw JSONException.
        if (jsonObjectData.has("affiliate_log") && !jsonObjectData.isNull("affiliate_log")) {
            val gson = Gson()
            val listType = object : TypeToken<ArrayList<PaymentHistoryItem>>() {}.type
            allItems = gson.fromJson(jsonObjectData.getJSONArray("affiliate_log").toString(), listType)
            earnItems.clear()
            otherItems.clear()
            // Entries whose transType equals "earn" go to earnItems, and all others, including a
            // null transType, go to otherItems. For example, types earn, withdraw, earn give sizes
            // 3, 2 and 1.
            allItems.forEachIndexed { index, paymentHistoryItem ->
                if (allItems[index].transType == "earn") {
                    earnItems.add(allItems[index])
                } else {
                    otherItems.add(allItems[index])
                }
            }
            Log.e("check_list_history", "${allItems.size}, ${earnItems.size}, ${otherItems.size}")
            // The full list is shown after each load; the tab labels are not changed here.
            adapter.setItems(allItems)
        }
    }

    private fun submitList(listData: ArrayList<PaymentHistoryItem>) {
        adapter.updateItems(listData)
    }

    override fun onCodeChanged(code: String) {

    }
    /**
     * Used for loads that arrive after the view exists; it passes the response straight to
     * loadHistory.
     */
    override fun onPaymentDetailsLoaded(response: JSONObject) {
        Log.e("check_payment_details", "loadPaymentDetails $response")
        loadHistory(response)
    }

    override fun onResume() {
        super.onResume()
    }
}
