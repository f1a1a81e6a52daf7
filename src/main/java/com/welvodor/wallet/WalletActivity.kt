/*
 * Shows the user's coin balance and a paged list of coin transactions. Both are fetched through a
 * WalletPresenter, which reports back through showCoins, showLogs and showError. The log page
 * offset lives in shared preferences under "coins_logs_offset". onCreate resets it, the logs
 * fragment's callback advances or resets it, loadCoinLogs sends it, and showLogs reads it again to
 * choose between appending and replacing. So the offset must be written before each loadCoinLogs
 * call.
 */
package com.welvodor.wallet

import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import adapters2.FragmentAdapter
import app.api2.RestApi
import fragments.LogsFragment
import app.ids.ViewIds
import app.model.WalletTransaction
import app.wallet.WalletPresenter
import app.view.WalletView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.welvodor.R
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ResultCallback

class WalletActivity : AppCompatActivity(), WalletView {

    var logsFragment: LogsFragment? = null
        private set
    lateinit var walletPresenter: WalletPresenter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)

        findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener {
            onBackClicked(this, it)
        }
        // The presenter's API client is built from the token and user id stored in preferences,
        // read once here.
        walletPresenter = WalletPresenter(RestApi.create(PrefsHelper.getInstance().getString(this, "api_tokenn"), PrefsHelper.getInstance().getString(this, "id")), this)
        logsFragment = LogsFragment.getInstance()
        logsFragment?.setResultCallback(object : ResultCallback<String> {
            override fun onSuccess(data: String) {
                // "load_more" advances the log page offset; anything else resets the list
                if (data == "load_more") {
                    // The offset is stored as a string, so it is parsed, incremented and written
                    // back: "2" becomes "3". A non-numeric stored value makes toInt throw.
                    PrefsHelper.getInstance().putString(this@WalletActivity, "coins_logs_offset", (PrefsHelper.getInstance().getString(this@WalletActivity, "coins_logs_offset").toInt() + 1).toString())
                } else {
                    logsFragment?.filter = null
                    PrefsHelper.getInstance().putString(this@WalletActivity, "coins_logs_offset", "0")
                }
                // Both reloads follow every callback, so the balance refreshes with each page of
                // logs.
                loadCoinLogs()
                loadCoins()


            }

            override fun onError(errorMessage: String) {

            }

        })
        val fragments = arrayListOf<Fragment>(logsFragment!!)
        val fragmentAdapter = FragmentAdapter(
            supportFragmentManager,
            lifecycle
        )
        fragmentAdapter.fragments = fragments
        findViewById<ViewPager2>(ViewIds.viewPager)?.adapter = fragmentAdapter
        TabLayoutMediator(
            findViewById(ViewIds.tabLayout),
            findViewById(ViewIds.viewPager)
        ) { tab: TabLayout.Tab, position: Int ->
            when (position) {
                0 -> {
                    tab.text = "My Transactions"
                }
                1 -> {
                    tab.text = "Transactions"
                }
            }
        }.attach()
        // Each new activity starts both offsets at 0, so the first log request fetches from the
        // start and showLogs replaces rather than appends.
        PrefsHelper.getInstance()
            .putString(this@WalletActivity, "coins_logs_offset", "0")
        PrefsHelper.getInstance()
            .putString(this@WalletActivity, "coins_leaderboard_offset", "0")
        loadCoins()
        loadCoinLogs()
    }

    private fun onBackClicked(activity: WalletActivity, v: View) {
        activity.onBackPressed()
    }


    /**
     * Requests 20 entries at the stored offset for the stored user id.
     */
    private fun loadCoinLogs() {
        val params = ArrayMap<String, String>()
        params.put("user_id", PrefsHelper.getInstance().getString(this, "id"))
        params.put("limit", "20")
        params.put("offset", PrefsHelper.getInstance().getString(this, "coins_logs_offset"))
        Log.e("wallet", "coinlog params: $params ")
        walletPresenter.loadLogs("get_user_coin_logs", params)
    }

    private fun loadCoins() {
        val params = ArrayMap<String, String>()
        params.put("user_id", PrefsHelper.getInstance().getString(this, "id"))
        walletPresenter.loadDetails("get_user_coins", params)
    }


    override fun showError() {
        Toast.makeText(this, "Network error", Toast.LENGTH_SHORT).show()
    }

    override fun showCoins(coins: String) {
        findViewById<TextView>(ViewIds.coinsText)?.text = coins
    }

    override fun showLogs(logsList: List<WalletTransaction>) {
        Log.e("wallet", "userlogs: $logsList")
        // An offset above 0 means a follow-up page, so the new entries are added to a copy of the
        // current list: 20 shown plus 20 received gives 40. At offset 0 the list is replaced.
        if (PrefsHelper.getInstance().getString(this, "coins_logs_offset").toInt() > 0) {
            val previousLogs = logsFragment?.logs?.toMutableList()
            if (previousLogs != null) {
                previousLogs.addAll(logsList)
                logsFragment?.logs = previousLogs
            } else {
                logsFragment?.logs = logsList
            }
        } else {
            logsFragment?.logs = logsList
        }
    }

}
