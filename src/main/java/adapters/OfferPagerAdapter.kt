/*
 * Supplies banner pages to a ViewPager: each page inflates a banner view, loads its image with
 * Picasso from a URL built from the offer's file location, and forwards taps to an optional
 * callback with that offer. setOffers swaps the list, and getCount follows it, giving zero for
 * null.
 */
package adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import app.model.OfferBanner
import app.ui.binding.OfferBannerBinding
import com.welvodor.utils.ValueCallback
import com.squareup.picasso.Picasso

class OfferPagerAdapter(private val context: Context, private var offers: List<OfferBanner>?) :
    PagerAdapter() {

    private var listener: ValueCallback<OfferBanner>? = null

    fun setClickListener(listener: ValueCallback<OfferBanner>?) {
        this.listener = listener
    }

    fun setOffers(offers: List<OfferBanner>?) {
        this.offers = offers
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val binding = OfferBannerBinding.inflate(LayoutInflater.from(context), container, false)

        // Relies on offers being non-null here, which holds whenever getCount is positive.
        val offer = offers!![position]

        Log.e("offer", "offer banner: " + offer.redirectTo)

        Picasso.get()
            .load("https://banners.example/" + offer.fileLocation)
            .into(binding.bannerImage)

        // The click handler looks the position up again at click time, so it reads whichever list
        // is current then.
        binding.bannerImage.setOnClickListener { view -> onOfferClick(position, view) }

        container.addView(binding.root)

        return binding.root
    }

    private fun onOfferClick(position: Int, view: View) {
        if (listener != null) listener!!.accept(offers!![position])
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }

    override fun getCount(): Int {
        return if (offers == null) 0 else offers!!.size
    }

    /**
     * Each page is keyed by its root view itself, since instantiateItem returns that view.
     */
    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view == any
    }

}
