/*
 * Lets the user confirm a phone number and email before moving on to PaymentActivity, while a
 * rotating name-and-text testimonial is shown below. onCreate builds a PaymentPresenter, fills the
 * name, phone and email fields from PrefsHelper, reads the plan and price extras, wires the click
 * handlers and starts a Handler loop that pushes entries through a LiveData. The phone and email
 * fields each switch between a Save and an Edit state, and phoneLocked and emailLocked let one
 * programmatic setText pass through the text watchers without switching to Save. Submit validates
 * both fields, stores them under payment_email and payment_phone, and asks the presenter to run
 * update_email; when showError is called, the dialog closes and PaymentActivity starts with the
 * forwarded extras. onDestroy clears the Handler so the loop ends with the screen.
 */
package com.welvodor.payment

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.api2.RestApi
import app.ids.ViewIds
import app.model.StudentDetails
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView
import com.welvodor.R
import com.welvodor.customTextView.GradientTextView
import com.welvodor.payment.contracts.PaymentActivityContract
import com.welvodor.utils.AppUtils
import com.welvodor.utils.PrefsHelper
import org.json.JSONObject
import payment.presenter.PaymentPresenter
import analytics.Analytics as AnalyticsLogger
import com.welvodor.utils.AppUtils.showKeyboard
import com.welvodor.utils.AppUtils.showProgressDialog
import validation.Validator

/**
 * The PaymentPresenter created in onCreate is given this activity as its view, so its results
 * arrive through the contract callbacks below.
 */
class ActivityConfirmPayment : AppCompatActivity(), PaymentActivityContract.View {

    /**
     * Set from a saved payment_email when the screen opens, or from the trimmed field in
     * saveContactDetails; sent as the email parameter of update_email.
     */
    private var email = ""
    /**
     * Set only in saveContactDetails to the trimmed field text, and stored with countryCode in
     * front of it.
     */
    private var phone = ""
    /**
     * Holds whatever precedes the last ten characters of the stored phone string, split off in
     * setupInputWatchers; it is empty when that string is exactly ten characters long. It is
     * prepended again when payment_phone is saved, so a later open splits it the same way.
     */
    private var countryCode = ""
    /**
     * This field and the five below are copied from the launching Intent by readIntentExtras, each
     * defaulting to an empty string, and proceedToPayment forwards them unchanged.
     */
    private var planId = ""
    private var amount = ""
    private var currentSelectedPlan = ""
    private var discountPrice = ""
    private var pendingRewardPoints = ""
    private var deductedRewardPoints = ""


    /**
     * One-shot flag. While it is true, the phone watcher's next onTextChanged only hides the
     * Save/Edit layout for text under ten characters, instead of switching to Save, and then
     * clears the flag. It is set just before the stored number is written into the field.
     */
    var phoneLocked = false
    /**
     * Plays the same one-shot role for the email watcher. While it is set, the next change hides
     * the layout only if the text is empty. It is set just before a saved payment_email is written
     * into the field.
     */
    var emailLocked = false

    /**
     * Built in onCreate before any click can reach saveContactDetails, which calls processPayment
     * on it.
     */
    lateinit var confirmDetailsPresenter: PaymentPresenter
    /**
     * Assigned the AnalyticsLogger object in onCreate and used only for the payment_initiated
     * event.
     */
    lateinit var logger: AnalyticsLogger

    /**
     * Written only by the rotation Runnable through postValue. The read-only testimonials view
     * below is what startTestimonialRotation observes.
     */
    val mutableTestimonials = MutableLiveData<StudentDetails>()
    val testimonials: LiveData<StudentDetails> get() = mutableTestimonials


    /**
     * Used both as the delay before the first change and as the gap between changes, so the first
     * entry appears six seconds after onCreate.
     */
    val rotateIntervalMs = 6000L
    /**
     * Created while the activity is being constructed, so its posts run on that thread's looper.
     * The rotation Runnable reposts itself here, and onDestroy clears every pending post.
     */
    val handler = Handler()
    /**
     * startTestimonialRotation replaces the starting 4 with 0 before any tick reads it. Each tick
     * increments the index before reading, so the first entry shown is index 1.
     */
    var currentIndex = 4

    /**
     * Order matters here. setupInputWatchers attaches the watchers before it writes the stored
     * phone and email, so those writes take the locked branches. readIntentExtras must run before
     * proceedToPayment can forward anything.
     */
    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirm_payment)

        // Log payment_initiated when this screen is opened
        logger = AnalyticsLogger
        logger.logEvent("payment_initiated")

        // The API client is built from the stored api_tokenn and id values, and this activity is
        // passed as the view that receives the presenter's callbacks.
        confirmDetailsPresenter = PaymentPresenter(
            RestApi.create(PrefsHelper.getInstance().getString(this, "api_tokenn"), PrefsHelper.getInstance().getString(this, "id")),
            this
        )

        setupInputWatchers()
        readIntentExtras()
        setupClickListeners()

        // No entry is shown until the first tick, one rotateIntervalMs after this call, so the
        // testimonial views keep their layout text until then.
        startTestimonialRotation()

    }

    override fun onDestroy() {
        // Stops the testimonial loop so it does not outlive this screen.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }

    /**
     * Each view lookup is null-safe, so a layout that lacks one of these ids just leaves that
     * action unwired. Every listener forwards to one private handler below.
     */
    private fun setupClickListeners() {
        // Close (X)
        findViewById<ImageView>(ViewIds.closeButton)?.setOnClickListener { onCloseClicked(it) }

        // WhatsApp
        findViewById<ImageView>(ViewIds.whatsAppButton)?.setOnClickListener { openWhatsApp(it) }

        // Phone Save/Edit
        findViewById<LinearLayout>(ViewIds.phoneSaveLayout)?.setOnClickListener { onPhoneSaveClicked(it) }

        // Email Save/Edit
        findViewById<LinearLayout>(ViewIds.emailSaveLayout)?.setOnClickListener { onEmailSaveClicked(it) }

        // Submit button
        findViewById<Button>(ViewIds.submitButton)?.setOnClickListener { onSubmitClicked(it) }
    }

    // ─── PaymentActivityContract.View ─────────────────────────────────────

    override fun showError(message: String) {
        // This is the path that moves on: it closes the progress dialog opened by
        // saveContactDetails and launches PaymentActivity. The message argument is not displayed.
        AppUtils.dismissDialog()
        proceedToPayment()
    }

    /**
     * This callback and the five below have empty bodies, so this screen does not react to any of
     * them.
     */
    override fun onPaymentsLoaded(paymentList: List<JSONObject>) {}
    override fun onPaymentCreated(data: JSONObject) {}
    override fun onPaymentSucceeded(response: JSONObject) {}
    override fun onPaymentFailed(response: JSONObject) {}
    override fun onPaymentStatusUpdated(data: JSONObject) {}
    override fun onPaymentDetailsLoaded(data: JSONObject) {}

    // ─── Click handlers ───────────────────────────────────────────────────

    private fun onCloseClicked(view: View) {
        // Closes only this screen; nothing is saved and no presenter call is made.
        finish()
    }

    private fun openWhatsApp(view: View) {
        // Opens the fixed chat link with ACTION_VIEW, so whichever installed app handles that URL
        // takes over.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/910000000000"))
        startActivity(intent)
    }

    /**
     * Acts on the current label. From Save, it validates and, on success, locks the field and
     * shows the verified icon with an Edit label. From any other label, it returns to Save and
     * reopens the field for typing. If validation fails, the Save state stays as it was.
     */
    private fun onPhoneSaveClicked(view: View) {
        if (findViewById<GradientTextView>(ViewIds.phoneSaveText)?.text == "Save") {
            // Both checks run on the same trimmed text, and their combined result is read through
            // isValid; how a failure is reported is up to Validator.
            val validator = Validator.with(this)
            validator.checkNotEmpty(
                findViewById<AppCompatEditText>(ViewIds.phoneEditText)?.text?.trim().toString(),
                "Please enter phone number"
            )
            validator.checkPhone(
                findViewById<AppCompatEditText>(ViewIds.phoneEditText)?.text?.trim().toString(),
                "Please enter valid phone number"
            )

            if (validator.isValid()) {
                AppUtils.hideKeyboard(this)
                // Disabling the field is what marks the number as saved. The text does not change,
                // so the watcher is not triggered.
                findViewById<EditText>(ViewIds.phoneEditText)?.isEnabled = false
                findViewById<LinearLayout>(ViewIds.phoneSaveLayout)?.visibility = View.VISIBLE
                findViewById<ShapeableImageView>(ViewIds.phoneVerifiedImage)?.visibility = View.VISIBLE
                findViewById<GradientTextView>(ViewIds.phoneSaveText)?.visibility = View.VISIBLE
                findViewById<GradientTextView>(ViewIds.phoneSaveText)?.text = "Edit"
            }
        } else {
            // After this reset, the next edit goes through the unlocked watcher, which keeps Save
            // visible only at exactly ten characters.
            findViewById<GradientTextView>(ViewIds.phoneSaveText)?.text = "Save"
            findViewById<AppCompatEditText>(ViewIds.phoneEditText)?.isEnabled = true
            findViewById<AppCompatEditText>(ViewIds.phoneEditText)?.showKeyboard()
        }
    }

    /**
     * Works like the phone toggle, except that the Edit branch only re-enables the field and opens
     * the keyboard. The label becomes Save again once the user changes the text, because the
     * unlocked email watcher sets Save on any non-empty change.
     */
    private fun onEmailSaveClicked(view: View) {
        if (findViewById<GradientTextView>(ViewIds.emailSaveText)?.text == "Save") {
            val validator = Validator.with(this)
            validator.checkNotEmpty(
                findViewById<EditText>(ViewIds.emailEditText)?.text?.trim().toString(),
                "Please enter email address"
            )
            validator.checkEmail(
                findViewById<EditText>(ViewIds.emailEditText)?.text?.trim().toString(),
                "Please enter valid email address"
            )

            if (validator.isValid()) {
                AppUtils.hideKeyboard(this)
                findViewById<EditText>(ViewIds.emailEditText)?.isEnabled = false
                findViewById<LinearLayout>(ViewIds.emailSaveLayout)?.visibility = View.VISIBLE
                findViewById<ShapeableImageView>(ViewIds.emailVerifiedImage)?.visibility = View.VISIBLE
                findViewById<GradientTextView>(ViewIds.emailSaveText)?.visibility = View.VISIBLE
                findViewById<GradientTextView>(ViewIds.emailSaveText)?.text = "Edit"
            }
        } else {
            findViewById<EditText>(ViewIds.emailEditText)?.isEnabled = true
            findViewById<EditText>(ViewIds.emailEditText)?.showKeyboard()
        }
    }

    /**
     * Runs all four checks on both fields whatever their Save/Edit state, so the user can submit
     * without pressing Save. It goes on to saveContactDetails only when every check passes.
     */
    private fun onSubmitClicked(view: View) {
        val validator = Validator.with(this)
        validator.checkNotEmpty(
            findViewById<AppCompatEditText>(ViewIds.phoneEditText)?.text?.trim().toString(),
            "Please enter phone number"
        )
        validator.checkPhone(
            findViewById<AppCompatEditText>(ViewIds.phoneEditText)?.text?.trim().toString(),
            "Please enter valid phone number"
        )
        validator.checkNotEmpty(
            findViewById<EditText>(ViewIds.emailEditText)?.text?.trim().toString(),
            "Please enter email address"
        )
        validator.checkEmail(
            findViewById<EditText>(ViewIds.emailEditText)?.text?.trim().toString(),
            "Please enter valid email address"
        )

        if (validator.isValid()) {
            saveContactDetails()
        }
    }

    // ─── Input Setup ─────────────────────────────────────────────────────

    @SuppressLint("SetTextI18n")
    private fun setupInputWatchers() {
        // Attaches both watchers first, then fills name, phone and email from PrefsHelper. Because
        // the watchers already exist, each setText here calls onTextChanged, and the lock flag set
        // just before makes that first call take the locked branch.
        findViewById<AppCompatEditText>(ViewIds.phoneEditText)?.addTextChangedListener(object : TextWatcher {
            // In the unlocked state, Save appears only at exactly ten characters: typing the tenth
            // digit shows Save, and an eleventh hides the whole layout. In the locked state, the
            // layout is hidden only below ten characters. Either way the flag is then cleared, so
            // only one change is treated as locked.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.e("check_phone_text", "length--- ${s?.length}, s--- $s, start--- $start, before--- $before, count--- $count")
                if (!phoneLocked) {
                    if (s?.toString()?.length!! == 10) {
                        findViewById<LinearLayout>(ViewIds.phoneSaveLayout)?.visibility = View.VISIBLE
                        findViewById<ShapeableImageView>(ViewIds.phoneVerifiedImage)?.visibility = View.GONE
                        findViewById<GradientTextView>(ViewIds.phoneSaveText)?.visibility = View.VISIBLE
                        findViewById<GradientTextView>(ViewIds.phoneSaveText)?.text = "Save"
                    } else {
                        findViewById<LinearLayout>(ViewIds.phoneSaveLayout)?.visibility = View.GONE
                    }
                } else {
                    if (s?.toString()?.length!! < 10) {
                        findViewById<LinearLayout>(ViewIds.phoneSaveLayout)?.visibility = View.GONE
                    }
                }
                phoneLocked = false
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {}
        })

        findViewById<EditText>(ViewIds.emailEditText)?.addTextChangedListener(object : TextWatcher {
            // In the unlocked state, any non-empty text shows Save and hides the verified icon,
            // and empty text hides the layout. In the locked state, only empty text hides it, so a
            // prefilled address keeps the layout visible as set below.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                Log.e("check_email_text", "length--- ${s?.length}, s--- $s, start--- $start, before--- $before, count--- $count")
                if (!emailLocked) {
                    if (s?.toString()?.length!! >= 1) {
                        findViewById<LinearLayout>(ViewIds.emailSaveLayout)?.visibility = View.VISIBLE
                        findViewById<ShapeableImageView>(ViewIds.emailVerifiedImage)?.visibility = View.GONE
                        findViewById<GradientTextView>(ViewIds.emailSaveText)?.visibility = View.VISIBLE
                        findViewById<GradientTextView>(ViewIds.emailSaveText)?.text = "Save"
                    } else {
                        findViewById<LinearLayout>(ViewIds.emailSaveLayout)?.visibility = View.GONE
                    }
                } else {
                    if (s?.toString()?.length!! == 0) {
                        findViewById<LinearLayout>(ViewIds.emailSaveLayout)?.visibility = View.GONE
                    }
                }
                emailLocked = false
            }

            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {}
        })

        // The name is display-only: the field is disabled and filled from the stored name value.
        findViewById<EditText>(ViewIds.nameEditText)?.isEnabled = false
        findViewById<EditText>(ViewIds.nameEditText)?.setText(PrefsHelper.getInstance().getString(this, "name").toString())
        // The last 10 digits are the number, the rest is the country code
        if (PrefsHelper.getInstance().getString(this, "payment_phone").isEmpty()) {
            // Used when no payment phone was saved, taking the stored phone value instead. Both
            // branches lock and disable the field the same way before writing the number.
            phoneLocked = true
            findViewById<AppCompatEditText>(ViewIds.phoneEditText)?.isEnabled = false
            // Worked example: a stored 919876543210 reverses to 012345678919. Its first ten
            // characters, reversed back, give 9876543210 for the field. reverse() changes
            // stringStr in place, so the next substring reads the reversed remainder 19, which
            // becomes countryCode 91. The string needs at least ten characters for substring(0,
            // 10).
            val stringStr = StringBuffer(PrefsHelper.getInstance().getString(this, "phone"))
            val revStr = stringStr.reverse().substring(0, 10)
            val cc = stringStr.substring(10, stringStr.length)
            val strBuffer = StringBuffer(revStr)
            val ccuntryCode = StringBuffer(cc)
            val number = strBuffer.reverse()
            countryCode = ccuntryCode.reverse().toString()
            findViewById<AppCompatEditText>(ViewIds.phoneEditText)?.setText(number)
        } else {
            // A saved payment_phone takes priority. saveContactDetails wrote it as countryCode
            // plus the ten-digit field, so this split recovers both parts.
            phoneLocked = true
            findViewById<AppCompatEditText>(ViewIds.phoneEditText)?.isEnabled = false
            val stringStr = StringBuffer(PrefsHelper.getInstance().getString(this, "payment_phone"))
            val revStr = stringStr.reverse().substring(0, 10)
            val cc = stringStr.substring(10, stringStr.length)
            val strBuffer = StringBuffer(revStr)
            val ccuntryCode = StringBuffer(cc)
            val number = strBuffer.reverse()
            countryCode = ccuntryCode.reverse().toString()
            findViewById<AppCompatEditText>(ViewIds.phoneEditText)?.setText(number)
        }

        // With no saved email, the field starts empty and editable and setText is skipped, so the
        // email watcher is not triggered here.
        if (PrefsHelper.getInstance().getString(this, "payment_email").isEmpty()) {
            findViewById<EditText>(ViewIds.emailEditText)?.isEnabled = true
            findViewById<LinearLayout>(ViewIds.emailSaveLayout)?.visibility = View.GONE
        } else {
            // A saved address is shown locked. The flag is set before setText, so the watcher
            // keeps the layout visible instead of switching to Save.
            emailLocked = true
            findViewById<LinearLayout>(ViewIds.emailSaveLayout)?.visibility = View.VISIBLE
            findViewById<EditText>(ViewIds.emailEditText)?.isEnabled = false
            email = PrefsHelper.getInstance().getString(this, "payment_email")
            findViewById<EditText>(ViewIds.emailEditText)?.setText(email)
        }
    }

    // ─── Intent ───────────────────────────────────────────────────────────

    private fun readIntentExtras() {
        // Any missing extra becomes an empty string, so proceedToPayment forwards a non-null value
        // for each of them.
        amount = intent.getStringExtra("amount") ?: ""
        planId = intent.getStringExtra("plan_id") ?: ""
        currentSelectedPlan = intent.getStringExtra("current_selected_plan") ?: ""
        discountPrice = intent.getStringExtra("discount_price") ?: ""
        pendingRewardPoints = intent.getStringExtra("pending_reward_points") ?: ""
        deductedRewardPoints = intent.getStringExtra("deducted_reward_points") ?: ""
        Log.e("check_payment_options", "111 planId $planId, toPay $amount")
    }


    /**
     * Picks the list once, by stream_name: ENGINEERING gets the engineering list, and any other
     * value, including empty, gets the other list. The observer is tied to this activity's
     * lifecycle, so updates reach the views only while it is started.
     */
    private fun startTestimonialRotation() {
        currentIndex = 0
        testimonials.observe(this) { showTestimonial(it) }
        if (PrefsHelper.getInstance().getString(this, "stream_name") == "ENGINEERING") {
            // Each tick rebuilds the whole list, steps the index and posts that entry. postValue
            // hands it to the main thread, where the observer calls showTestimonial.
            val r = object : Runnable {
                override fun run() {
                    // Post again first
                    handler.postDelayed(this, rotateIntervalMs)

                    // Update to next item, starting over at the end of the list
                    currentIndex++
                    val list = getEngineeringTestimonials()
                    // The engineering list holds 1505 entries, so the index wraps from 1505 to 0.
                    // Because 1505 is a multiple of five, the five entries keep their order across
                    // the wrap, going from index 1504 to index 0.
                    if (currentIndex >= list.size) currentIndex = 0
                    mutableTestimonials.postValue(list[currentIndex])
                }
            }

            // Start the loop
            handler.postDelayed(r, rotateIntervalMs)
        } else {
            val r = object : Runnable {
                override fun run() {
                    // Post again first
                    handler.postDelayed(this, rotateIntervalMs)

                    // Update to next item, starting over at the end of the list
                    currentIndex++
                    val list = getNeetTestimonials()
                    // The other list holds 1005 entries, also a multiple of five, so wrapping to 0
                    // continues the same five-entry cycle.
                    if (currentIndex >= list.size) currentIndex = 0
                    mutableTestimonials.postValue(list[currentIndex])
                }
            }
            // Start the loop
            handler.postDelayed(r, rotateIntervalMs)
        }

    }


    /**
     * The first pass adds the five-entry block twice and every later pass adds it once, giving 5 +
     * 300 × 5 = 1505 entries, so entry n repeats entry n mod 5.
     */
    private fun getEngineeringTestimonials(): ArrayList<StudentDetails> {
        val data = ArrayList<StudentDetails>()
        var i = 0
        for (k in 0 until 60 * 5) {
            // i is 0 only on the first pass. After i++ the second check is always true, so its
            // block runs on every pass.
            if (i == 0) {
                data.add(
                    StudentDetails(
                        "Arjun Mehra",
                        "Brightpath's question bank played an instrumental role in building my foundation for JEE. Fortunate to have subscribed to Brightpath Plus for my preparation."
                    )
                )
                data.add(
                    StudentDetails(
                        "Kavya Nair",
                        "The premium practice material, that comes with the Brightpath plus subscription, makes my coaching test a cake walk. The insights given along with questions enhanced my overall learning experience."
                    )
                )
                data.add(
                    StudentDetails(
                        "Neha Joshi",
                        "The comprehensive question bank and detailed insights given, significantly boosted my preparation, helping me crack JEE and join IIT BHU."
                    )
                )
                data.add(
                    StudentDetails(
                        "Divya Rao",
                        "Brightpath stands out for the quality of questions for JEE. They are not only unique but the best amongst all learning apps. If you're not a Brightpath yet you're missing out."
                    )
                )
                data.add(
                    StudentDetails(
                        "Karan Verma",
                        "I took Brightpath Plus Subscription even though I was subscribed to other apps but I am amazed at the quality of practice material. Simply the best among all & worth every penny!"
                    )
                )
            }
            i++
            if (i > 0) {
                data.add(
                    StudentDetails(
                        "Arjun Mehra",
                        "Brightpath's question bank played an instrumental role in building my foundation for JEE. Fortunate to have subscribed to Brightpath Plus for my preparation."
                    )
                )
                data.add(
                    StudentDetails(
                        "Kavya Nair",
                        "The premium practice material, that comes with the Brightpath plus subscription, makes my coaching test a cake walk. The insights given along with questions enhanced my overall learning experience."
                    )
                )
                data.add(
                    StudentDetails(
                        "Neha Joshi",
                        "The comprehensive question bank and detailed insights given, significantly boosted my preparation, helping me crack JEE and join IIT BHU."
                    )
                )
                data.add(
                    StudentDetails(
                        "Divya Rao",
                        "Brightpath stands out for the quality of questions for JEE. They are not only unique but the best amongst all learning apps. If you're not a Brightpath yet you're missing out."
                    )
                )
                data.add(
                    StudentDetails(
                        "Karan Verma",
                        "I took Brightpath Plus Subscription even though I was subscribed to other apps but I am amazed at the quality of practice material. Simply the best among all & worth every penny!"
                    )
                )
            }
        }
        return data
    }

    /**
     * Built the same way as the engineering list but with 200 passes, giving 5 + 200 × 5 = 1005
     * entries in a repeating five-entry order.
     */
    private fun getNeetTestimonials(): ArrayList<StudentDetails> {
        var i = 0

        val data = ArrayList<StudentDetails>()
        for (k in 0 until 200) {
            if (i == 0) {
                data.add(
                    StudentDetails(
                        "Meera Iyer",
                        "Brightpath not only prepared me for the NEET exam but also instilled a love for learning. The engaging content makes studying enjoyable and memorable. Don't even think twice before subscribing!"
                    )
                )
                data.add(
                    StudentDetails(
                        "Rahul Desai",
                        "Brightpath's extensive and diverse question bank provides ample practice for different difficulty levels. Subscribe to their Plus Plan to get full access as their resources are a must-have for anyone serious about excelling in the NEET exam."
                    )
                )
                data.add(
                    StudentDetails(
                        "Ishita Bose",
                        "Thanks to this app, I prepared and cleared NEET. Video lectures and practice tests covered all topics, making it a one-stop solution for my exam preparation. Worth every penny!"
                    )
                )
                data.add(
                    StudentDetails(
                        "Vikram Pillai",
                        "Among several NEET learning apps, this one stands out! Clear explanations and easy navigation make self-study easier, all at the most affordable price!"
                    )
                )
                data.add(
                    StudentDetails(
                        "Aditya Kumar",
                        "This NEET learning app's prompt and helpful user support shows genuine care for the success of their subscribers."
                    )
                )
            }
            i++
            if (i > 0) {
                data.add(
                    StudentDetails(
                        "Meera Iyer",
                        "Brightpath not only prepared me for the NEET exam but also instilled a love for learning. The engaging content makes studying enjoyable and memorable. Don't even think twice before subscribing!"
                    )
                )
                data.add(
                    StudentDetails(
                        "Rahul Desai",
                        "Brightpath's extensive and diverse question bank provides ample practice for different difficulty levels. Subscribe to their Plus Plan to get full access as their resources are a must-have for anyone serious about excelling in the NEET exam."
                    )
                )
                data.add(
                    StudentDetails(
                        "Ishita Bose",
                        "Thanks to this app, I prepared and cleared NEET. Video lectures and practice tests covered all topics, making it a one-stop solution for my exam preparation. Worth every penny!"
                    )
                )
                data.add(
                    StudentDetails(
                        "Vikram Pillai",
                        "Among several NEET learning apps, this one stands out! Clear explanations and easy navigation make self-study easier, all at the most affordable price!"
                    )
                )
                data.add(
                    StudentDetails(
                        "Aditya Kumar",
                        "This NEET learning app's prompt and helpful user support shows genuine care for the success of their subscribers."
                    )
                )
            }
        }

        return data
    }


    /**
     * Called by the LiveData observer on the main thread. It sets the description and then the
     * name, and skips either one if its view is missing from the layout.
     */
    @SuppressLint("SetTextI18n")
    private fun showTestimonial(t: StudentDetails) {

        findViewById<MaterialTextView>(ViewIds.testimonialText)?.text = t.description

        findViewById<GradientTextView>(ViewIds.testimonialName)?.text = t.name
    }


    // ─── Actions ──────────────────────────────────────────────────────────

    private fun saveContactDetails() {
        // Opens the progress dialog that showError later dismisses. Both values are stored locally
        // before the request, so a reopened screen shows them prefilled and locked. The request
        // then sends only the email and the stored user id as update_email; the phone is kept only
        // in preferences.
        showProgressDialog()
        email = findViewById<EditText>(ViewIds.emailEditText)?.text?.trim().toString()
        phone = findViewById<AppCompatEditText>(ViewIds.phoneEditText)?.text?.trim().toString()
        Log.e("check_phone_num", "email $email phone $phone")
        PrefsHelper.getInstance().putString(this, "payment_email", email)
        // Example: countryCode 91 and field 9876543210 are stored as 919876543210, which
        // setupInputWatchers splits back the same way.
        PrefsHelper.getInstance().putString(this, "payment_phone", countryCode + phone)
        val params = ArrayMap<String, String>()
        params["email"] = email
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        confirmDetailsPresenter.processPayment("update_email", params)
    }

    /**
     * Forwards the plan and price extras unchanged, sets every add-on and status flag to NO,
     * leaves description and coupon empty, and marks the reward as applied with 1. discountPrice
     * is sent as discount_price, payable_amount and plan_plus_addon_price alike.
     */
    private fun proceedToPayment() {
        val intent = Intent(this, PaymentActivity::class.java)
        intent.putExtra("amount", amount)
        intent.putExtra("description", "")
        intent.putExtra("plan_id", planId)
        intent.putExtra("coupon_code", "")
        intent.putExtra("addon_mentor", "NO")
        intent.putExtra("addon_reports", "NO")
        intent.putExtra("addon_short_note", "NO")
        intent.putExtra("addon_live_class", "NO")
        intent.putExtra("exercises_status", "NO")
        intent.putExtra("speed_test_status", "NO")
        intent.putExtra("mock_test_status", "NO")
        intent.putExtra("current_selected_plan", currentSelectedPlan)
        intent.putExtra("discount_price", discountPrice)
        intent.putExtra("payable_amount", discountPrice)
        intent.putExtra("pending_reward_points", pendingRewardPoints)
        intent.putExtra("is_reward_applied", "1")
        intent.putExtra("deducted_reward_points", deductedRewardPoints)
        intent.putExtra("plan_plus_addon_price", discountPrice)
        startActivity(intent)
        // Finishing removes this screen from the back stack, so returning from PaymentActivity
        // does not land here.
        finish()
    }

}
