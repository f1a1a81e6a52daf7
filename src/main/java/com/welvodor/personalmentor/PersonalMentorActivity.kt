/*
 * Lets a user book a personal mentor session. The book button first asks MentorPresenter for the
 * session status, with the activity registered as its SessionListener. onSessionIdReceived opens a
 * bottom-sheet dialog only for status "0". In the dialog the user picks one class and one
 * preparation mode from two collapsible SelectionAdapter lists. The booking is submitted with the
 * user id read from PrefsHelper. onSessionDataReceived re-enables the dialog's button and closes
 * the dialog unless the response has an "error" key.
 */
package com.welvodor.personalmentor

import app.ui.adapter2.SelectionAdapter
import android.animation.ObjectAnimator
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import app.api2.RestApi
import app.ui.binding.MentorBookingDialogBinding
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvodor.R
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import app.ids.ViewIds
import app.listener2.SessionListener
import org.json.JSONObject
import presenter.MentorPresenter

class PersonalMentorActivity : AppCompatActivity(), SessionListener {
    /**
     * Stays null until onCreate creates it; calls made through it with `?.` do nothing while it is
     * null.
     */
    private var presenter: MentorPresenter? = null
    /**
     * Both lateinit fields are replaced each time showBookingDialog runs. Reading them in
     * onSessionDataReceived before the dialog was ever shown throws
     * UninitializedPropertyAccessException.
     */
    lateinit var sessionBookingDialog: BottomSheetDialog
    lateinit var mentorBinding: MentorBookingDialogBinding
    private var classAdapter: SelectionAdapter? = null
    private var modeAdapter: SelectionAdapter? = null
    /**
     * Changed only by paymentLauncher's callback.
     */
    private var paymentCancelled: Boolean = false
    /**
     * paymentCancelled changes only on RESULT_OK with a "payment_cancel" extra: "1" sets it true
     * and any other value sets it false. A missing extra or other result code leaves it as it was.
     */
    private val paymentLauncher = registerForActivityResult<Intent, ActivityResult>(
        StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == RESULT_OK) {
            val data = result.data

            val paymentCancel = data?.getStringExtra("payment_cancel")
            if (paymentCancel != null) {
                paymentCancelled = paymentCancel == "1"
            }
        }
    }

    private fun checkMentorSessionStatus() {
        val map: MutableMap<String, String?> = ArrayMap<String, String?>()
        map.put("user_id", PrefsHelper.getInstance().getString(this, "id"))
        // Sends the current user id with the "check_mentor_session_status" tag; the status string
        // is handled by onSessionIdReceived.
        presenter?.checkSessionStatus("check_mentor_session_status", map)
    }

    /**
     * Built anew on every read, so each SelectionAdapter gets its own list. Each entry carries a
     * display "name" and a submitted "value", which match the adapter's labelKey and idKey.
     */
    private val classOptions: MutableList<JSONObject>
        get() {
            val classList: MutableList<JSONObject> = ArrayList<JSONObject>()

            // Add classes
            val class10 = JSONObject()
            class10.put("name", "10th")
            class10.put("value", "10")
            classList.add(class10)

            val class11 = JSONObject()
            class11.put("name", "11th")
            class11.put("value", "11")
            classList.add(class11)

            val class12 = JSONObject()
            class12.put("name", "12th")
            class12.put("value", "12")
            classList.add(class12)

            val class11Dropper = JSONObject()
            class11Dropper.put("name", "Dropper")
            class11Dropper.put("value", "Dropper")
            classList.add(class11Dropper)

            return classList
        }

    /**
     * Same shape as classOptions: four entries, each with a "name" label and a "value" id, built
     * fresh on each read.
     */
    private val modeOptions: MutableList<JSONObject>
        get() {
            val classList: MutableList<JSONObject> = ArrayList<JSONObject>()


            // Add preparation modes
            val class0 = JSONObject()
            class0.put("name", "Self Study")
            class0.put("value", "self_study")
            classList.add(class0)

            val class01 = JSONObject()
            class01.put("name", "Coaching")
            class01.put("value", "coaching")
            classList.add(class01)

            val class11 = JSONObject()
            class11.put("name", "Learning from other apps")
            class11.put("value", "other_apps")
            classList.add(class11)
            val class11Dropper = JSONObject()
            class11Dropper.put("name", "Dropper")
            class11Dropper.put("value", "Dropper")
            classList.add(class11Dropper)

            return classList
        }

    /**
     * className and modeOfPrep are the joined selections from the two adapters; the
     * "submit_booking_session" tag makes the presenter submit rather than check.
     */
    private fun submitBooking(className: String?, modeOfPrep: String?) {
        val map: MutableMap<String, String?> = ArrayMap<String, String?>()
        map["user_id"] =
            PrefsHelper.getInstance().getString(this, "id")
        map["current_class"] = className
        map["mode_of_prep"] = modeOfPrep
        presenter?.submitSession("submit_booking_session", map)
    }

    fun showBookingDialog() {
        // A new dialog and binding are made on every call, so listeners and adapters are wired
        // again from scratch each time.
        sessionBookingDialog = BottomSheetDialog(this)


        sessionBookingDialog.window?.requestFeature(1);
        sessionBookingDialog.window?.setGravity(Gravity.BOTTOM)
        sessionBookingDialog.setCanceledOnTouchOutside(true)
        mentorBinding = MentorBookingDialogBinding.inflate(LayoutInflater.from(this))
        sessionBookingDialog.setContentView(mentorBinding.root)

        sessionBookingDialog.window?.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Runs once the sheet is on screen and has a measured height. It makes the sheet container
        // transparent and expands it. Setting peekHeight to that full height keeps the sheet fully
        // open instead of part-way. The `!!` throws if the container is not found.
        sessionBookingDialog.setOnShowListener { dialog: DialogInterface ->
            val d = dialog as BottomSheetDialog
            val bottomSheet =
                d.findViewById<FrameLayout?>(R.id.design_bottom_sheet)!!
            val coordinatorLayout = bottomSheet.parent as CoordinatorLayout
            val behavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheet.setBackgroundResource(R.color.transparent)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            behavior.peekHeight = bottomSheet.height
            coordinatorLayout.parent.requestLayout()
        }
        mentorBinding.classRecycler.setLayoutManager(androidx.recyclerview.widget.LinearLayoutManager(this))

        mentorBinding.prepModeRecycler.setLayoutManager(androidx.recyclerview.widget.LinearLayoutManager(this))
        // Single choice, shown by "name" and identified by "value"; modeAdapter gets the same
        // settings further down, before either adapter is attached.
        classAdapter = SelectionAdapter(classOptions)
        classAdapter?.multiSelect = false
        classAdapter?.labelKey = "name"
        classAdapter?.idKey = "value"
        modeAdapter = SelectionAdapter(modeOptions)

        // Both sections start collapsed with their arrows at 0 degrees; the toggle listeners below
        // read the line's visibility to know the current state.
        mentorBinding.classExpand.setRotation(0f)
        mentorBinding.classLine.setVisibility(View.GONE)
        mentorBinding.classRecycler.setVisibility(View.GONE)
        mentorBinding.prepModeExpand.setRotation(0f)
        mentorBinding.prepModeLine.setVisibility(View.GONE)
        mentorBinding.prepModeRecycler.setVisibility(View.GONE)

        // Turns the arrow 180 degrees from wherever it is now over 300 ms, so taps go 0, 180, 360
        // and so on. It then flips the line and list together between VISIBLE and GONE.
        val prepModeClicks = View.OnClickListener { v: View? ->
            val rotationAnimator = ObjectAnimator.ofFloat(
                mentorBinding.prepModeExpand,
                "rotation",
                mentorBinding.prepModeExpand.getRotation(),
                mentorBinding.prepModeExpand.getRotation() + 180f
            )
            rotationAnimator.setDuration(300)
            rotationAnimator.start()
            if (mentorBinding.prepModeLine.getVisibility() == View.VISIBLE) {
                mentorBinding.prepModeLine.setVisibility(View.GONE)
                mentorBinding.prepModeRecycler.setVisibility(View.GONE)
            } else {
                mentorBinding.prepModeLine.setVisibility(View.VISIBLE)
                mentorBinding.prepModeRecycler.setVisibility(View.VISIBLE)
            }
        }

        val classClick = View.OnClickListener { v: View? ->
            val rotationAnimator = ObjectAnimator.ofFloat(
                mentorBinding.classExpand,
                "rotation",
                mentorBinding.classExpand.getRotation(),
                mentorBinding.classExpand.getRotation() + 180f
            )

            rotationAnimator.setDuration(300)
            rotationAnimator.start()
            if (mentorBinding.classLine.getVisibility() == View.VISIBLE) {
                mentorBinding.classLine.setVisibility(View.GONE)
                mentorBinding.classRecycler.setVisibility(View.GONE)
            } else {
                mentorBinding.classLine.setVisibility(View.VISIBLE)
                mentorBinding.classRecycler.setVisibility(View.VISIBLE)
            }
        }
        // The label and its arrow share one listener, so tapping either toggles the same section.
        mentorBinding.selectedPrepMode.setOnClickListener(prepModeClicks)
        mentorBinding.prepModeExpand.setOnClickListener(prepModeClicks)
        mentorBinding.selectedClass.setOnClickListener(classClick)
        mentorBinding.classExpand.setOnClickListener(classClick)
        classAdapter?.selectionListener = (object : ValueCallback<String> {
            @Override
            override fun accept(value: String) {
                // An empty value means nothing is selected, so the placeholder text is put back.
                if (value.length == 0) {
                    mentorBinding.selectedClass.setText("Select Class")
                } else {
                    mentorBinding.selectedClass.setText(value)
                }
            }
        })
        modeAdapter?.selectionListener = (object : ValueCallback<String> {
            @Override
            override fun accept(value: String) {
                if (value.length == 0) {
                    mentorBinding.selectedPrepMode.setText("Select Preparation mode")
                } else {
                    mentorBinding.selectedPrepMode.setText(value)
                }
            }
        })
        mentorBinding.bookSession.setOnClickListener { v: View? ->
            val preparationMode = modeAdapter?.joinSelected()
            val className = classAdapter?.joinSelected()
            // Both joined selections must be non-empty. The button is dimmed and disabled so it
            // can't be tapped again; onSessionDataReceived restores it.
            if (!className.isNullOrEmpty() && !preparationMode.isNullOrEmpty()) {
                mentorBinding.bookSession.setAlpha(0.4f)
                mentorBinding.bookSession.setEnabled(false)
                submitBooking(className, preparationMode)
            } else {
                Toast.makeText(
                    this,
                    "Please select both class and mode",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }

        modeAdapter?.multiSelect = false
        modeAdapter?.labelKey = "name"
        modeAdapter?.idKey = "value"
        mentorBinding.prepModeRecycler.setAdapter(modeAdapter)
        mentorBinding.classRecycler.setAdapter(classAdapter)
        // Skips showing the dialog when the activity is already finishing.
        if (!isFinishing) {
            sessionBookingDialog.show()
        }
    }

    override fun onSessionIdReceived(status: String) {
        // "0" opens the booking dialog and "1" means a session exists. Any other value, including
        // an empty one, is reported as a connection problem.
        if (status == "0") {
            if (!isFinishing) {
                showBookingDialog()
            }
        } else if (status == "1") {
            Toast.makeText(this, "Session already booked!", Toast.LENGTH_SHORT).show()
        } else {
            Toast.makeText(this, "Check you internet connection", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSessionDataReceived(response: JSONObject) {
        // The button is restored first so that every path below leaves it usable again.
        mentorBinding.bookSession.setAlpha(1f)
        mentorBinding.bookSession.setEnabled(true)
        // On an "error" key the method returns early, leaving the dialog open so the user can
        // retry.
        if (response.has("error")) {
            Toast.makeText(this, "Something went wrong, check network", Toast.LENGTH_SHORT).show()
            return
        } else {
            // getString throws JSONException if "status" is missing. Any status other than "1" is
            // shown as already booked, and the dialog is then dismissed.
            if (response.getString("status") == "1") {
                Toast.makeText(this, "Session booked successfully!", Toast.LENGTH_SHORT).show()
            } else {
                Toast.makeText(this, "Session already booked ", Toast.LENGTH_SHORT).show()
            }
        }
        sessionBookingDialog.dismiss()
    }

    @Override
    protected override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.setContentView(R.layout.activity_personal_mentor)
        // The back and book buttons are looked up as nullable, and listeners are attached only
        // when the view exists in the layout.
        val backButton = findViewById<ImageView?>(ViewIds.iv_back)
        if (backButton != null) {
            backButton.setOnClickListener(View.OnClickListener { v: View? ->
                // Go back to the previous activity
                finish()
            })
        }
        // The API client is built from the stored "api_tokenn" and "id" values, and the activity
        // is passed as the presenter's listener.
        presenter = MentorPresenter(
            RestApi.create(
                PrefsHelper.getInstance().getString(this, "api_tokenn"),
                PrefsHelper.getInstance().getString(this, "id")
            ), this
        )
        val bookSessionButton = findViewById<Button?>(ViewIds.btn_book_session)
        if (bookSessionButton != null) {
            bookSessionButton.setOnClickListener(View.OnClickListener { v: View? ->
                checkMentorSessionStatus()
            })
        }
    }
}
