/*
 * Shows news in a two-page ViewPager2, exam updates on page 0 and newsletter on page 1, and keeps
 * the two tab headers highlighted to match the page. onCreate builds the presenter from the stored
 * token and id and gives it this activity as its callback. It then attaches the pager adapter with
 * two fragments that start with empty lists, and only then asks for "news_updates".
 * onCoursesLoaded adds a fetched link preview to each item and pushes the kept items into both
 * fragments, while onError opens a bottom dialog. The callbacks use the lateinit adapter and
 * presenter, so they depend on onCreate having run first.
 */
package com.welvodor.melvanonews

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.signin.SignInActivity
import com.welvodor.utils.PrefsHelper
import app.api2.RestApi
import app.ids.ViewIds
import app.callback.CourseListCallback
import selsatra.ExamPagerAdapter
import content.ContentFragment as NewsAdapter
import presenter.MelvanoNewsPresenter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class MelvanoNewsActivity : AppCompatActivity(), CourseListCallback {
    lateinit var newsFragmentAdapter: ExamPagerAdapter
    /**
     * Stays null until onCoursesLoaded runs. After that it holds only newsList items whose preview
     * had both a title and an image.
     */
    var newsItems: ArrayList<JSONObject>? = null
    var newsUpdateItems: ArrayList<JSONObject>? = null
    lateinit var melvanoNewsPresenter: MelvanoNewsPresenter

    /**
     * Resets both tabs to white on a transparent background, then marks one tab in blue with the
     * selected background. Any value other than "exam_updates", such as "Newsletter", selects the
     * newsletter tab.
     */
    private fun highlightSection(s: String) {
        findViewById<TextView>(ViewIds.examUpdatesTab)?.setTextColor(Color.WHITE)
        findViewById<TextView>(ViewIds.examUpdatesTab)?.setBackgroundResource(R.color.transparent)

        findViewById<TextView>(ViewIds.newsletterTab)?.setTextColor(Color.WHITE)
        findViewById<TextView>(ViewIds.newsletterTab)?.setBackgroundResource(R.color.transparent)
        if (s.equals("exam_updates")) {
            findViewById<TextView>(ViewIds.examUpdatesTab)?.setTextColor(Color.parseColor("#198afe"))
            findViewById<TextView>(ViewIds.examUpdatesTab)?.setBackgroundResource(R.drawable.selected_section_back)
        } else {
            findViewById<TextView>(ViewIds.newsletterTab)?.setTextColor(Color.parseColor("#198afe"))
            findViewById<TextView>(ViewIds.newsletterTab)?.setBackgroundResource(R.drawable.selected_section_back)
        }
    }

    /**
     * Sends the stored user id under "user_id". The result comes back through onCoursesLoaded or
     * onError.
     */
    private fun loadNewsUpdates() {
        val map = ArrayMap<String, String>()
        map["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        melvanoNewsPresenter.loadNews("news_updates", map)
    }

    override fun onCoursesLoaded(newsList: List<JSONObject>, newsUpdateList: List<JSONObject>) {
        // Runs on the main thread but moves each preview request to the IO dispatcher. Requests
        // run one after another, so loading time grows with the number of items. An item is
        // dropped if its preview has "error" or lacks either "title" or "image". Kept items are
        // changed in place: put overwrites any existing "image" and "title" keys.
        lifecycleScope.launch(Dispatchers.Main) {
            newsItems = ArrayList()
            for (item in newsList) {
                // Fetch title and image for the item's link
                val previewResponse = withContext(Dispatchers.IO) {
                    AppController.getInstance().fetchLinkPreview(item.getString("link"))
                }
                if (previewResponse.has("error"))
                    continue
                if (previewResponse.has("title") && previewResponse.has("image")) {
                    item.put("image", previewResponse.getString("image"))
                    item.put("title", previewResponse.getString("title"))
                    newsItems?.add(item)
                }
            }

            newsUpdateItems = ArrayList()
            for (item in newsUpdateList) {
                val previewResponse = withContext(Dispatchers.IO) {
                    AppController.getInstance().fetchLinkPreview(item.getString("link"))
                }
                if (previewResponse.has("error"))
                    continue
                if (previewResponse.has("title") && previewResponse.has("image")) {
                    item.put("image", previewResponse.getString("image"))
                    item.put("title", previewResponse.getString("title"))
                    newsUpdateItems?.add(item)
                }
            }

            // The loading indicators are hidden only after both lists have been fully processed.
            findViewById<ProgressBar>(ViewIds.progressBar)?.visibility = View.GONE
            findViewById<TextView>(ViewIds.loadingText)?.visibility = View.GONE
            val newsFragCont = newsFragmentAdapter
            // Both lists were assigned earlier in this same coroutine, so they are non-null here.
            // Exam updates go to the first page and the newsletter list to the second.
            newsFragCont.examUpdateFragment
                .updateItems(newsUpdateItems!!);
            newsFragCont.newsletterFragment.updateItems(newsItems!!);
        }

    }

    override fun onError(message: String) {
        // Passes the fixed connection text so the dialog takes its connection-error branch,
        // whatever message the presenter reported.
        showErrorDialog("Please check your internet connection.")
    }

    /**
     * Once assigned, this field is never set back to null, so the early return allows only one
     * dialog per activity instance.
     */
    private var errorDialog: Dialog? = null
    fun showErrorDialog(message: String) {
        if (errorDialog != null) {
            return
        }
        try {
            errorDialog = Dialog(this, R.style.DialogStyle)
                .apply {
                    setCancelable(true)
                }
            errorDialog?.setCanceledOnTouchOutside(true)
            // requestFeature has to run before setContentView, or Android throws. That is why it
            // comes before the layout is set.
            errorDialog?.window!!.requestFeature(Window.FEATURE_NO_TITLE)
            errorDialog?.window!!.setGravity(Gravity.BOTTOM)
            errorDialog?.setContentView(R.layout.login_expiry_dialog)
            errorDialog?.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            val img: ImageView? = errorDialog?.findViewById(R.id.img)
            val title: TextView? = errorDialog?.findViewById(R.id.title)
            val subtitle: TextView? = errorDialog?.findViewById(R.id.sub_title)
            val loginAgain: Button? = errorDialog?.findViewById(R.id.login_again)

            // Only this exact message changes the image and texts. Any other message keeps the
            // defaults from the layout.
            if (message.equals("Please check your internet connection.")) {
                img?.setImageResource(R.drawable.connection_error)
                title?.setText("Connection Error")
                subtitle?.setText("Seems like you've lost your internet connection. Please check" + "and try again.")
                loginAgain?.setText("Retry")
            }

            // Tells the dismiss listener that the button has already handled a session reset, so
            // the reset and the sign-in launch do not run a second time when dismiss() fires the
            // listener.
            var clicked = false
            loginAgain?.setOnClickListener {
                // For "session_error", all prefs are cleared except "app_version", then sign-in
                // opens and this activity finishes. Any other message, including the connection
                // error behind the "Retry" button, closes this task's activities through
                // finishAffinity.
                if (message.equals("session_error")) {
                    clicked = true
                    // Keep the stored app version across the session reset
                    val vCode =
                        PrefsHelper.getInstance().getString(this, "app_version")
                    PrefsHelper.getInstance().clear()
                    PrefsHelper.getInstance().putString(this, "app_version", vCode)
                    errorDialog?.dismiss()
                    val i = Intent(
                        applicationContext,
                        SignInActivity::class.java
                    )
                    startActivity(i)
                    finish()
                } else {
                    errorDialog?.dismiss()
                    finishAffinity()
                }
            }
            // Also runs when the dialog is closed by back or by an outside touch, because both are
            // enabled above. Closing it either way leads to the same outcome as pressing the
            // button.
            errorDialog?.setOnDismissListener {
                if (clicked)
                    return@setOnDismissListener
                if (message.equals("session_error")) {
                    val vCode =
                        PrefsHelper.getInstance().getString(this, "app_version")
                    PrefsHelper.getInstance().clear()
                    PrefsHelper.getInstance().putString(this, "app_version", vCode)
                    val i = Intent(
                        applicationContext,
                        SignInActivity::class.java
                    )
                    startActivity(i)
                    finish()
                } else {
                    errorDialog?.dismiss()
                    finishAffinity()
                }

            }
            errorDialog?.show()

        } catch (e: Exception) {
            // If building the dialog fails, the stack trace is printed and no dialog is shown.
            e.printStackTrace()
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_melvano_news)

        // The client is built from the values stored under "api_tokenn" and "id", and the
        // presenter reuses it for loadNews.
        val request = RestApi.create(
            PrefsHelper.getInstance().getString(this, "api_tokenn"),
            PrefsHelper.getInstance().getString(this, "id")
        )
        melvanoNewsPresenter = MelvanoNewsPresenter(request, this)
        findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener {
            onBackPressed()
        }
        findViewById<ViewPager2>(ViewIds.newsPager)?.registerOnPageChangeCallback(object :
            ViewPager2.OnPageChangeCallback() {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
            }

            // Keeps the tab highlight in step when the user swipes: position 0 marks exam updates,
            // and position 1 marks the newsletter.
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                if (position == 0) {
                    highlightSection("exam_updates")
                } else if (position == 1) {
                    highlightSection("Newsletter")
                }

            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
            }
        })


        // Both fragments are created and given empty lists before the adapter is attached. This
        // lets the pager show empty pages until onCoursesLoaded fills them.
        newsFragmentAdapter = ExamPagerAdapter(supportFragmentManager, lifecycle)
        val examUpdateFragment = NewsAdapter.getInstance()
        examUpdateFragment.setItems(ArrayList())
        newsFragmentAdapter.examUpdateFragment = examUpdateFragment
        val newsletterFragment = NewsAdapter.getInstance()
        newsletterFragment.setItems(ArrayList())
        newsFragmentAdapter.newsletterFragment = newsletterFragment
        findViewById<ViewPager2>(ViewIds.newsPager)?.adapter = newsFragmentAdapter
        findViewById<ViewPager2>(ViewIds.newsPager)?.setCurrentItem(0)

        highlightSection("exam_updates")
        // The highlight changes at once, and setCurrentItem then fires onPageSelected, which
        // applies the same highlight again.
        findViewById<TextView>(ViewIds.examUpdatesTab)?.setOnClickListener {
            highlightSection("exam_updates")
            findViewById<ViewPager2>(ViewIds.newsPager)?.setCurrentItem(0)
        }

        findViewById<TextView>(ViewIds.newsletterTab)?.setOnClickListener {
            highlightSection("Newsletter")
            findViewById<ViewPager2>(ViewIds.newsPager)?.setCurrentItem(1)
        }
        // Loading starts last because onCoursesLoaded writes into the fragments set up above.
        loadNewsUpdates()
    }

}
