/*
 * Provides app-wide helpers for reformatting date strings, checking email addresses, showing and
 * hiding the soft keyboard, animating a view's height open and shut, and running one loading
 * dialog. Being an object, it keeps two pieces of shared state for the whole process. The first is
 * keyboardVisibleData, which stays at its starting value until observeKeyboardVisibility has been
 * called on some view; after that, each layout pass re-measures the view and publishes a change.
 * The second is currentDialog, which showProgressDialog replaces and dismissDialog closes, so only
 * one loading dialog is tracked at a time.
 */
package com.welvodor.utils

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.view.inputmethod.InputMethodManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.ui.binding.ProgressLayoutBinding
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Matcher
import java.util.regex.Pattern

object AppUtils {


    /**
     * Parses inputDate with inputFormat and renders it with outputFormat, both in the default
     * locale, so "yyyy-MM-dd HH:mm:ss" text comes back as "dd-MMM-yyyy HH:mm a" text. It returns
     * null when the input is null or blank, when the two patterns are equal, or when parsing
     * throws, so callers must handle null.
     */
    fun formatDateTime(
        inputDate: String?,
        inputFormat: String = "yyyy-MM-dd HH:mm:ss",
        outputFormat: String = "dd-MMM-yyyy HH:mm a"
    ): String? {

        // Equal patterns, compared ignoring case, yield null rather than the input unchanged.
        if (inputDate.isNullOrBlank() || inputFormat.equals(outputFormat, true)) {
            return null
        }

        return try {
            // SimpleDateFormat is not thread-safe, so new instances are built on every call
            // instead of being shared.
            val parsedDate = SimpleDateFormat(inputFormat, Locale.getDefault()).parse(inputDate)
            val formattedDate = SimpleDateFormat(outputFormat, Locale.getDefault())
            parsedDate?.let { formattedDate.format(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    // Format Date (yyyy-MM-dd to "dd MMM yyyy")
    fun formatDate(
        inputDate: String?,
        inputFormat: String = "yyyy-MM-dd",
        outputFormat: String = "dd MMM yyyy"
    ): String? {
        // Same null rules and parse path as formatDateTime, with date-only default patterns.
        if (inputDate.isNullOrBlank() || inputFormat.equals(outputFormat, true)) {
            return null
        }

        return try {
            val parsedDate = SimpleDateFormat(inputFormat, Locale.getDefault()).parse(inputDate)
            val formattedDate = SimpleDateFormat(outputFormat, Locale.getDefault())
            parsedDate?.let { formattedDate.format(it) }
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }


    /**
     * Callers get the read-only LiveData and cannot push values into it.
     */
    fun getKeyboardVisible(): LiveData<Boolean> {
        return keyboardVisible
    }

    /**
     * Starts as true, so the first emission happens only when a layout check finds the keyboard
     * hidden.
     */
    private val keyboardVisibleData = MutableLiveData<Boolean>(true)
    private val keyboardVisible: LiveData<Boolean> = keyboardVisibleData
    /**
     * Holds the single progress dialog shared by every caller of showProgressDialog and
     * dismissDialog.
     */
    private var currentDialog: AlertDialog? = null

    fun isValidEmail(string: String): Boolean {
        val pattern: Pattern =
            Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}\\@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z]{2,5})+")
        val matcher: Matcher = pattern.matcher(string.trim())
        return matcher.matches()
    }

    fun hideKeyboard(activity: Activity) {
        val inputMethodManager =
            activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            // A throwaway View only gives hideSoftInputFromWindow a non-null view to read a token
            // from.
            view = View(activity)
        }
        inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /**
     * Each call adds another global layout listener to the view's tree, and every layout pass then
     * re-runs the visibility check.
     */
    fun observeKeyboardVisibility(view: View, context: Context) {
        view.viewTreeObserver.addOnGlobalLayoutListener {
            checkKeyboardVisibility(view, context)
        }
    }

    private fun checkKeyboardVisibility(rootView: View, context: Context) {
        // When the keyboard resizes the content, the root view grows taller than the observed
        // view. With 200dp at density 2.75, which is 550px, a 600px difference counts as visible.
        val heightDiff = rootView.rootView.height - rootView.height
        val isKeyboardVisible = heightDiff > dpToPx(context, 200f)

        // Only emit if there's a change
        if (keyboardVisibleData.value != isKeyboardVisible) {
            // LiveData.value must be set on the main thread, which is where global layout
            // callbacks run.
            keyboardVisibleData.value = isKeyboardVisible
        }
    }

    /**
     * Converts density-independent pixels using the screen's metrics, so 200dp at density 2 gives
     * 400px.
     */
    fun dpToPx(context: Context, dp: Float): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp,
            context.resources.displayMetrics
        )
    }

    /**
     * The keyboard is requested only if the view actually took focus; SHOW_IMPLICIT makes it a
     * soft, non-forced request.
     */
    fun View.showKeyboard() {
        if (requestFocus()) {
            val imm =
                context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            imm?.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT)
        }
    }

    /**
     * Rotates the indicator back to 0 degrees and shrinks the view from its current measured
     * height.
     */
    fun collapseView(view: View, imageView: ImageView) {
        imageView.animate()?.rotation(0f)?.start()

        val initialHeight = view.measuredHeight
        val anim = CollapseAnimation(view, initialHeight)
        // Duration is one millisecond per dp of height, so 300px at density 2 runs for 150ms.
        anim.duration = (initialHeight / view.context.resources.displayMetrics.density).toLong()
        view.startAnimation(anim)
    }


    /**
     * Lowers the height linearly from initialHeight. On the last frame it marks the view GONE
     * instead of setting height 0, so the layout params keep the last interpolated height.
     */
    private class CollapseAnimation(private val v: View, private val initialHeight: Int) :
        Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            if (interpolatedTime == 1f) {
                v.visibility = View.GONE
            } else {
                v.layoutParams.height =
                    initialHeight - (initialHeight * interpolatedTime).toInt()
                v.requestLayout()
            }
        }

        /**
         * Returning true tells the animation framework that this animation changes the view's
         * size.
         */
        override fun willChangeBounds(): Boolean {
            return true
        }
    }

    /**
     * Rotates the indicator to 180 degrees, measures the view to find its target height, then
     * grows it from zero.
     */
    fun expandView(view: View, imageView: ImageView) {
        imageView.animate()?.rotation(180f)?.start()


        view.measure(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        val initialHeight = view.measuredHeight

        // Height is set to zero before the view becomes visible, so the first frame does not draw
        // it at full size.
        view.layoutParams.height = 0
        view.visibility = View.VISIBLE

        val anim = ExpandAnimation(view, initialHeight)
        anim.duration = (initialHeight / view.context.resources.displayMetrics.density).toLong()
        view.startAnimation(anim)
    }

    /**
     * Raises the height linearly to initialHeight. On the last frame it switches to WRAP_CONTENT
     * so later content changes can resize the view.
     */
    private class ExpandAnimation(private val v: View, private val initialHeight: Int) :
        Animation() {
        override fun applyTransformation(interpolatedTime: Float, t: Transformation?) {
            v.layoutParams.height = if (interpolatedTime == 1f)
                LinearLayout.LayoutParams.WRAP_CONTENT
            else
                (initialHeight * interpolatedTime).toInt()
            v.requestLayout()
        }

        override fun willChangeBounds(): Boolean {
            return true
        }
    }


    /**
     * Closes the tracked dialog only if it is showing; any exception from dismiss is printed and
     * swallowed, and the reference is kept.
     */
    fun dismissDialog() {
        try {
            if (currentDialog?.isShowing == true) {
                currentDialog?.dismiss()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Dismisses any earlier dialog first, so only the newest one is tracked. The dialog cannot be
     * cancelled by the user, so it stays up until dismissDialog is called.
     */
    fun Context.showProgressDialog() {
        dismissDialog()
        val mLodingDilaog = AlertDialog.Builder(this)
        val inflater: LayoutInflater = LayoutInflater.from(this)
        val binding = ProgressLayoutBinding.inflate(inflater, null, false)
        mLodingDilaog.setView(binding.root)
        mLodingDilaog.setCancelable(false)
        currentDialog = mLodingDilaog.create()
        val window = currentDialog?.window
        // A transparent window background leaves only the inflated progress layout visible.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        currentDialog?.show()
    }
}
