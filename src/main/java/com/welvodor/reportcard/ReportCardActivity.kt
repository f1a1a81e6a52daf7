/*
 * Builds a shareable report card for one test from string extras in the intent and the student's
 * id, name and image stored in PrefsHelper. onCreate fills the screen in one pass. It sets the
 * exam name by category and shows either the maths or the biology row. It derives the month and
 * year from the date, spells out the total percentile with NumberToWords, and sets the profile
 * picture from a bundled drawable or a Glide load. The share button captures the report layout
 * through AppController and saves it to the gallery on an io thread, and the nested ShareCallback
 * receives the saved Uri on the main thread to open a share chooser.
 */
package com.welvodor.reportcard

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import app.ids.ViewIds
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.signature.ObjectKey
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.utils.NumberToWords
import com.welvodor.utils.PrefsHelper
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import java.io.ByteArrayOutputStream
import java.text.DateFormatSymbols

class ReportCardActivity : AppCompatActivity() {
    companion object {
        /**
         * Static click handlers; each receives the activity it acts on explicitly.
         */
        private fun finishOnClick(activity: ReportCardActivity, view: View) {
            activity.finish()
        }

        private fun shareOnClick(activity: ReportCardActivity, view: View) {
            // Passing false leaves the share intent open to any app; the !! requires the report
            // layout to be present.
            activity.shareView(activity.findViewById<ConstraintLayout>(ViewIds.reportCardLayout)!!, false)
        }
    }
    private fun shareView(view: View, z: Boolean) {
        var bitmap = AppController.getInstance().captureView(view)
        var intent = Intent("android.intent.action.SEND")
        intent.setType("*/*")
        if (z) {
            intent.setPackage("com.whatsapp")
        }
        var byteArrayOutputStream: ByteArrayOutputStream? = ByteArrayOutputStream()
        bitmap?.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream)
        // Saving runs on the io scheduler, but results are observed on the main thread because
        // ShareCallback shows a Toast and starts an activity.
        AppController.getInstance().saveBitmapToGallery(this,contentResolver,bitmap)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            ?.subscribe(ReportCardActivity.ShareCallback(this, intent))
    }
    /**
     * Takes a zero-based month index (0 to 11) and returns that month's name in the default
     * locale; any other index returns "wrong".
     */
    fun getMonthName(monthNumber: Int): String {
        val months = DateFormatSymbols().months
        return if (monthNumber >= 0 && monthNumber < 12) months[monthNumber] else "wrong"
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_report_card)
        findViewById<ImageView>(ViewIds.reportBack)?.setOnClickListener { view -> finishOnClick(this, view) }
        val p_p=getIntent()?.getStringExtra("physics_percentile")
        val c_p=getIntent()?.getStringExtra("chemistry_percentile")
        val t_p=getIntent()?.getStringExtra("total_percentile")
        val date=getIntent()?.getStringExtra("test_date")
        val category=getIntent()?.getStringExtra("test_category")
        val m_p=getIntent()?.getStringExtra("maths_percentile")
        val b_p=getIntent()?.getStringExtra("biology_percentile")
        // test_date must be present; only the text before the first space is shown.
        findViewById<TextView>(ViewIds.testDateText)?.setText(date!!.split(" ")[0])
        // The two JEE categories edit the layout's existing text by replacing the word "Test",
        // NEET overwrites the text outright, and any other category leaves the layout text
        // unchanged.
        when(category){
            "JEE_MAINS"->{
                findViewById<TextView>(ViewIds.examNameText)?.let {
                    it.text =
                        findViewById<TextView>(ViewIds.examNameText)?.text.toString().replace("Test", "Mains")
                }
            }
            "NEET"->{
                findViewById<TextView>(ViewIds.examNameText)?.setText("National Eligibility Entrance Test")
            }
            "JEE_ADVANCE"->{
                findViewById<TextView>(ViewIds.examNameText)?.let {
                    it.text =
                        findViewById<TextView>(ViewIds.examNameText)?.text.toString().replace("Test", "Advanced")
                }
            }
        }
        findViewById<TextView>(ViewIds.studentIdText)?.setText(
            PrefsHelper
            .getInstance().getString(this,"id"))
        findViewById<TextView>(ViewIds.studentNameText)?.setText(
            PrefsHelper
            .getInstance().getString(this,"name").trim().capitalize())

        // Any category other than NEET, including a null one, shows maths and hides biology.
        if(category!="NEET"){
            findViewById<TextView>(ViewIds.mathsPercentileText)?.setVisibility(View.VISIBLE)
            findViewById<TextView>(ViewIds.mathsLabelText)?.setVisibility(View.VISIBLE)
            findViewById<TextView>(ViewIds.mathsPercentileText)?.setText(m_p)
            findViewById<TextView>(ViewIds.biologyPercentileText)?.setVisibility(View.GONE)
            findViewById<TextView>(ViewIds.biologyLabelText)?.setVisibility(View.GONE)
        }else{
            findViewById<TextView>(ViewIds.mathsPercentileText)?.setVisibility(View.GONE)
            findViewById<TextView>(ViewIds.mathsLabelText)?.setVisibility(View.GONE)
            findViewById<TextView>(ViewIds.biologyPercentileText)?.setVisibility(View.VISIBLE)
            findViewById<TextView>(ViewIds.biologyLabelText)?.setVisibility(View.VISIBLE)
            findViewById<TextView>(ViewIds.biologyPercentileText)?.setText(b_p)
        }
        findViewById<TextView>(ViewIds.physicsPercentileText)?.setText(p_p)
        findViewById<TextView>(ViewIds.chemistryPercentileText)?.setText(c_p)
        findViewById<TextView>(ViewIds.totalPercentileText)?.setText(t_p)

        // test_date is "yyyy-MM-..."; the month part may carry a leading zero
        val monthName: String? = getMonthName((date!!.split("-")[1].toInt() - 1))
        val year: String = date.split("-")[0]
        findViewById<TextView>(ViewIds.testMonthText)?.setText("$monthName $year")
        val numberToWords=NumberToWords()
        var grade="One Hundred"
        // t_p must be present. "100" and any "100.x" value keep the "One Hundred" default.
        if (t_p!!.contains(".")) {
            val split=t_p!!.split(".")
            val justInt=split[0].toLong()
            if(justInt!=100L){
                val beforePoint=numberToWords.toWords(split[0].toLong())
                // For "87.05", the integer part is spelled as the words for 87. dropLast(1) leaves
                // "0", so "Zero " is added once, followed by the words for 5. Dropping the last
                // digit keeps a zero that is itself the final digit from being counted twice:
                // "87.0" adds no "Zero " and ends with the words for 0.
                var temp="$beforePoint Point "+"Zero ".repeat(split[1].dropLast(1).takeWhile { it=='0' }.length)+numberToWords.toWords(split[1].toLong())
                grade=temp
            }
        }else{
            if(t_p!="100"){
                grade=numberToWords.toWords(t_p!!.toLong())
            }
        }
        findViewById<TextView>(ViewIds.totalPercentileWordsText)?.setText(grade)
        val image=PrefsHelper.getInstance().getString(this,"image")
        Log.e("Report","image: "+image)
        // The stored image must be non-null. Names with ".xml" map to bundled drawables, and an
        // unmatched ".xml" name leaves the image view unchanged.
        if(image!!.contains(".xml")){
            when(image){
                "boy1.xml"->findViewById<ImageView>(ViewIds.profileImage)?.setImageResource(R.drawable.boy1)
                "boy2.xml"->findViewById<ImageView>(ViewIds.profileImage)?.setImageResource(R.drawable.boy2)
                "girl1.xml"->findViewById<ImageView>(ViewIds.profileImage)?.setImageResource(R.drawable.girl1)
                "girl2.xml"->findViewById<ImageView>(ViewIds.profileImage)?.setImageResource(R.drawable.girl2)
            }
        }else {
            if (image!!.length > 0) {
                // The Glide load is skipped once the activity is destroyed.
                if (!isDestroyed) {
                    var url: String? = ""
                    // A case-insensitive "Group" prefix switches the "profile_images" path segment
                    // to "avatars".
                    if (image!!.startsWith("Group", true)) {
                        url = image.replace("profile_images", "avatars")
                    } else {
                        url = image
                    }
                    Glide.with(this)
                        .load(url!!)
                        .apply(
                            RequestOptions.circleCropTransform()
                        )
                        .signature(ObjectKey(System.currentTimeMillis()))
                        .into(findViewById<ImageView>(ViewIds.profileImage))


                }

            }
        }
        findViewById<ImageView>(ViewIds.shareButton)?.setOnClickListener { view -> shareOnClick(this, view) }

    }
    /**
     * Reactive Streams subscriber for the gallery save; it holds the activity and the share intent
     * prepared in shareView.
     */
    class ShareCallback : Subscriber<Uri> {
        private val activity: ReportCardActivity
        /**
         * Last Uri received; null after an emission that failed.
         */
        var uri: Uri? = null
        private val intent: Intent

        constructor(activity: ReportCardActivity, intent: Intent) {
            this.activity = activity
            this.intent = intent
        }

        override fun onSubscribe(subscription: Subscription?) {
            // Requesting Long.MAX_VALUE signals unbounded demand, so every emission is delivered.
            subscription?.request(Long.MAX_VALUE)
        }

        override fun onNext(result: Uri?) {
            this.uri = result
            // A null Uri is treated as a missing permission: a toast is shown and no share starts.
            if (result == null) {
                Toast.makeText(
                    this.activity,
                    "Make sure you have required permissions",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
            // The saved image is attached as the stream extra, a fixed promotional text is added,
            // and the intent is wrapped in a chooser.
            this.intent.putExtra("android.intent.extra.STREAM", result)
            this.intent.putExtra("android.intent.extra.TEXT", "Get your JEE Predicted Score for Free with Brightpath Live Test. Download Brightpath - https://brightpath.example/share")
            this.activity.startActivity(Intent.createChooser(this.intent, "Share"))
        }

        override fun onError(e: Throwable) {
        }

        override fun onComplete() {
        }
    }
}
