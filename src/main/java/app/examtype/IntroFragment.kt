/*
 * Runs a phone-number sign-in screen. The user types a ten-character national number, chooses SMS
 * or WhatsApp delivery, then enters a four-character code into one of two sets of four
 * single-character boxes. Click handlers build the full international number into fullPhone,
 * switch visibility between the phone, OTP-method and OTP layouts, and pass the number to
 * callbacks the host registers through the setters; SignInActivity and its static signInListener
 * receive SMS consent requests and each finished code. A Handler reposts a runnable every five
 * seconds that advances slideIndex through a generated testimonial list and pushes the chosen item
 * through LiveData to the testimonial card. Through SimpleView, code holding
 * introFragmentListeners can fill the code boxes, reveal error labels and move to the OTP step
 * with a 60-second resend countdown.
 */
package app.examtype

import android.annotation.SuppressLint
import android.content.Intent
import android.graphics.Paint
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.recyclerview.widget.RecyclerView
import app.adapters.StudentIntroAdapter
import app.ids.ViewIds
import app.model.StudentIntroModel
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.google.android.material.textview.MaterialTextView
import com.google.gson.Gson
import com.hbb20.CountryCodePicker
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.customTextView.GradientTextView
import com.welvodor.signin.SignInActivity
import com.welvodor.utils.AppUtils
import com.welvodor.utils.ValueCallback
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import viewcallbacks.SimpleView

/**
 * Implements SimpleView so other code can push an auto-read code, error labels and step changes
 * into this screen. Most view lookups go through requireView() or view, so those calls only do
 * their work while the fragment's view exists.
 */
class IntroFragment : Fragment(), SimpleView {
  lateinit var rvStudentIntro: RecyclerView

  lateinit var titleText:TextView
  lateinit var liteText:TextView

  /**
   * Must be true for the phone watcher to enable and show the SMS button; only code inside this
   * class can change it.
   */
  var canSubmit = true
    private set

    /**
     * Bound in bindViews to the SMS button; the click handlers look the same view up again by id
     * instead of reading this field.
     */
    var nextLayout: LinearLayout? = null
        private set

  var progressBar: ProgressBar? = null
      private set

  var whatsappButton: Button? = null
      private set

  private lateinit var items: MutableList<Any>
    /**
     * Plus sign, picker country code and the raw input, rebuilt by the continue, SMS and WhatsApp
     * handlers; code 91 with input 0123456789 gives +910123456789. onChangeNumberClick reuses
     * whatever value the last of those handlers stored.
     */
    private var fullPhone = ""
    /**
     * Last complete code from either box set, written just before it goes to showWarning or
     * showInfo.
     */
    var otpCode = ""

  private var isActive = true
  /**
   * Delay in milliseconds before the first slide change and between each later one.
   */
  val rotateDelayMillis = 5000L
  /**
   * Created with no Looper argument, so posted work runs on the looper of the thread that builds
   * the fragment. stopRotation clears everything queued on this handler, not only the scroller.
   */
  val handler = Handler()
  /**
   * The start value is replaced with 0 by startRotation before the first tick reads it.
   */
  var slideIndex = 4

  /**
   * Written only by the rotation runnable; onViewCreated observes it through the read-only
   * studentIntroData.
   */
  val introLiveData = MutableLiveData<StudentIntroModel>()
  val studentIntroData: LiveData<StudentIntroModel>
    get() = introLiveData
  private val testimonialsLazy = lazy { StudentIntroAdapter() }

  private val gson = Gson()

  /**
   * Kept so a new countdown, setLoading(true) or showIntroPanel can cancel the running one;
   * cancelling first keeps two timers from writing the same labels.
   */
  private var countDownTimer: CountDownTimer? = null

  /**
   * First set of code boxes, bound in bindViews. setupOtpWatchers and showError reach them through
   * these nullable fields, so a box missing from the layout is skipped without error.
   */
  var otpField1: EditText? = null
      private set
  var otpField2: EditText? = null
      private set
  var otpField3: EditText? = null
      private set
  var otpField4: EditText? = null
      private set

  init {
    items = mutableListOf<Any>()
  }

  /**
   * Receivers of the full number, set by the host: smsCallback on SMS send and change-number
   * clicks, numberCallback on a valid continue, whatsappCallback on WhatsApp. A null callback
   * turns the matching accept call into a no-op through the ?. call.
   */
  private var smsCallback: ValueCallback<String>? = null
  private var numberCallback: ValueCallback<String>? = null
  private var whatsappCallback: ValueCallback<String>? = null
  private var callback: ValueCallback<String>? = null


  override fun onCreateView(
    inflater: LayoutInflater,
    container: ViewGroup?,
    savedInstanceState: Bundle?
  ): View? {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.fragment_intro, container, false)
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Publishes this instance through the companion so other code can call the SimpleView methods;
    // each newly created view replaces the earlier reference.
    introFragmentListeners = this@IntroFragment
    // Must run before setupOtpWatchers, which reads the otpField properties; while they are still
    // null, every addTextChangedListener call there is skipped by the ?. calls.
    bindViews(view)
    setupClickListeners()

    setupOtpWatchers()

    setupSignInOtpWatchers()


    // The !! relies on introLiveData only receiving non-null items from the rotation runnable.
    // Because viewLifecycleOwner is used, the observer is removed with the view. Nothing is
    // published until the first tick, five seconds after onResume, so until then the card shows
    // whatever the layout holds.
    studentIntroData.observe(viewLifecycleOwner) { newState ->
      bindTestimonial(newState!!)
    }

    (requireActivity() as SignInActivity).setHeaderVisibility(false)
    (requireActivity() as SignInActivity).updateStepIndicators(true, false,false, false)


  }

    /**
     * Caches the testimonial list, headline texts, SMS and WhatsApp buttons, progress bar and
     * first set of code boxes, underlines the link texts and attaches the phone-length watcher. It
     * mixes the passed view with requireView(), which refer to the same root during onViewCreated.
     */
    private fun bindViews(view: View) {
      // Logging only; nothing reads this value.
      Log.e("check_code", requireView().findViewById<CountryCodePicker>(ViewIds.countryCodePicker).defaultCountryCode.toString())

      rvStudentIntro = view.findViewById(R.id.rvStudentIntro)

      titleText = view.findViewById(R.id.text)
      liteText = view.findViewById(R.id.text_lite)
      nextLayout = view.findViewById(ViewIds.smsLoginButton)
      progressBar = view.findViewById(ViewIds.loadingProgress)
      whatsappButton = view.findViewById(ViewIds.whatsappLoginButton)



      otpField1 = view.findViewById(R.id.number_1)
      otpField2 = view.findViewById(R.id.number_2)
      otpField3 = view.findViewById(R.id.number_3)
      otpField4 = view.findViewById(R.id.number_4)

      // OR-ing UNDERLINE_TEXT_FLAG into the current paint flags keeps the existing flags, such as
      // antialiasing, while adding the underline.
      requireView().findViewById<GradientTextView>(ViewIds.termsText).setPaintFlags(requireView().findViewById<GradientTextView>(ViewIds.termsText).getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
      requireView().findViewById<GradientTextView>(ViewIds.privacyText).setPaintFlags(requireView().findViewById<GradientTextView>(ViewIds.termsText).getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
      requireView().findViewById<GradientTextView>(ViewIds.sendViaSmsText).setPaintFlags(requireView().findViewById<GradientTextView>(ViewIds.sendViaSmsText).getPaintFlags() or Paint.UNDERLINE_TEXT_FLAG)
      // Re-checks the raw input length after each edit. A length of 10, or an empty field, enables
      // and shows the SMS button and its icon while canSubmit is true.
      requireView().findViewById<AppCompatEditText>(ViewIds.phoneNumberInput)?.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(
          s: CharSequence?,
          start: Int,
          count: Int,
          after: Int
        ) {}

        @SuppressLint("RestrictedApi")
        override fun afterTextChanged(s: Editable?) {
          // This branch only ever turns the button on. A length such as 7 leaves it as an earlier
          // edit or click left it, so the length checks inside the click handlers still decide
          // whether anything is sent.
          if ((requireView().findViewById<AppCompatEditText>(ViewIds.phoneNumberInput).text.toString().length == 10 || requireView().findViewById<AppCompatEditText>(ViewIds.phoneNumberInput).text.toString().length == 0) && canSubmit) {
            requireView().findViewById<LinearLayout>(ViewIds.smsLoginButton).isEnabled =
              true
            requireView().findViewById<LinearLayout>(ViewIds.smsLoginButton).visibility =
              View.VISIBLE
            requireView().findViewById<ImageView>(ViewIds.smsLoginIcon).visibility =
              View.VISIBLE
          }
        }
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
      })
      // The listener returns false, so the touch is not consumed and the label's normal touch
      // handling still runs.
      requireView().findViewById<MaterialTextView>(ViewIds.countryCodeLabel)?.setOnTouchListener { v, event ->
        ignoreTouch(
          v,
          event
        )
      }
    }

  private fun ignoreTouch(view: View, event: MotionEvent): Boolean = false

    /**
     * Copies score, review and name into the card and loads the image resource id through Glide,
     * which shows ic_placeholder until the load completes.
     */
    private fun bindTestimonial(student: StudentIntroModel) {
      requireView().findViewById<MaterialTextView>(ViewIds.studentScoreText).text = student.percentage
      requireView().findViewById<MaterialTextView>(ViewIds.studentReviewText).text = student.description
      requireView().findViewById<GradientTextView>(ViewIds.studentNameText).text = student.name

      requireView().findViewById<ShapeableImageView>(ViewIds.studentImage).let {
        Glide.with(requireContext())
          .load(student.studentImage)
          .placeholder(R.drawable.ic_placeholder)
          .into(it)
      }
    }

    /**
     * Builds the rotation list. Each of the 200 passes appends the same five students, and the
     * first pass puts one extra set ahead of them, so every call returns 5 + 200 * 5 = 1005 items.
     * The rotation runnable calls this on every tick and rebuilds the whole list each time.
     */
    private fun buildTestimonials(): ArrayList<StudentIntroModel> {
      var count = 0

      val result: ArrayList<StudentIntroModel> = arrayListOf()
      for (i in 0 until 200) {
        // The first pass adds one extra set ahead of the regular one
        if (count == 0) {
          // The extra leading set matches the regular one except that its Student B carries
          // type = 1, so only item 1 of the list has that type.
          result.add(
            StudentIntroModel(
              name = "Student A",
              description = "Super Mode inside Question Bank helped me overcome my weak concepts in no-time. Thanks to Questly, I’m a state topper in JEE!",
              percentage = "99.89% in JEE Main'24",
              studentImage = R.drawable.ic_k_vignesh
            )
          )
          result.add(
            StudentIntroModel(
              name = "Student B",
              description = "Questly’s Question Bank has an exceptionally well curated pool of questions. They deserve the credit of my success!",
              percentage = "99.68% in JEE Main'24",
              studentImage = R.drawable.ic_sanjay_bishnoi,
              type = 1,
            )
          )
          result.add(
            StudentIntroModel(
              name = "Student C",
              description = "JEE was a cakewalk for me, thanks to Questly. I found questions similar to Questly's question bank in the JEE Main !",
              percentage = "99.52% in JEE Main'24",
              studentImage = R.drawable.ic_rehan_farishta
            )
          )
          result.add(
            StudentIntroModel(
              name = "Student D",
              description = "Questly's Question Bank has unique & challenging questions which geared me up for JEE Main & Advanced. Lifesaver !",
              percentage = "99.46% in JEE Main'24",
              studentImage = R.drawable.ic_parameshwar_nath
            )
          )
          result.add(
            StudentIntroModel(
              name = "Student E",
              description = "I thank Questly's Question Bank & Test for my JEE score. It's the only app you can trust for your JEE Preparation!",
              percentage = "99.33% in JEE Main'24",
              studentImage = R.drawable.ic_atharva
            )
          )

        }
        // The pre-increment moves count off 0 during the first pass and it only grows after that,
        // so this block runs on every pass and the count == 0 block runs once.
        if (++count > 0) {
          result.add(
            StudentIntroModel(
              name = "Student A",
              description = "Super Mode inside Question Bank helped me overcome my weak concepts in no-time. Thanks to Questly, I’m a state topper in JEE!",
              percentage = "99.89% in JEE Main'24",
              studentImage = R.drawable.ic_k_vignesh
            )
          )
          result.add(
            StudentIntroModel(
              name = "Student B",
              description = "Questly’s Question Bank has an exceptionally well curated pool of questions. They deserve the credit of my success!",
              percentage = "99.68% in JEE Main'24",
              studentImage = R.drawable.ic_sanjay_bishnoi,
            )
          )
          result.add(
            StudentIntroModel(
              name = "Student C",
              description = "JEE was a cakewalk for me, thanks to Questly. I found questions similar to Questly's question bank in the JEE Main !",
              percentage = "99.52% in JEE Main'24",
              studentImage = R.drawable.ic_rehan_farishta
            )
          )
          result.add(
            StudentIntroModel(
              name = "Student D",
              description = "Questly's Question Bank has unique & challenging questions which geared me up for JEE Main & Advanced. Lifesaver !",
              percentage = "99.46% in JEE Main'24",
              studentImage = R.drawable.ic_parameshwar_nath
            )
          )
          result.add(
            StudentIntroModel(
              name = "Student E",
              description = "I thank Questly's Question Bank & Test for my JEE score. It's the only app you can trust for your JEE Preparation!",
              percentage = "99.33% in JEE Main'24",
              studentImage = R.drawable.ic_atharva
            )
          )
        }

      }
      return result
    }


    /**
     * Wires each clickable view to its handler. Several pairings do not match the ids' names: the
     * resend text goes to onEditNumberClick and the edit-number text goes to onCloseIntroClick.
     * Read the handler body before moving a listener.
     */
    private fun setupClickListeners() {
      requireView().findViewById<GradientTextView>(ViewIds.sendViaSmsText)?.let { textView ->
        textView.setOnClickListener {
          onChangeNumberClick(textView)
        }
      }

      requireView().findViewById<GradientTextView>(ViewIds.termsText).setOnClickListener {
        onTermsClick(it)
      }

      requireView().findViewById<GradientTextView>(ViewIds.privacyText).setOnClickListener {
        onPrivacyClick(it)
      }

      requireView().findViewById<ShapeableImageView>(ViewIds.backButton).setOnClickListener {
        onOpenIntroClick(it)
      }

      requireView().findViewById<GradientTextView>(ViewIds.editNumberText).setOnClickListener {
        onCloseIntroClick(it)
      }

      requireView().findViewById<TextView>(ViewIds.resendText).setOnClickListener {
        onEditNumberClick(it)
      }

      requireView().findViewById<ConstraintLayout>(ViewIds.continueButton)?.let { layout ->
        layout.setOnClickListener {
          onPhoneEntered(layout)
        }
      }


      requireView().findViewById<LinearLayout>(ViewIds.smsLoginButton).setOnClickListener {
        // The cast throws ClassCastException if smsLoginButton is ever changed to a view type
        // other than LinearLayout.
        onSendSmsClick(it as LinearLayout)
      }

      requireView().findViewById<Button>(ViewIds.whatsappLoginButton)?.let { button ->
        button.setOnClickListener {
          onWhatsAppClick(button)
        }
      }
    }

    /**
     * Moves from phone entry to the SMS-or-WhatsApp choice when the input is exactly 10 characters
     * long; otherwise it shows the invalid label and keeps only the phone layout visible.
     * numberCallback receives the full number only on the valid path.
     */
    @SuppressLint("RestrictedApi")
      private fun onPhoneEntered(button: ConstraintLayout) {

        // The check below counts characters in the field, not digits; with picker code 91 and
        // input 0123456789 this builds +910123456789.
        fullPhone = "+${ requireView().findViewById<CountryCodePicker>(ViewIds.countryCodePicker).selectedCountryCode}${ requireView().findViewById<AppCompatEditText>(
          ViewIds.phoneNumberInput).text}"

        Log.e("check_code", "click ${fullPhone}")
        if (requireView().findViewById<AppCompatEditText>(ViewIds.phoneNumberInput).text.toString().length == 10) {
          requireView().findViewById<TextView>(ViewIds.invalidNumberText).visibility = View.GONE
          requireView().findViewById<ConstraintLayout>(ViewIds.otpMethodLayout)?.visibility = View.VISIBLE
          requireView().findViewById<ConstraintLayout>(ViewIds.otpLayout)?.visibility = View.GONE
          requireView().findViewById<ConstraintLayout>(ViewIds.phoneLayout)?.visibility = View.GONE
          numberCallback?.accept(fullPhone)

        } else {
          requireView().findViewById<TextView>(ViewIds.invalidNumberText).visibility = View.VISIBLE
          requireView().findViewById<ConstraintLayout>(ViewIds.otpMethodLayout)?.visibility = View.GONE
          requireView().findViewById<ConstraintLayout>(ViewIds.otpLayout)?.visibility = View.GONE
          requireView().findViewById<ConstraintLayout>(ViewIds.phoneLayout)?.visibility = View.VISIBLE
        }

      }

      /**
       * Sets the sent-to label before validating. For a 10-character number with code +91 it
       * disables and dims the SMS button, shows the progress bar, asks SignInActivity for SMS
       * consent with only the national part, and passes the full number to smsCallback. Any other
       * code shows a toast and returns with the button still enabled.
       */
      private fun onSendSmsClick(button: LinearLayout) {
        fullPhone = "+${ requireView().findViewById<CountryCodePicker>(ViewIds.countryCodePicker).selectedCountryCode}${ requireView().findViewById<AppCompatEditText>(
          ViewIds.phoneNumberInput).text}"

        requireView().findViewById<MaterialTextView>(ViewIds.otpSentToText).text = "We sent it to $fullPhone"

        Log.e("check_code", "click ${fullPhone}")
        if (requireView().findViewById<AppCompatEditText>(ViewIds.phoneNumberInput).text.toString().length == 10) {
          val countryText = "+${requireView().findViewById<CountryCodePicker>(ViewIds.countryCodePicker).selectedCountryCode}"
          // The + prefix is part of the comparison: selectedCountryCode 91 gives +91 and
          // continues, while 1 gives +1 and stops here.
          if (countryText != "+91") {
            Toast.makeText(requireActivity(), "SMS only works in India", Toast.LENGTH_SHORT).show()
            return
          }
          // Disabling the button and setting alpha to 0.5 blocks repeat taps and greys it out. The
          // phone watcher sets isEnabled back to true on the next edit that leaves 10 characters
          // or an empty field.
          requireView().findViewById<LinearLayout>(ViewIds.smsLoginButton)?.isEnabled = false
          requireView().findViewById<ProgressBar>(ViewIds.loadingProgress).visibility = View.VISIBLE
          requireView().findViewById<LinearLayout>(ViewIds.smsLoginButton)?.alpha = 0.5f
          (requireActivity() as SignInActivity).startSmsConsent(
            requireView().findViewById<AppCompatEditText>(
              ViewIds.phoneNumberInput).text.toString()
          )
          smsCallback?.accept(fullPhone)
          AppController.instance.logAnalyticsEvent("mel_sms_otp_sent")
          requireView().findViewById<TextView>(ViewIds.invalidNumberText).visibility = View.GONE

        } else {
          requireView().findViewById<TextView>(ViewIds.invalidNumberText).visibility = View.VISIBLE
        }
      }

      /**
       * Follows the same flow as onSendSmsClick, but without the country check and without the SMS
       * consent request. A 10-character number disables and dims the WhatsApp button, shows
       * progress and passes the full number to whatsappCallback.
       */
      private fun onWhatsAppClick(button: Button) {
        fullPhone = "+${ requireView().findViewById<CountryCodePicker>(ViewIds.countryCodePicker).selectedCountryCode}${ requireView().findViewById<AppCompatEditText>(
          ViewIds.phoneNumberInput).text}"

        requireView().findViewById<MaterialTextView>(ViewIds.otpSentToText).text = "We sent it to $fullPhone"

        Log.e("check_code", "w click ${fullPhone}")
        if (requireView().findViewById<AppCompatEditText>(ViewIds.phoneNumberInput).text.toString().length == 10) {
          requireView().findViewById<CountryCodePicker>(ViewIds.countryCodePicker).selectedCountryCode
          requireView().findViewById<Button>(ViewIds.whatsappLoginButton)?.isEnabled = false
          requireView().findViewById<ProgressBar>(ViewIds.loadingProgress).visibility = View.VISIBLE
          requireView().findViewById<Button>(ViewIds.whatsappLoginButton)?.alpha = 0.5f
          whatsappCallback?.accept(fullPhone)
          AppController.instance.logAnalyticsEvent("mel_whatsapp_otp_sent")
        } else {
          requireView().findViewById<TextView>(ViewIds.invalidNumberText).visibility = View.VISIBLE
        }
      }

      /**
       * Reached from the send-via-SMS text. It switches straight to the OTP layout and sends the
       * stored fullPhone through smsCallback again, without re-reading the input or checking its
       * length.
       */
      private fun onChangeNumberClick(view: View) {
        requireView().findViewById<ConstraintLayout>(ViewIds.otpMethodLayout)?.visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(ViewIds.otpLayout)?.visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(ViewIds.phoneLayout)?.visibility = View.GONE
        requireView().findViewById<MaterialTextView>(ViewIds.otpSentToText).text = "We sent it to $fullPhone"
        smsCallback?.accept(fullPhone)
      }

      private fun onTermsClick(view: View) {
        openExternalUrl("https://questly.example/terms.html")
      }

      private fun onPrivacyClick(view: View) {
        openExternalUrl("https://questly.example/privacy.html")
      }

      /**
       * The back button and the edit-number text both return to phone entry through
       * showIntroPanel, which also stops the resend countdown.
       */
      private fun onOpenIntroClick(view: View) {
        showIntroPanel()
      }

      private fun onCloseIntroClick(view: View) {
        showIntroPanel()
      }

      /**
       * Reached from the resend text. It clears fields through the activity's listener and shows
       * the OTP layout again; it does not restart the countdown itself.
       */
      private fun onEditNumberClick(view: View) {
        SignInActivity.signInListener.clearFields()
        requireView().findViewById<ConstraintLayout>(ViewIds.phoneLayout).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(ViewIds.otpLayout).visibility = View.VISIBLE
      }

    /**
     * startActivity throws ActivityNotFoundException when no installed app handles ACTION_VIEW for
     * the address.
     */
    private fun openExternalUrl(url: String) {
      startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    /**
     * Each resume starts a fresh rotation from index 0. onPause removes it, so repeated pause and
     * resume do not stack runnables.
     */
    override fun onResume() {
      super.onResume()
      startRotation()
      isActive = true
    }

    override fun onPause() {
      super.onPause()
      stopRotation()
    }

    /**
     * stopRotation runs again here; removing callbacks that were already removed does nothing.
     */
    override fun onStop() {
      super.onStop()
      stopRotation()
      isActive = false
    }

    override fun onDestroy() {
      super.onDestroy()
      isActive = false
    }

    /**
     * Show and hide transactions do not call onViewCreated again, so the header is hidden here
     * each time this fragment becomes visible.
     */
    override fun onHiddenChanged(hidden: Boolean) {
      super.onHiddenChanged(hidden)
      if (!hidden) {
        (requireActivity() as SignInActivity).setHeaderVisibility(false)
      }
    }

    /**
     * Schedules a runnable that reposts itself. After 5000 ms it scrolls the list to slideIndex,
     * queues itself for another 5000 ms, rebuilds the 1005-item list and publishes the next item.
     * Trace: the first tick scrolls to 0 and publishes index 1, the second scrolls to 1 and
     * publishes 2, and at 1004 the modulo wraps to 0.
     */
    fun startRotation() {
      slideIndex = 0
      Log.e("check_timer", "1")
      val scroller = object : Runnable {
        override fun run() {
          Log.e("check_timer", "2")
          rvStudentIntro.smoothScrollToPosition(slideIndex)
          // Reposting here keeps the loop going until stopRotation clears the handler.
          handler.postDelayed(this, rotateDelayMillis)
          val testimonials = buildTestimonials()
          // testimonials.size is 1005, so the index stays inside the list. The scroll goes to the
          // old index and the card gets the new one, so the two are one item apart.
          slideIndex = (slideIndex + 1) % testimonials.size
          introLiveData.value = testimonials[slideIndex]
        }
      }
      handler.postDelayed(scroller, rotateDelayMillis)
    }

    /**
     * Passing null removes every callback and message on this handler, including scrollers left
     * from earlier startRotation calls.
     */
    private fun stopRotation() {
      handler.removeCallbacksAndMessages(null)
    }

    /**
     * Hides the phone layout, shows the OTP layout and restarts the 60-second resend countdown;
     * dismissDialog leads here. The view?. chains make the layout changes no-ops when there is no
     * view.
     */
    fun showPhoneInput() {
      view?.findViewById<ConstraintLayout>(ViewIds.phoneLayout)?.visibility = View.GONE
      view?.findViewById<ConstraintLayout>(ViewIds.otpLayout)?.visibility = View.VISIBLE
      startResendTimer()
    }

    /**
     * Gives the first set of boxes auto-advance. Each box switches between a filled and an empty
     * background based on the characters just inserted. A box moves focus forward after one
     * character, and from the second box on it moves focus back when emptied. The fourth box
     * decides when the code is complete.
     */
    private fun setupOtpWatchers() {


      otpField1?.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(
          s: CharSequence?,
          start: Int,
          count: Int,
          after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
          // count is the number of characters inserted by this edit, so a deletion (count 0) shows
          // the unselected background and any insertion shows the filled one.
          if (count < 1) {
            otpField1?.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_otp_view_unselected)
          }else {
            otpField1?.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_otp_view)
          }
        }

        override fun afterTextChanged(s: Editable?) {
          // The first box only moves forward; there is no earlier box to return to.
          if (otpField1?.text!!.length == 1) {
            otpField2?.requestFocus()
          }
        }
      })
      otpField2?.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(
          s: CharSequence?,
          start: Int,
          count: Int,
          after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
          if (count < 1) {
            otpField2?.background = ContextCompat.getDrawable(
              requireContext(),
              R.drawable.bg_otp_view_unselected
            )
          } else {
            otpField2?.background =
              ContextCompat.getDrawable(requireContext(), R.drawable.bg_otp_view)
          }
        }

        override fun afterTextChanged(s: Editable?) {
          // Length 1 advances to the third box; length 0, after a delete, steps back to the first.
          if (otpField2?.text!!.length == 1) {
            otpField3?.requestFocus()
          } else if (otpField2?.text!!.length == 0) {
            otpField1?.requestFocus()
          }
        }
      })
      otpField3?.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(
          s: CharSequence?,
          start: Int,
          count: Int,
          after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
          if (count < 1) {
            otpField3?.background = ContextCompat.getDrawable(
              requireContext(),
              R.drawable.bg_otp_view_unselected
            )
          } else {
            otpField3?.background =
              ContextCompat.getDrawable(requireContext(), R.drawable.bg_otp_view)
          }
        }

        override fun afterTextChanged(s: Editable?) {
          if (otpField3?.text!!.length == 1) {
            otpField4?.requestFocus()
          } else if (otpField3?.text!!.length == 0) {
            otpField2?.requestFocus()
          }
        }
      })
      otpField4?.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(
          s: CharSequence?,
          start: Int,
          count: Int,
          after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
          if (count < 1) {
            otpField4?.background = ContextCompat.getDrawable(
              requireContext(),
              R.drawable.bg_otp_view_unselected
            )
          } else {
            otpField4?.background =
              ContextCompat.getDrawable(requireContext(), R.drawable.bg_otp_view)
          }
        }
        override fun afterTextChanged(s: Editable?) {
          // Complete only when each box holds exactly one character; boxes 1, 2, 3, 4 give otpCode
          // 1234.
          if (otpField4?.text!!.length == 1 && otpField3?.text!!.length == 1
            && otpField2?.text!!.length == 1 && otpField1?.text!!.length == 1
          ) {
            otpCode ="${otpField1?.text}${otpField2?.text}${otpField3?.text}${otpField4?.text}"
            // These boxes submit through showWarning; the sign-in boxes in setupSignInOtpWatchers
            // use showInfo instead.
            SignInActivity.signInListener.showWarning(otpCode)
            AppUtils.hideKeyboard(requireActivity())
          } else if (otpField4?.text!!.length == 0) {
            otpField3?.requestFocus()
          }else {
            view?.findViewById<TextView>(ViewIds.otpErrorText)?.visibility = View.VISIBLE
          }
        }
      })
    }

    /**
     * Applies the same auto-advance and completion rules to the second set of boxes, looked up
     * once by id. The background updates look each box up again through view, which is null only
     * when the fragment has no view.
     */
    fun setupSignInOtpWatchers() {
      val et1 = requireView().findViewById<EditText>(ViewIds.signInOtp1)
      val et2 = requireView().findViewById<EditText>(ViewIds.signInOtp2)
      val et3 = requireView().findViewById<EditText>(ViewIds.signInOtp3)
      val et4 = requireView().findViewById<EditText>(ViewIds.signInOtp4)

      et1?.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(
          s: CharSequence?,
          start: Int,
          count: Int,
          after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
          if (count < 1) {
            view?.findViewById<EditText>(ViewIds.signInOtp1)?.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_otp_view_unselected)
          }else {
            view?.findViewById<EditText>(ViewIds.signInOtp1)?.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_otp_view)
          }
        }

        override fun afterTextChanged(s: Editable?) {
          if (et1.text!!.length == 1) {
            et2?.requestFocus()
          }
        }
      })
      et2?.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(
          s: CharSequence?,
          start: Int,
          count: Int,
          after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
          if (count < 1) {
            view?.findViewById<EditText>(ViewIds.signInOtp2)?.background = ContextCompat.getDrawable(
              requireContext(),
              R.drawable.bg_otp_view_unselected
            )
          } else {
            view?.findViewById<EditText>(ViewIds.signInOtp2)?.background =
              ContextCompat.getDrawable(requireContext(), R.drawable.bg_otp_view)
          }
        }

        override fun afterTextChanged(s: Editable?) {
          if (et2.text!!.length == 1) {
            et3?.requestFocus()
          } else if (et2.text!!.length == 0) {
            et1?.requestFocus()
          }
        }
      })
      et3?.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(
          s: CharSequence?,
          start: Int,
          count: Int,
          after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
          if (count < 1) {
            view?.findViewById<EditText>(ViewIds.signInOtp3)?.background = ContextCompat.getDrawable(
              requireContext(),
              R.drawable.bg_otp_view_unselected
            )
          } else {
            view?.findViewById<EditText>(ViewIds.signInOtp3)?.background =
              ContextCompat.getDrawable(requireContext(), R.drawable.bg_otp_view)
          }
        }

        override fun afterTextChanged(s: Editable?) {
          if (et3.text!!.length == 1) {
            et4?.requestFocus()
          } else if (et3.text!!.length == 0) {
            et2?.requestFocus()
          }
        }
      })
      et4?.addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(
          s: CharSequence?,
          start: Int,
          count: Int,
          after: Int
        ) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
          if (count < 1) {
            view?.findViewById<EditText>(ViewIds.signInOtp4)?.background = ContextCompat.getDrawable(
              requireContext(),
              R.drawable.bg_otp_view_unselected
            )
          } else {
            view?.findViewById<EditText>(ViewIds.signInOtp4)?.background =
              ContextCompat.getDrawable(requireContext(), R.drawable.bg_otp_view)
          }
        }
        override fun afterTextChanged(s: Editable?) {
          // Same rule as the first set: all four boxes must hold one character each before
          // showInfo is called.
          if (et4.text!!.length == 1 && et3.text!!.length == 1
            && et2.text!!.length == 1 && et1.text!!.length == 1
          ) {
            // The four texts are joined in box order and handed to showInfo before the keyboard is
            // hidden.
            otpCode = "${et1.text}${et2.text}${et3.text}${et4.text}"
            SignInActivity.signInListener.showInfo(otpCode)
            AppUtils.hideKeyboard(requireActivity())
          } else if (et4.text!!.length == 0) {
            et3?.requestFocus()
          } else {
            view?.findViewById<TextView>(ViewIds.signInOtpErrorText)?.visibility = View.VISIBLE

          }
        }
      })
    }

    /**
     * Cancels any running countdown and starts a 60-second one that ticks every second. While it
     * runs, the timer label shows mm:ss and the resend text is hidden; on finish the two swap
     * back. Exceptions are printed rather than rethrown.
     */
    private fun startResendTimer() {
      try {
        cancelCountDown()
        val countDown =
          object : CountDownTimer(60000, 1000) {
            @SuppressLint("SetTextI18n")
            override fun onTick(l: Long) {

              // With a null view, the ?. assignment below skips its whole right side, getString
              // included, so a tick after the view is destroyed does nothing.
              view?.findViewById<TextView>(ViewIds.resendTimerText)?.visibility = View.VISIBLE
              // Seconds are total seconds minus whole minutes: l = 59500 gives 0 minutes and 59
              // seconds, shown as 00:59, and l = 60000 gives 01:00.
              view?.findViewById<TextView>(ViewIds.resendTimerText)?.text = getString(R.string.resend_in) + " " + String.format(
                "%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(l),
                (TimeUnit.MILLISECONDS.toSeconds(l) -
                        TimeUnit.MINUTES.toSeconds(
                          TimeUnit.MILLISECONDS
                            .toMinutes(l)
                        ))
              )
              view?.findViewById<TextView>(ViewIds.resendText)?.visibility = View.GONE
            }

            override fun onFinish() {

              view?.findViewById<TextView>(ViewIds.resendText)?.visibility = View.VISIBLE
              view?.findViewById<TextView>(ViewIds.resendTimerText)?.visibility = View.GONE

            }
          }.start()
        countDownTimer = countDown

      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    /**
     * Stops the stored timer if one was ever started. The reference is kept afterwards, so a later
     * cancel on the same timer does nothing more.
     */
    private fun cancelCountDown() {
      try {
        if (countDownTimer != null) {
          countDownTimer!!.cancel()
        }
      } catch (e: Exception) {
        e.printStackTrace()
      }
    }

    /**
     * Returns to phone entry. It stops the countdown first so a later onFinish cannot reveal the
     * resend text, then shows the phone layout and hides the OTP layout.
     */
    private fun showIntroPanel() {
      cancelCountDown()
      requireView().findViewById<ConstraintLayout>(ViewIds.phoneLayout).visibility = View.VISIBLE
      requireView().findViewById<ConstraintLayout>(ViewIds.otpLayout).visibility = View.GONE
    }

    /**
     * The setters only store the receiver; handlers read the fields at click time, so the setters
     * can run before or after the view exists.
     */
    fun setCallback(callback: ValueCallback<String>?) {
      this.callback = callback
    }

    fun setSmsCallback(callback: ValueCallback<String>?) {
      this.smsCallback = callback
    }
    fun setNumberCallback(callback: ValueCallback<String>?) {
      this.numberCallback = callback
    }

  fun setWhatsappCallback(callback: ValueCallback<String>?) {
    this.whatsappCallback = callback
  }

    /**
     * The ?. chain makes this a no-op before the view is created. Setting text fires the phone
     * watcher, so a 10-character value also enables the SMS button.
     */
    fun setPhoneText(text: String) {
      view?.findViewById<AppCompatEditText>(ViewIds.phoneNumberInput)?.setText(text)
    }

    /**
     * Fills the four boxes from the first four characters of otp. A string shorter than four
     * throws StringIndexOutOfBoundsException, and any extra characters are ignored. Box four is
     * set last, so its watcher sees all four boxes filled and calls showWarning once.
     */
    override fun showError(otp: String?) {
      Log.e("check_read_otp", "22->>> $otp")
      // SimpleView lets the value be null; a null fills nothing.
      if (otp == null) return
      otpField1?.setText(otp.get(0).toString())
      otpField2?.setText(otp.get(1).toString())
      otpField3?.setText(otp.get(2).toString())
      otpField4?.setText(otp.get(3).toString())
    }

    /**
     * Ignores the message and only reveals the sign-in code error label.
     */
    override fun showToast(message: String) {
      view?.findViewById<TextView>(ViewIds.signInOtpErrorText)?.visibility = View.VISIBLE
    }

    /**
     * true stops the resend countdown. false reveals the first set's error label through
     * requireView(), which throws IllegalStateException when the fragment has no view.
     */
    override fun setLoading(isLoading: Boolean) {
      if (isLoading) {
        cancelCountDown()
      } else {
        requireView().findViewById<TextView>(ViewIds.otpErrorText).visibility = View.VISIBLE
      }
    }

    /**
     * Moves to the OTP step and starts the resend countdown.
     */
    override fun dismissDialog() {
      showPhoneInput()
    }

  companion object {
    /**
     * Plain constructor call with no arguments bundle; callbacks have to be attached afterwards
     * through the setters.
     */
    fun newInstance(): IntroFragment {
      val fragment = IntroFragment()
      return fragment
    }

      /**
       * Holds the fragment whose view was created most recently. Reading it before any
       * onViewCreated throws UninitializedPropertyAccessException, and the reference stays set
       * after that fragment's view is destroyed.
       */
      lateinit var introFragmentListeners: SimpleView
  }
}
