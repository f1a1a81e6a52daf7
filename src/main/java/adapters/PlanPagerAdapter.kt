/*
 * Builds the pages of a ViewPager, one inflated view per PlanBenefit, filled with its name,
 * description, icon and image. Each page's root view serves as the page key, so isViewFromObject
 * compares identity and destroyItem removes that same view.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import app.model.PlanBenefit
import app.ui.binding.PremiumFeaturesPagerItemBinding

class PlanPagerAdapter(private val context: Context, list: List<PlanBenefit>) : PagerAdapter() {
    private var plans: List<PlanBenefit> = list
    /**
     * Holds the same list reference as plans; getCount and instantiateItem read this field.
     */
    private var plansList: List<PlanBenefit>? = plans

    override fun getCount(): Int {
        return plansList?.size ?: 0
    }

    override fun isViewFromObject(view: View, any: Any): Boolean {
        return view == any
    }

    /**
     * Inflates a fresh view each time, so nothing is reused between pages. The icon drawable is
     * set on both icon views.
     */
    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val inflater = LayoutInflater.from(context)
        val binding = PremiumFeaturesPagerItemBinding.inflate(inflater, container, false)
        val item = plansList!![position]
        binding.title.setText(item.name)
        binding.description.setText(item.description)
        binding.icons.setImageResource(item.icon)
        binding.iconsNew.setImageResource(item.icon)
        binding.banner.setImageResource(item.image)
        container.addView(binding.root)
        return binding.root
    }

    override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
        container.removeView(view as View)
    }
}
