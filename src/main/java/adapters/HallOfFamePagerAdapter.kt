/*
 * Pages a ViewPager through testimonial cards, one per position. Each card has a circle-cropped
 * photo, a name, a score line and a quote. instantiateItem inflates the card, fills it by
 * position, adds it to the container and returns the view itself as the page key. isViewFromObject
 * matches that key by identity, and destroyItem removes it. The page count comes from the
 * constructor, while content exists only for positions 0 to 4.
 */
package adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.welvodor.R
import com.welvodor.halloffame.HallOfFameActivity

class HallOfFamePagerAdapter(
    private val context: Context,
    private val pageCount: Int
) : PagerAdapter() {

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The view is inflated with attachToRoot false so it can be added once, explicitly, at the
        // end of instantiateItem.
        val view = LayoutInflater.from(context).inflate(
            R.layout.fame_pager_view,
            container,
            false
        ) as ViewGroup

        val image = view.findViewById<ImageView>(R.id.image)
        val name = view.findViewById<TextView>(R.id.name)
        val subTitle = view.findViewById<TextView>(R.id.sub_title)
        // The quote goes into the view with id feedback, which is held here under the name
        // designation.
        val designation = view.findViewById<TextView>(R.id.feedback)

        when (position) {
            0 -> {
                // Glide refuses to load into a destroyed activity, so in that case the photo is
                // skipped while the texts are still set. The cast also requires context to be a
                // HallOfFameActivity, else it throws ClassCastException.
                if (!(context as HallOfFameActivity).isDestroyed)
                    Glide.with(context)
                        .load(R.drawable.deepak)
                        .apply(RequestOptions.circleCropTransform())
                        .into(image)
                name?.text = "Arjun Verma"
                subTitle?.text = "JEE Mains Percentile 99.891%"
                designation?.text =
                    "\"Thanks to the Brightpath app, I got the 4th highest score in my state! It really helped me with my weak areas.\""
            }

            1 -> {
                if (!(context as HallOfFameActivity).isDestroyed)
                    Glide.with(context)
                        .load(R.drawable.shubhranshu)
                        .apply(RequestOptions.circleCropTransform())
                        .into(image)
                name?.text = "Kabir M"
                subTitle?.text = "JEE Mains Percentile 99.8%"
                designation?.text =
                    "\"I am indebted to the Brightpath app for my JEE performance. The IIT Mentorship was a lifesaver too.\""
            }

            2 -> {
                if (!(context as HallOfFameActivity).isDestroyed)
                    Glide.with(context)
                        .load(R.drawable.anurag_singh)
                        .apply(RequestOptions.circleCropTransform())
                        .into(image)
                name?.text = "Rahul Iyer"
                subTitle?.text = "JEE Mains Percentile 99.2%"
                designation?.text =
                    "\"The Brightpath app proved to be an indispensable asset in my JEE Main clearance. The foundation course built my basics.\""
            }

            3 -> {
                if (!(context as HallOfFameActivity).isDestroyed)
                    Glide.with(context)
                        .load(R.drawable.pulkit)
                        .apply(RequestOptions.circleCropTransform())
                        .into(image)
                name?.text = "Nikhil Rao"
                subTitle?.text = "JEE Mains Percentile 99.08%"
                designation?.text =
                    "\"Brightpath's Foundation + Crash course was a game-changer. I understood concepts better and aced the exam.\""
            }

            4 -> {
                if (!(context as HallOfFameActivity).isDestroyed)
                    Glide.with(context)
                        .load(R.drawable.abhignan)
                        .apply(RequestOptions.circleCropTransform())
                        .into(image)
                name?.text = "Ishaan D"
                subTitle?.text = "JEE Mains Percentile 99.009%"
                designation?.text =
                    "\"Brightpath app deserves real credit for my prep. Their Programmed Learning Methodology and test analysis addressed my weak areas.\""
            }
        }
        // A position with no branch, such as 5 when pageCount is 6, still gets its inflated card
        // added, showing only what the layout itself holds.
        container.addView(view)
        return view
    }

    override fun getCount(): Int {
        return pageCount
    }

    override fun destroyItem(container: ViewGroup, position: Int, ob: Any) {
        // ob is the view returned by instantiateItem, so removing it undoes the addView done
        // there.
        container.removeView(ob as View)
    }

    override fun isViewFromObject(view: View, ob: Any): Boolean {
        return view == ob
    }


}
