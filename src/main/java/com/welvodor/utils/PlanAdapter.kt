/*
 * Shows a list of plan JSON objects as cards in a RecyclerView, in one of two modes picked by
 * setMode: "add_on_mode" or any other value. In add-on mode each card reads a start time and a
 * validity in minutes. While that window is open it runs a per-holder countdown and prices the
 * card from the monthly offer value; otherwise it applies a default discount. In the other mode a
 * card shows the actual price, the discounted price and the percentage off. Selection lives in the
 * JSON objects as a "selected" key: a tap toggles it, reports through the selection callback if
 * one is set and rebinds every card, and getSelectedPlans reads the key back.
 */
package com.welvodor.utils

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Paint
import android.os.CountDownTimer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.AppController
import com.welvodor.R
import java.math.RoundingMode
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import org.json.JSONObject

/**
 * planList is kept by reference, so the caller's JSON objects get the "selected" and
 * "discounted_price_per_day" keys this adapter writes.
 */
class PlanAdapter(private val context: Context, planList: List<JSONObject>) : RecyclerView.Adapter<PlanAdapter.PlanViewHolder>() {
    private val currency: String
    /**
     * Starts as "plans_mode"; only the exact string "add_on_mode" switches the binding, taps and
     * selection rules to add-on behaviour.
     */
    private var mode: String
    private var enabled = true
    private var plans: List<JSONObject>? =
        null
    /**
     * The pattern gives grouped whole numbers with no decimals, e.g. 12345 formats as 12,345.
     */
    private val priceFormat: DecimalFormat = DecimalFormat("#,###")
    /**
     * No time zone is set on this formatter, so "start_datetime" is parsed in the device's default
     * zone.
     */
    private val dateFormat: SimpleDateFormat = SimpleDateFormat("yyy-MM-dd kk:mm:ss", Locale.ENGLISH)
    private var selectionListener: ValueCallback<String>? =
        null
    /**
     * 20dp converted to pixels, used as bottom padding on the back layout whenever the countdown
     * strip is hidden.
     */
    private val bottomPadding: Int

    init {
        plans = planList
        mode = "plans_mode"
        currency = context.resources.getString(R.string.rs)
        bottomPadding = AppController.getInstance().dpToPx(20f).toInt()
    }

    /**
     * Removes "selected" from every plan but does not notify, so the caller must refresh the list
     * afterwards.
     */
    private fun clearSelections() {
        for (i in plans!!.indices) {
            plans!![i]!!.remove("selected")
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onBindViewHolder(holder: PlanViewHolder, position: Int) {
        priceFormat.roundingMode = RoundingMode.FLOOR
        if (mode == "add_on_mode") {
            holder.addButton?.visibility = View.VISIBLE
            holder.discount?.visibility = View.VISIBLE
            holder.actualPrice!!.visibility = View.VISIBLE
            holder.finalPrice!!.visibility = View.VISIBLE
            // The shine animation is restarted on every bind, so a recycled card starts it from
            // the beginning.
            val animation = AnimationUtils.loadAnimation(context, R.anim.left_to_right_new)
            holder.shineView?.clearAnimation()
            holder.shineView?.startAnimation(animation)
            val selectedPlan = plans!![holder.bindingAdapterPosition]
            // Holders are recycled, so the previous timer must be cancelled or it would keep
            // writing another plan's countdown into these views.
            holder.timer?.cancel()
            val startTime = dateFormat.parse(selectedPlan!!.getString("start_datetime"))!!
            val currentTime = Calendar.getInstance()
            currentTime.timeZone = TimeZone.getTimeZone("Asia/Calcutta")
            val valisMins = selectedPlan.getString("valid_minutes_new").toInt()
            Log.e(
                "Plans",
                "$currentTime current: ${currentTime.timeInMillis} startTime: $startTime ${startTime.time}"
            )
            // The offer window counts as open once the current time reaches the parsed start time.
            if (currentTime.timeInMillis >= startTime.time) {
                holder.backLayout?.setPadding(0, 0, 0, 0)
                holder.bottomLayout?.visibility = View.VISIBLE
                val endTime = AppController.getInstance().addMinutes(startTime, valisMins)
                val difference = endTime.time - currentTime.timeInMillis
                // Ticks once a second for the milliseconds left until the end time.
                holder.timer = object : CountDownTimer(difference, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Example: 3,725,000 ms left gives sec 3725 % 60 = 5, mins 62 % 60 = 2,
                        // hours 1, shown as "01h", "02m", "05s"; hours are not wrapped, so 100
                        // hours shows "100h".
                        val sec = (millisUntilFinished / 1000).toInt() % 60
                        val mins = (millisUntilFinished / (1000 * 60) % 60).toInt()
                        val hours = (millisUntilFinished / (1000 * 60 * 60)).toInt()
                        var secStr = "" + sec
                        var minStr = "" + mins
                        var hourStr = "" + hours
                        if (hourStr.length == 1) hourStr = "0$hourStr"
                        if (minStr.length == 1) minStr = "0$minStr"
                        if (secStr.length == 1) secStr = "0$secStr"
                        holder.hoursLeft?.text = "${hourStr}h"
                        holder.minutesLeft?.text = "${minStr}m"
                        holder.secondsLeft?.text = "${secStr}s"
                    }

                    // When the countdown ends the strip is hidden and padding restored, but the
                    // price shown stays as bound until the card is bound again.
                    override fun onFinish() {
                        holder.bottomLayout?.visibility = View.GONE
                        holder.backLayout?.setPadding(0, 0, 0, bottomPadding)
                    }
                }
                holder.timer?.start()
            } else {
                holder.backLayout?.setPadding(0, 0, 0, bottomPadding)
                holder.bottomLayout?.visibility = View.GONE
            }
            // Only the first three feature strings are shown; any further entries are ignored.
            val features = selectedPlan.getJSONArray("features")
            for (i in 0 until features.length()) {
                val feature = features.getString(i)
                if (i == 0) {
                    holder.description1!!.text = feature
                } else if (i == 1) {
                    holder.description2!!.text = feature
                } else if (i == 2) {
                    holder.description3!!.text = feature
                }
            }
            holder.addButton?.text = "Add Now"
            val planName = selectedPlan.getString("add_on_name")
            // Colours come from case-insensitive substring matches on add_on_name, and the first
            // match wins: "Exercise Report" gets the red style because "Exer" is tested before
            // "report".
            if (planName.contains("Exer", true)) {
                holder.topLayout?.setBackgroundResource(R.color.new_red)
                holder.addButton?.setBackgroundResource(R.drawable.new_red_curved_edge)
            } else if (planName.contains("Live", true)) {
                holder.topLayout?.setBackgroundResource(R.color.new_purple)
                holder.addButton?.setBackgroundResource(R.drawable.new_purple_curved_edge)
            } else if (planName.contains("report", true)) {
                holder.topLayout?.setBackgroundResource(R.color.new_green)
                holder.addButton?.setBackgroundResource(R.drawable.new_green_curved_edge_button)
            } else if (planName.contains("short", true)) {
                holder.topLayout?.setBackgroundResource(R.color.new_pink)
                holder.addButton?.setBackgroundResource(R.drawable.new_pink_curved_edge)
            } else if (planName.contains("Speed", true)) {
                holder.topLayout?.setBackgroundResource(R.color.colorPrimary)
                holder.addButton?.setBackgroundResource(R.drawable.gradient_curved_edge_button)
            } else if (planName.contains("Mock", true)) {
                holder.topLayout?.setBackgroundResource(R.color.new_purple)
                holder.addButton?.setBackgroundResource(R.drawable.new_purple_curved_edge)
            } else if (planName.contains("Combine", true)) {
                holder.topLayout?.setBackgroundResource(R.drawable.multi_color_back)
                holder.addButton?.setBackgroundResource(R.drawable.multi_color_gradient_back_curved)
            }
            // Monthly list price is the daily price times 30, e.g. 10 per day gives 300.
            val actualValue = selectedPlan.getString("price_per_day").toInt() * 30
            var discount = selectedPlan.getInt("default_discount")
            // While the strip is visible the offer's "discount_per_month" is the price; otherwise
            // the default percentage is taken off and truncated, e.g. 300 with 15% gives 300 - 45
            // = 255.
            val finalValue: Int =
                if (holder.bottomLayout?.visibility == View.VISIBLE) selectedPlan.getString("discount_per_month")
                    .toInt()
                else
                    actualValue - (actualValue * (discount.toDouble() / 100)).toInt()
            if (holder.bottomLayout?.visibility == View.VISIBLE)
                // During an offer the shown percentage is worked back from the prices, e.g. 240 of
                // 300 gives 100 - 80 = 20% off.
                discount = (100 - ((finalValue.toDouble() / actualValue) * 100)).toInt()
            // The chosen monthly price is written back per day, e.g. 255 / 30 = 8.5, so callers of
            // getSelectedPlans can read it.
            plans!![holder.bindingAdapterPosition]!!.put("discounted_price_per_day", finalValue / 30.toDouble())
            holder.discount?.text = "($discount% Off)"
            holder.actualPrice?.text = "$currency ${priceFormat.format(actualValue)}"
            holder.finalPrice!!.text =
                "$currency ${priceFormat.format(finalValue)}/month"
            holder.planName!!.text = selectedPlan.getString("title")
        } else {
            // Resets alpha in case the recycled card view was faded elsewhere.
            holder.rootCard?.alpha = 1f
            holder.discount?.visibility = View.VISIBLE
            holder.actualPrice!!.visibility = View.VISIBLE
            val selectedPlan = plans!![holder.bindingAdapterPosition]
            // "color_back" holds a resource id used directly as the top layout background.
            if (selectedPlan!!.has("color_back"))
                holder.topLayout?.setBackgroundResource(selectedPlan.getInt("color_back"))
            else
                holder.topLayout?.setBackgroundResource(R.color.colorPrimary)
            holder.actualPrice!!.text =
                "$currency ${priceFormat.format(selectedPlan.getString("actual_price").toInt())} /-"
            holder.finalPrice!!.text =
                "$currency ${priceFormat.format(selectedPlan.getString("discounted_price").toInt())} /-"
            val value1 = selectedPlan.getString("actual_price").toInt()
            val value2 = selectedPlan.getString("discounted_price").toInt()
            val decimalVal = DecimalFormat("#.##")
            decimalVal.roundingMode = RoundingMode.CEILING
            val finalValue = value1 - value2
            // The percentage is truncated, e.g. actual 999 and discounted 499 give 500 / 999 * 100
            // = 50.05, shown as "50% off".
            holder.discount!!.text = "${((finalValue.toDouble() / value1) * 100).toInt()}% off"
            val validity = selectedPlan.getString("plan_validity").toInt() / 30
            if (validity >= 12) decimalVal.roundingMode = RoundingMode.FLOOR
            var planName = selectedPlan.getString("plan_name")
            // Upper-cases only the first character, using the default locale; an empty name is
            // shown as is.
            if (planName.isNotEmpty()) {
                val first = planName[0]
                val firstStr = if (first.isLowerCase())
                    first.titlecase(Locale.getDefault())
                else
                    first.toString()
                planName = firstStr + planName.substring(1)
            }
            holder.planName!!.text = planName
        }
        // Styling follows the stored "selected" key, so it survives recycling and full rebinds.
        if (plans!![holder.bindingAdapterPosition]!!.has("selected")) {
            holder.selectedMark?.visibility = View.VISIBLE
            holder.rootCard?.cardElevation = 20f
            holder.addButton?.text = "Added"
        } else {
            holder.addButton?.text = "Add Now"
            holder.addButton?.visibility = View.VISIBLE
            holder.selectedMark?.visibility = View.INVISIBLE
            holder.rootCard?.cardElevation = 4f
        }
        // The listener is replaced on every bind and reads the holder's current position at tap
        // time, not the bound one.
        holder.rootCard?.setOnClickListener {
            // Taps are ignored while the holder is not mapped to an item, such as during a removal
            // animation.
            if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            if (plans!![holder.bindingAdapterPosition]!!.has("selected")) {
                plans!![holder.bindingAdapterPosition]!!.remove("selected")
                // A deselection reports an empty string to the callback.
                selectionListener?.accept("")
            } else {
                val value = plans!![holder.bindingAdapterPosition]

                // getString throws JSONException when the key is missing, so items tapped in
                // either mode must carry "add_on_name".
                val planName = value!!.getString("add_on_name")
                if (planName.contains("report", true))
                    AppController.getInstance().logAnalyticsEvent("mel_report_addon_added")
                else if (planName.contains("live", true))
                    AppController.getInstance().logAnalyticsEvent("mel_live_class_addon_added")
                else if (planName.contains("exer", true))
                    AppController.getInstance().logAnalyticsEvent("mel_exercise_addon_added")

                // The plan mode is single-select, so other selections are cleared first; add-on
                // mode lets several cards stay selected.
                if (mode != "add_on_mode")
                    this.clearSelections()
                plans!![holder.bindingAdapterPosition]!!.put("selected", "1")
                if (mode != "add_on_mode")
                    // The plan mode reports the selected plan's name, while add-on mode reports an
                    // empty string and leaves callers to read getSelectedPlans.
                    selectionListener?.accept(plans!![holder.bindingAdapterPosition]!!.getString("plan_name"))
                else
                    selectionListener?.accept("")
            }
            // A full rebind is needed because clearing other selections changes cards other than
            // the tapped one.
            this.notifyDataSetChanged()
        }
    }

    /**
     * The shine is also started whenever a card is attached to the window, not only when it is
     * bound.
     */
    override fun onViewAttachedToWindow(holder: PlanViewHolder) {
        super.onViewAttachedToWindow(holder)
        val animation = AnimationUtils.loadAnimation(context, R.anim.left_to_right_new)
        holder.shineView?.startAnimation(animation)
    }

    /**
     * Returns the adapter's own JSON objects in list order, not copies, so edits to them change
     * the cards.
     */
    fun getSelectedPlans(): List<JSONObject?> {
        val selectedList = ArrayList<JSONObject?>()
        for (i in plans!!.indices) {
            if (plans!![i]!!.has("selected"))
                selectedList.add(plans!![i])
        }
        return selectedList
    }

    /**
     * Does not notify; the caller must refresh the list for the new mode to show.
     */
    fun setMode(mode: String) {
        this.mode = mode
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlanViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.plan_view_holder_new, parent, false)
        return PlanViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list is treated as empty.
        return if (plans != null) plans!!.size
        else 0
    }

    /**
     * Replaces the backing list without notifying, so a refresh must follow.
     */
    fun setPlans(planList: List<JSONObject>?) {
        plans = planList
    }

    /**
     * Caches view lookups once per inflated card; the fields are nullable because findViewById
     * returns null for ids missing from the layout.
     */
    class PlanViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val rootCard: CardView?
        val planName: TextView?
        var timer: CountDownTimer? = null
        val shineView: View?
        val backLayout: ConstraintLayout?
        val description1: TextView?
        val description2: TextView?
        val description3: TextView?
        val actualPrice: TextView?
        val finalPrice: TextView?
        val discount: TextView?
        val addButton: TextView?
        val topLayout: RelativeLayout?
        val bottomLayout: ConstraintLayout?
        val selectedMark: ImageView?
        val hoursLeft: TextView?
        val minutesLeft: TextView?
        val secondsLeft: TextView?

        init {
            shineView = view.findViewById(R.id.shine)
            backLayout = view.findViewById(R.id.back)
            addButton = view.findViewById(R.id.add_to_cart)
            topLayout = view.findViewById(R.id.top_layout)
            bottomLayout = view.findViewById(R.id.bottom_layout)
            selectedMark = view.findViewById(R.id.selected_mark)
            hoursLeft = view.findViewById(R.id.hours_left)
            minutesLeft = view.findViewById(R.id.minutes_left)
            secondsLeft = view.findViewById(R.id.seconds_left)
            rootCard = view.findViewById(R.id.root)
            description1 = view.findViewById(R.id.des1)
            description2 = view.findViewById(R.id.des2)
            description3 = view.findViewById(R.id.des3)
            planName = view.findViewById(R.id.plan_name)
            finalPrice = view.findViewById(R.id.final_price)
            actualPrice = view.findViewById(R.id.actual_price)
            discount = view.findViewById(R.id.discount)
            // The strike-through is applied once at creation, so every bound actual price is shown
            // crossed out.
            actualPrice!!.paintFlags = actualPrice!!.paintFlags + Paint.STRIKE_THRU_TEXT_FLAG
        }
    }

}
