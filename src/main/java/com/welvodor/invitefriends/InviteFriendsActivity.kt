/*
 * Shows the user's invite code and affiliate balance above a two-page pager (earn and history),
 * where custom tab headers are the only way to switch pages. onCreate builds the presenter from
 * the stored token and user id, wires the pager, copy and share buttons, then requests affiliate
 * details. The contract callbacks handle the result: onPaymentDetailsLoaded stores the response in
 * the activity, AppController and AffiliateStore, and showError turns the message into either a
 * retry dialog or a session-expired dialog. The presenter must be assigned before the request is
 * made.
 */
package com.welvodor.invitefriends

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.viewpager2.widget.ViewPager2

import app.mitera.AffiliateStore
import app.mitera.EarnsHistoryFragment
import app.ids.ViewIds
import app.api2.RestApi
import adapter.EarnsPagerAdapter
import presenter.InviteFriendsPresenter

import com.google.android.material.textview.MaterialTextView
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.customTextView.GradientTextView
import com.welvodor.invitefriends.contracts.InviteFriendsContract
import com.welvodor.signin.SignInActivity
import com.welvodor.utils.AppUtils
import com.welvodor.utils.PrefsHelper

import org.json.JSONObject

class InviteFriendsActivity : AppCompatActivity() , InviteFriendsContract.View{

    /**
     * Assigned in setupViewPager during onCreate; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    lateinit var earnsPagerAdapter : EarnsPagerAdapter
    /**
     * Once set, showErrorDialog returns at its first check, so this activity instance shows at
     * most one network dialog.
     */
    private var networkDialog: Dialog? = null
    private var sessionDialog: Dialog? = null
    /**
     * Assigned in onCreate before fetchAffiliateDetails, which calls it.
     */
    lateinit var inviteFriendsPresenter: InviteFriendsPresenter
    /**
     * Holds the last successful affiliate response, also copied into AppController.
     */
    private var paymentDetails: JSONObject? = null


    // The selected tab shows its gradient label and indicator, the other one its plain label
    private fun setupTabListeners() {
        findViewById<LinearLayout>(ViewIds.llFirstTab)?.setOnClickListener {
            findViewById<MaterialTextView>(ViewIds.tvFirstTabPlain)?.visibility = View.GONE
            findViewById<GradientTextView>(ViewIds.tvFirstTabGradient)?.visibility = View.VISIBLE
            findViewById<View>(ViewIds.firstTabIndicator)?.visibility = View.VISIBLE

            findViewById<MaterialTextView>(ViewIds.tvSecondTabPlain)?.visibility = View.VISIBLE
            findViewById<GradientTextView>(ViewIds.tvSecondTabGradient)?.visibility = View.GONE
            findViewById<View>(ViewIds.secondTabIndicator)?.visibility = View.INVISIBLE

            // The pager changes page only through these clicks, because swiping is turned off in
            // setupViewPager.
            findViewById<ViewPager2>(ViewIds.viewPager)?.setCurrentItem(0)
        }
        findViewById<LinearLayout>(ViewIds.llSecondTab)?.setOnClickListener {
            findViewById<MaterialTextView>(ViewIds.tvFirstTabPlain)?.visibility = View.VISIBLE
            findViewById<GradientTextView>(ViewIds.tvFirstTabGradient)?.visibility = View.GONE
            findViewById<View>(ViewIds.firstTabIndicator)?.visibility = View.INVISIBLE

            findViewById<MaterialTextView>(ViewIds.tvSecondTabPlain)?.visibility = View.GONE
            findViewById<GradientTextView>(ViewIds.tvSecondTabGradient)?.visibility = View.VISIBLE
            findViewById<View>(ViewIds.secondTabIndicator)?.visibility = View.VISIBLE

            findViewById<ViewPager2>(ViewIds.viewPager)?.setCurrentItem(1)
        }
    }

    private fun fetchAffiliateDetails() {
        // Both contract callbacks call AppUtils.dismissDialog, so success and failure both close
        // this progress dialog.
        AppUtils.run { showProgressDialog() }
        val params = ArrayMap<String, String>()
        // Uses the same "id" preference that onCreate passes to RestApi.create.
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        inviteFriendsPresenter.loadAffiliate("get_affiliate_details", params)
    }
    private fun setupViewPager() {
        // The tab listeners select pages 0 and 1, so both fragments must be added here.
        earnsPagerAdapter = EarnsPagerAdapter(supportFragmentManager, lifecycle).apply {
            addEarnFragment(AffiliateStore.earnsFragment())
            addHistoryFragment(EarnsHistoryFragment.create())
        }
        findViewById<ViewPager2>(ViewIds.viewPager)?.adapter = earnsPagerAdapter
        // Swiping would change the page without updating the tab labels and indicators.
        findViewById<ViewPager2>(ViewIds.viewPager)?.isUserInputEnabled = false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite_friends)
        findViewById<ImageView>(ViewIds.ivBack)?.setOnClickListener { onBackPressed() }

        // Built from stored preferences, so a missing token reaches the API as whatever
        // PrefsHelper returns for that key.
        inviteFriendsPresenter = InviteFriendsPresenter(
            RestApi.create(PrefsHelper.getInstance().getString(this, "api_tokenn"), PrefsHelper.getInstance().getString(this, "id")), this)

        setupViewPager()

        val clipboardManager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // This placeholder is what the copy handler checks for, so changing it here also requires
        // changing the comparison below.
        findViewById<TextView>(ViewIds.tvInviteCode)?.text = "-----"

        findViewById<ImageView>(ViewIds.ivCopyCode)?.setOnClickListener {
            // While the placeholder is still shown, nothing is written to the clipboard.
            if (findViewById<TextView>(ViewIds.tvInviteCode)?.text == "-----") {
                Toast.makeText(this, "Invite code not yet generated", Toast.LENGTH_SHORT).show()
                return@setOnClickListener
            }
            val copied = ClipData.newPlainText("studyhub_invite", findViewById<TextView>(ViewIds.tvInviteCode)?.text)
            clipboardManager.setPrimaryClip(copied)
            Toast.makeText(this, "Code copied", Toast.LENGTH_SHORT).show()
        }

        findViewById<ImageView>(ViewIds.ivShare)?.setOnClickListener {
            AppController.getInstance().logAnalyticsEvent("mel_learn_invite_share_clicked")

            val shareIntent = Intent(Intent.ACTION_SEND)
            shareIntent.type = "text/plain"
            shareIntent.putExtra(Intent.EXTRA_TEXT,
                "I am learning for FREE on Studyhub app & mastering my concepts. " +
                        "You should join Studyhub too !\n\n" +
                        "Use my invite code ${findViewById<TextView>(ViewIds.tvInviteCode)?.text} " +
                        "and get 15 days Studyhub Plus subscription.\n \n" +
                        "Click :  https://studyhub.example/share"
            )
            // The chooser asks for a target app on every click instead of using a saved default.
            startActivity(Intent.createChooser(shareIntent, "Invite Using"))
        }

        // Runs after the presenter and pager exist, so the response has a screen to fill.
        fetchAffiliateDetails()
        setupTabListeners()
    }

    override fun onPaymentDetailsLoaded(response: JSONObject) {

        Log.e("check_payment_details", response.toString())
        // Dismissed before parsing, so a missing key still closes the progress dialog.
        AppUtils.dismissDialog()
        // getString throws JSONException when a key is missing, and anything assigned before the
        // throw stays set. For example, without "affiliate_link" the balance is shown and the
        // details are saved, but the link is never stored.
        try {
            paymentDetails = response
            AppController.paymentDetails = response
            findViewById<MaterialTextView>(ViewIds.tvAffiliateBalance)?.text = response.getString("affiliate_balance")
            AffiliateStore.prefs.saveDetails(response)
            AffiliateStore.prefs.setAffiliateLink(response.getString("affiliate_link"))
        } catch (e: Exception) {
            Log.e("check_payment_details", "exception ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * The presenter's message is replaced unless it reports an expired session, so every other
     * reported error opens the network dialog.
     */
    override fun showError(message: String) {
        AppUtils.dismissDialog()
        // A message such as "Invalid token" matches case-insensitively and becomes
        // "session_error", while a message like "timeout" becomes the network text.
        showErrorDialog(if (message.contains("Token", ignoreCase = true)) "session_error" else "Please check your internet connection.")
    }

    fun showErrorDialog(message: String) {
        // A network dialog that was cancelled still leaves this field set, so later calls return
        // here.
        if (networkDialog != null) return
        try {
            // Only the two exact strings produced by showError lead to a dialog; any other message
            // shows nothing.
            if (message == "Please check your internet connection.") {
                networkDialog = Dialog(this)
                networkDialog?.apply {
                    requestWindowFeature(Window.FEATURE_NO_TITLE)
                    setCancelable(true)
                    setCanceledOnTouchOutside(true)
                    setContentView(R.layout.dialog_network_issue)
                    window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // Retrying recreates the activity, which runs onCreate again and repeats the
                    // affiliate request.
                    findViewById<Button>(R.id.btnRetry)?.setOnClickListener { restartActivity() }
                    show()
                }
            }
            if (message == "session_error") showSessionExpiredDialog()
        } catch (e: Exception) { e.printStackTrace()}
    }

    /**
     * The network dialog is dismissed first so it does not leak with the finishing activity.
     */
    private fun restartActivity() {
        networkDialog?.dismiss()
        finish()
        startActivity(Intent(this, InviteFriendsActivity::class.java))
    }

    private fun showSessionExpiredDialog() {
        sessionDialog = Dialog(this)
        sessionDialog?.apply {
            requestWindowFeature(Window.FEATURE_NO_TITLE)
            // Because it cannot be cancelled, the login link is the only way out, and that link
            // always logs the user out.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            setContentView(R.layout.dialog_session_expired)
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            findViewById<TextView>(R.id.tvLogin)?.setOnClickListener { logoutUser() }
            show()
        }
    }

    // Clears the stored session but keeps the saved app version
    private fun logoutUser() {
        sessionDialog?.dismiss()
        val appVersion = PrefsHelper.getInstance().getString(this, "app_version")
        // clear() also removes the app version, so the version is read beforehand and written back
        // afterwards.
        PrefsHelper.getInstance().clear()
        PrefsHelper.getInstance().putString(this, "app_version", appVersion)
        startActivity(Intent(applicationContext, SignInActivity::class.java))
        finish()
    }

}
