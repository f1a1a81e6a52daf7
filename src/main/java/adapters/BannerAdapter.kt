/*
 * Pages promotional banners whose content comes from adapter-wide fields rather than from the list
 * items. Each list string only decides which layout a page shows: "default_banner" shows the plain
 * discount banner, and any other value shows the special-discount banner with a countdown. Each
 * BannerViewHolder owns one CountDownTimer, which the adapter starts on bind, pauses on detach,
 * resumes on attach and drops on recycle. The holder records an absolute end time so a resumed
 * timer continues rather than restarting. Taps and subscribe toggles are reported as strings
 * through clickListener.
 */
package adapters

import android.content.Context
import android.os.CountDownTimer
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.BannerPagerBinding
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import java.util.Calendar

class BannerAdapter(
    private val context: Context,
    bannerList: List<String>
) :
    RecyclerView.Adapter<BannerAdapter.BannerViewHolder>() {
    private var banners: List<String>? = bannerList
    private var bannerTag: String = ""
    var clickListener: ValueCallback<String>? = null
    /**
     * Every field from here through isPremiumUser is shared by all pages and read at bind time.
     * Changing one does not refresh pages that are already bound.
     */
    var isOfferActive: Boolean = false
    var remainingMillis: Long = 0
    var priceText: String = ""
    var discountedPriceText: String = ""
    var subscriberCount: Int = 0
    var discountPercent: Int = 0
    var subscriptionStatus: String = ""
    var subtitle: String = ""
    var isPremiumUser: Boolean = false
    private val calendar = Calendar.getInstance()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BannerViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return BannerViewHolder(BannerPagerBinding.inflate(inflater, parent, false))
    }

    /**
     * Returns 0 rather than throwing when the list is null.
     */
    override fun getItemCount(): Int = if (banners == null) 0 else banners!!.size

    /**
     * Runs after binding and again each time a page scrolls back into view. It restarts the shine
     * animation at the duration set in the animation resource and revives any paused countdown.
     */
    override fun onViewAttachedToWindow(holder: BannerViewHolder) {
        super.onViewAttachedToWindow(holder)
        val slideAnimation =
            AnimationUtils.loadAnimation(context, R.anim.left_to_right_new)
        slideAnimation.cancel()
        holder.binding.bannerShine.clearAnimation()
        holder.binding.bannerShine.startAnimation(slideAnimation)
        holder.resumeCountdown()
    }

    override fun onViewDetachedFromWindow(holder: BannerViewHolder) {
        super.onViewDetachedFromWindow(holder)
        // Only cancels the timer; the holder keeps the timer and its end time so resumeCountdown
        // can continue it.
        holder.pauseCountdown()
    }

    override fun onViewRecycled(holder: BannerViewHolder) {
        super.onViewRecycled(holder)
        // Clearing the timer reference makes a later resumeCountdown on this reused holder a no-op
        // until the next bind starts a fresh countdown.
        holder.clearCountdown()
    }

    override fun onBindViewHolder(holder: BannerViewHolder, position: Int) {
        // Reads the tag by bindingAdapterPosition and throws if banners is null.
        val bannerTag = banners!![holder.bindingAdapterPosition]
        holder.binding.specialDiscountTitle.text = subscriberCount.toString()
        holder.binding.bannerDiscount.text = "Up to $discountPercent% off "
        holder.binding.addonTitle.text = priceText
        holder.binding.specialBannerTitle.text = priceText
        if (bannerTag == "default_banner") {
            applyBannerLayout("default_discount", holder.binding)
            holder.binding.specialDiscountBanner.visibility = View.GONE
            holder.binding.discountBanner.visibility = View.VISIBLE
            holder.binding.pizzaBanner.visibility = View.GONE
        } else {
            holder.binding.pizzaBanner.visibility = View.GONE
            applyBannerLayout("special_discount", holder.binding)
            // Both branches start a countdown from remainingMillis. When the offer is active the
            // timer views are made invisible, but the running timer still writes text into them.
            if (isOfferActive) {
                holder.binding.discountOn.visibility = View.VISIBLE
                holder.binding.specialBannerTitle.text = discountedPriceText
                holder.binding.specialEndsInTitle.text = ""
                holder.binding.offerEndsTag.visibility = View.INVISIBLE
                holder.binding.specialEndsInTitle.visibility = View.INVISIBLE
                holder.binding.specialBannerTimer.visibility = View.INVISIBLE
                // Each bind restarts from the full remainingMillis and resets the holder's end
                // time, so rebinding a page does not continue the earlier count.
                holder.startCountdown(remainingMillis)
            } else {
                holder.binding.offerEndsTag.visibility = View.VISIBLE
                holder.binding.specialEndsInTitle.visibility = View.VISIBLE
                holder.binding.specialBannerTimer.visibility = View.VISIBLE
                holder.binding.discountOn.visibility = View.VISIBLE
                holder.binding.specialBannerTitle.text = discountedPriceText
                holder.binding.specialEndsInTitle.text = "Offer Ends in"
                holder.binding.specialBannerTimer.visibility = View.VISIBLE
                holder.startCountdown(remainingMillis)
            }
            holder.binding.specialDiscountBanner.visibility = View.VISIBLE
            holder.binding.discountBanner.visibility = View.GONE
        }
        val animation: Animation =
            AnimationUtils.loadAnimation(context, R.anim.left_to_right_new)
        // The bind-time shine runs for 1500 ms, overriding the resource duration that
        // onViewAttachedToWindow uses.
        animation.setDuration(1500)
        holder.binding.bannerShine.clearAnimation()
        holder.binding.bannerShine.startAnimation(animation)
        holder.binding.specialDiscountBanner.setOnClickListener { v: View? ->
            onBannerTapped(
                v
            )
        }
        holder.binding.discountBanner.setOnClickListener { v: View? ->
            onDiscountBannerTapped(
                v
            )
        }
        holder.binding.pizzaBanner.setOnClickListener { v: View? ->
            onSpecialBannerTapped(
                v
            )
        }
        // Non-premium users see a notify label taken from subscriptionStatus. An empty status or
        // "UNSUBSCRIBED" gives "Notify Me", and any other value gives "Notification Set".
        if (!isPremiumUser) {
            if (subscriptionStatus.isNotEmpty() && subscriptionStatus != "UNSUBSCRIBED") {
                holder.binding.specialBannerBuyButton.text = "Notification Set"
            } else {
                holder.binding.specialBannerBuyButton.text = "Notify Me"
            }
        } else {
            holder.binding.specialBannerBuyButton.text = "Buy Now"
        }
        // The closure captures this holder so the tap can relabel the same button.
        holder.binding.specialBannerBuyButton.setOnClickListener { v: View? ->
            onSubscribeClicked(
                holder,
                v
            )
        }
        // Forwards the tap to discountBanner, so it ends in onDiscountBannerTapped and reports
        // "banner_clicked".
        holder.binding.bannerBuyButton.setOnClickListener { v: View? ->
            forwardClickToButton(
                holder,
                v
            )
        }
    }

    /**
     * Ticks once per second and writes only days, hours and minutes into the holder's timer view.
     * onFinish leaves the last text in place.
     */
    private class BannerCountdownTimer(
        remainingMillis: Long,
        private val holder: BannerViewHolder
    ) : CountDownTimer(remainingMillis, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            var timerHour: String? = ""
            var timerMin: String? = ""
            var timerSec: String? = ""
            var timerDay: String? = ""
            // Worked example: 90,061,000 ms gives 90,061 s, 1,501 min, 25 h and 1 day. The
            // remainders pad to "01", "01" and "01", so the text reads "1days 01hours 01mins".
            val seconds = millisUntilFinished / 1000
            val minutes = seconds / 60
            val hours = minutes / 60
            val days = hours / 24
            timerSec = (seconds % 60).toString()
            timerMin = (minutes % 60).toString()
            timerHour = (hours % 24).toString()
            timerDay = days.toString()
            if (timerHour.length == 1) {
                timerHour = "0$timerHour"
            }
            if (timerMin.length == 1) {
                timerMin = "0$timerMin"
            }
            if (timerSec.length == 1) {
                timerSec = "0$timerSec"
            }
            var timerTxt = ""
            // The day part is shown only from 24 hours upward. Below that the text is hours and
            // minutes only, for example "05hours 09mins".
            timerTxt = if (days >= 1) {
                timerDay + "days " + timerHour + "hours " + timerMin + "mins"
            } else {
                timerHour + "hours " + timerMin + "mins"
            }
            holder.binding.specialBannerTimer.text = timerTxt
        }

        override fun onFinish() {
        }
    }

    private fun onSpecialBannerTapped(v: View?) {
        clickListener?.accept("banner_clicked")
    }

    private fun onDiscountBannerTapped(v: View?) {
        clickListener?.accept("banner_clicked")
    }

    // Anchors the shine overlay to whichever banner is shown.
    private fun applyBannerLayout(bannerType: String, binding: BannerPagerBinding) {
        val params = binding.bannerShine.layoutParams as ConstraintLayout.LayoutParams
        if (bannerType == "special_discount") {
            params.topToTop = R.id.special_discount_banner
            params.bottomToBottom = R.id.special_discount_banner
        } else {
            params.topToTop = R.id.discount_banner
            params.bottomToBottom = R.id.discount_banner
        }
        binding.bannerShine.layoutParams = params
        binding.bannerShine.requestLayout()
    }

    class BannerViewHolder(val binding: BannerPagerBinding) : RecyclerView.ViewHolder(
        binding.root
    ) {
        private var countDownTimer: CountDownTimer? = null
        /**
         * Absolute end time in the elapsedRealtime clock. Because that clock keeps counting during
         * sleep, time spent detached is deducted on resume.
         */
        private var countdownEndsAt: Long = 0
        fun startCountdown(remainingMillis: Long) {
            // Cancels any earlier timer so only one timer per holder writes to the view.
            if (countDownTimer != null) countDownTimer!!.cancel()
            countdownEndsAt = SystemClock.elapsedRealtime() + remainingMillis
            val timer = BannerCountdownTimer(remainingMillis, this)
            countDownTimer = timer
            countDownTimer?.start()
        }

        fun pauseCountdown() {
            countDownTimer?.cancel()
        }

        fun resumeCountdown() {
            if (countDownTimer == null) return
            countDownTimer!!.cancel()
            // Example: with a 60,000 ms countdown that is paused and resumed 20,000 ms later, left
            // is 40,000 and a new timer starts from there. Once left reaches zero, no timer
            // restarts and the last text stays.
            val left = countdownEndsAt - SystemClock.elapsedRealtime()
            if (left > 0) {
                countDownTimer = BannerCountdownTimer(left, this)
                countDownTimer?.start()
            }
        }

        fun clearCountdown() {
            countDownTimer?.cancel()
            countDownTimer = null
        }
    }

    private fun onBannerTapped(v: View?) {
        clickListener?.accept("banner_clicked")
    }

    /**
     * Premium users only report a click. Otherwise the tap flips subscriptionStatus and reports
     * the new value. The bind labels are "Notify Me" and "Notification Set", and the tap labels
     * are "Subscribe" and "Subscribed". Example: status "" becomes "SUBSCRIBED", the button reads
     * "Subscribed", and after a rebind it reads "Notification Set".
     */
    private fun onSubscribeClicked(holder: BannerViewHolder, v: View?) {
        if (isPremiumUser) {
            clickListener?.accept("banner_clicked")
        } else if (subscriptionStatus.isNotEmpty() && subscriptionStatus != "UNSUBSCRIBED") {
            // The status is an adapter field, so the change affects the labels of every page bound
            // afterwards.
            subscriptionStatus = "UNSUBSCRIBED"
            clickListener?.accept(subscriptionStatus)
            holder.binding.specialBannerBuyButton.setText("Subscribe")
        } else {
            subscriptionStatus = "SUBSCRIBED"
            clickListener?.accept(subscriptionStatus)
            holder.binding.specialBannerBuyButton.setText("Subscribed")
        }
    }

    private fun forwardClickToButton(holder: BannerViewHolder, v: View?) {
        holder.binding.discountBanner.performClick()
    }
}
