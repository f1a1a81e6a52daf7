/*
 * Shows a promotional screen for one paid service, chosen by the "service" string extra in the
 * launching intent. onCreate first inflates the layout and builds a RestPresenter from two stored
 * preference values. It then fills a shared set of title, image, subtitle and feature views with
 * that service's fixed text and hides the mentoring-only views for four of the services. The back
 * button calls onBackPressed, and the plans button calls openHome, which opens HomeActivity and
 * closes this screen. A result callback stores whether a returned payment was cancelled in
 * paymentCancelled.
 */
package com.welvodor.premiumservices

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import app.api2.RestApi
import app.ids.ViewIds
import app.presenter9.RestPresenter
import com.welvodor.R
import com.welvodor.home.HomeActivity
import com.welvodor.utils.PrefsHelper
import contract.CommentView

/**
 * Implements CommentView so that it can pass itself as the view argument when onCreate builds the
 * presenter.
 */
class PremiumServicesActivity : AppCompatActivity(), CommentView {
    /**
     * Assigned only in onCreate, so reading it before onCreate has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var presenter: RestPresenter
    /**
     * Starts false and changes only inside the paymentLauncher callback.
     */
    private var paymentCancelled = false

    /**
     * Registered in a property initializer so that registration happens before the activity
     * reaches the started state, which registerForActivityResult requires.
     */
    private val paymentLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            // Only a RESULT_OK result with a non-null "payment_cancel" extra touches the flag, so
            // a cancelled result or a missing extra leaves the previous value.
            result.data?.getStringExtra("payment_cancel")?.let {
                // The comparison is exact: "1" sets true, while any other string, such as "0" or
                // "true", sets false.
                paymentCancelled = it == "1"
            }
        }
    }

    private fun onBackButtonClick(view: View) {
        onBackPressed()
    }

    /**
     * Goes straight to openHome.
     */
    private fun onShowPlansClick(view: View) {

            openHome()

    }

    fun openHome() {
        // The explicit target is HomeActivity.
        val intent = Intent(this@PremiumServicesActivity, HomeActivity::class.java)
        // The extra's value is an empty string, so only the "show_plans" key carries information.
        intent.putExtra("show_plans", "")
        startActivity(intent)
        // Finishing here removes this screen from the back stack, so pressing back on the home
        // screen does not return to it.
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before any findViewById call below, because lookups against a layout that is
        // not yet set return null.
        setContentView(R.layout.activity_premium_services)
        // The safe call means a layout without this view simply gets no back handler instead of
        // crashing.
        val backButton = findViewById<ImageView>(ViewIds.backButton)
        backButton?.setOnClickListener { view ->
            onBackButtonClick(view)
        }

        // The token and user values are read from preferences under the keys "api_tokenn" and
        // "id", exactly as spelled. The presenter is created before the content is chosen and does
        // not depend on the service extra.
        presenter = RestPresenter(
            RestApi.create(
                PrefsHelper.getInstance().getString(this, "api_tokenn"),
                PrefsHelper.getInstance().getString(this, "id")
            ), this
        )
        // A missing intent or missing extras make this null, which makes service null and sends
        // the when to its else branch.
        var extras = intent?.extras
        try {
            var service = extras?.getString("service")
            // Matching is exact and case-sensitive, so "speed" selects the speed test branch while
            // "Speed" or "short_notes" fall through to personal mentoring.
            when (service) {
                "exer" -> {
                    // Most branches write the same group of views: toolbar title, service image,
                    // title, subtitle and three feature title/description pairs. Only the strings
                    // and the drawable differ between branches.
                    findViewById<TextView>(ViewIds.toolbarTitle)?.setText("Exercises")
                    findViewById<ImageView>(ViewIds.serviceImage)?.setImageResource(R.drawable.new_welcome_card_3)
                    findViewById<TextView>(ViewIds.serviceTitle)?.setText("Exercises")
                    findViewById<TextView>(ViewIds.serviceSubtitle)?.setText("Exercises are part of Brightpath add-ons")
                    findViewById<TextView>(ViewIds.firstFeatureTitle)?.setText("Solve Hard Questions")
                    findViewById<TextView>(ViewIds.firstFeatureDescription)?.setText("Practice exhaustively by solving difficult questions")
                    findViewById<TextView>(ViewIds.secondFeatureTitle)?.setText("Enhanced Learning")
                    findViewById<TextView>(ViewIds.secondFeatureDescription)?.setText("Instant application of previously learnt concepts")
                    findViewById<TextView>(ViewIds.thirdFeatureTitle)?.setText("Improved Score")
                    findViewById<TextView>(ViewIds.thirdFeatureDescription)?.setText(" Practicing difficult questions is what helps you improve your score in exam")
                    // Views that only belong to the mentoring service are hidden
                    findViewById<ImageView>(ViewIds.mentoringIcon)?.visibility = View.GONE
                    findViewById<ImageView>(ViewIds.mentoringImage)?.visibility = View.GONE
                    findViewById<TextView>(ViewIds.mentoringText)?.visibility = View.GONE
                    findViewById<ImageView>(ViewIds.mentoringBadge)?.visibility = View.GONE
                    findViewById<CardView>(ViewIds.mentoringCard)?.visibility = View.GONE
                }

                "SHORT_NOTES" -> {
                    // The key here is upper case, unlike the other service keys, so the caller
                    // must send it exactly as "SHORT_NOTES".
                    findViewById<TextView>(ViewIds.toolbarTitle)?.setText("Short Notes")
                    findViewById<ImageView>(ViewIds.serviceImage)?.setImageResource(R.drawable.short_notes_design)
                    findViewById<TextView>(ViewIds.serviceTitle)?.setText("Short Notes")
                    findViewById<TextView>(ViewIds.serviceSubtitle)?.setText("Short Notes are part of Brightpath Plus subscription")
                    findViewById<TextView>(ViewIds.firstFeatureTitle)?.setText("Quick Revision")
                    findViewById<TextView>(ViewIds.firstFeatureDescription)?.setText("Having the short notes saves ample amount of time in revising the relevant concept")
                    findViewById<TextView>(ViewIds.secondFeatureTitle)?.setText("Easy Application")
                    findViewById<TextView>(ViewIds.secondFeatureDescription)?.setText("Short notes help you apply the concept directly on the practice question")
                    findViewById<TextView>(ViewIds.thirdFeatureTitle)?.setText("Better Understanding")
                    findViewById<TextView>(ViewIds.thirdFeatureDescription)?.setText("Hard to remember formulas and definitions can be learnt multiple times along with the questions")
                    findViewById<ImageView>(ViewIds.mentoringIcon)?.visibility = View.GONE
                    findViewById<ImageView>(ViewIds.mentoringImage)?.visibility = View.GONE
                    findViewById<TextView>(ViewIds.mentoringText)?.visibility = View.GONE
                    findViewById<ImageView>(ViewIds.mentoringBadge)?.visibility = View.GONE
                    findViewById<CardView>(ViewIds.mentoringCard)?.visibility = View.GONE
                }

                "speed" -> {
                    findViewById<TextView>(ViewIds.toolbarTitle)?.setText("Speed Test")
                    findViewById<ImageView>(ViewIds.serviceImage)?.setImageResource(R.drawable.new_welcome_card_2)
                    findViewById<TextView>(ViewIds.serviceTitle)?.setText("Speed Test")
                    findViewById<TextView>(ViewIds.serviceSubtitle)?.setText("Speed Tests are part of Brightpath add-ons")
                    findViewById<TextView>(ViewIds.firstFeatureTitle)?.setText("Improve Speed")
                    findViewById<TextView>(ViewIds.firstFeatureDescription)?.setText("Practice to solve easy questions quickly")
                    findViewById<TextView>(ViewIds.secondFeatureTitle)?.setText("Strengthen Concept")
                    findViewById<TextView>(ViewIds.secondFeatureDescription)?.setText("Easier questions helps improve strengthening concepts")
                    findViewById<TextView>(ViewIds.thirdFeatureTitle)?.setText("Pressure Handling")
                    findViewById<TextView>(ViewIds.thirdFeatureDescription)?.setText("Learn to manage exam pressure handling with time running fast")
                    findViewById<ImageView>(ViewIds.mentoringIcon)?.visibility = View.GONE
                    findViewById<ImageView>(ViewIds.mentoringImage)?.visibility = View.GONE
                    findViewById<TextView>(ViewIds.mentoringText)?.visibility = View.GONE
                    findViewById<ImageView>(ViewIds.mentoringBadge)?.visibility = View.GONE
                    findViewById<CardView>(ViewIds.mentoringCard)?.visibility = View.GONE
                }

                "report_Addon" -> {
                    // The toolbar text keeps a trailing space, while the service title below has
                    // none.
                    findViewById<TextView>(ViewIds.toolbarTitle)?.setText("Performance Reports ")
                    findViewById<ImageView>(ViewIds.serviceImage)?.setImageResource(R.drawable.performance_report_addon)
                    findViewById<TextView>(ViewIds.serviceTitle)?.setText("Performance Reports")
                    // The trailing spaces in this subtitle are displayed as part of the text.
                    findViewById<TextView>(ViewIds.serviceSubtitle)?.setText("Performance reports are part of Brightpath plus subscription  ")
                    findViewById<TextView>(ViewIds.firstFeatureTitle)?.setText("Course Reports")
                    findViewById<TextView>(ViewIds.firstFeatureDescription)?.setText("Unlock all your Foundation & Crash course reports to analyse your weakness in a chapter")
                    findViewById<TextView>(ViewIds.secondFeatureTitle)?.setText("Test Reports")
                    findViewById<TextView>(ViewIds.secondFeatureDescription)?.setText("Unlock all your reports from Mock Test, Full length test & All India Test Series to analyse where you stand in competition")
                    findViewById<TextView>(ViewIds.thirdFeatureTitle)?.setText("Assessment Reports")
                    findViewById<TextView>(ViewIds.thirdFeatureDescription)?.setText("Unlock your assessment test reports to know your weak chapters")
                    findViewById<ImageView>(ViewIds.mentoringIcon)?.visibility = View.GONE
                    findViewById<ImageView>(ViewIds.mentoringImage)?.visibility = View.GONE
                    findViewById<TextView>(ViewIds.mentoringText)?.visibility = View.GONE
                    findViewById<ImageView>(ViewIds.mentoringBadge)?.visibility = View.GONE
                    findViewById<CardView>(ViewIds.mentoringCard)?.visibility = View.GONE
                }

                "live_class" -> {
                    // This branch sets only the toolbar title, image, title and subtitle. The
                    // feature texts and the mentoring views keep whatever the layout defines.
                    findViewById<TextView>(ViewIds.toolbarTitle)?.setText("Live Classes")
                    findViewById<ImageView>(ViewIds.serviceImage)?.setImageResource(R.drawable.new_welcome_card_4)
                    findViewById<TextView>(ViewIds.serviceTitle)?.setText("Live Classes")
                    findViewById<TextView>(ViewIds.serviceSubtitle)?.setText("Live classes are part of Brightpath Plus subscription")
                }

                // Missing or unrecognised service falls back to personal mentoring
                else -> {
                    // This is the only branch that fills the fourth feature pair. It hides no
                    // mentoring views, so they stay as the layout declares them.
                    findViewById<TextView>(ViewIds.toolbarTitle)?.setText("Personal Mentoring")
                    findViewById<ImageView>(ViewIds.serviceImage)?.setImageResource(R.drawable.new_welcome_card_5)
                    findViewById<TextView>(ViewIds.serviceTitle)?.setText("Personal Mentoring")
                    findViewById<TextView>(ViewIds.serviceSubtitle)?.setText("Mentoring is part of Brightpath Plus subscription")
                    findViewById<TextView>(ViewIds.firstFeatureTitle)?.setText("JEE Success Strategy")
                    // The embedded "\n" forces line breaks at fixed points in the description.
                    findViewById<TextView>(ViewIds.firstFeatureDescription)?.setText("Personalized Strategy to ensure your\n success in JEE")
                    findViewById<TextView>(ViewIds.secondFeatureTitle)?.setText("Study Plan")
                    findViewById<TextView>(ViewIds.secondFeatureDescription)?.setText("Customize coursework taking into\n account your weak areas and backlogs")
                    findViewById<TextView>(ViewIds.thirdFeatureTitle)?.setText("Performance Analysis")
                    findViewById<TextView>(ViewIds.thirdFeatureDescription)?.setText("Insights on your performance and rank\nprojections by experienced mentors")
                    findViewById<TextView>(ViewIds.fourthFeatureTitle)?.setText("Doubt Clearance")
                    findViewById<TextView>(ViewIds.fourthFeatureDescription)?.setText("Academic help from mentors\nanyway-anytime")
                }
            }

            // The listener is attached after the when and inside the try. If any earlier call
            // throws, the plans button gets no handler.
            findViewById<Button>(ViewIds.viewPlansButton)?.setOnClickListener { view ->
                onShowPlansClick(view)
            }
        } catch (e: Exception) {
            // Any Exception thrown while reading extras or updating views ends up here. The stack
            // trace and a log line are written, and the screen keeps whatever was set before the
            // failure.
            e.printStackTrace()
            // Logged under the tag "PremiumService" at error level. The activity is not finished,
            // so the user still sees the partly filled layout.
            Log.e("PremiumService", "Please check intent parameters")
        }
    }
}
