/*
 * Shows a list of donation amounts and reports row taps to one registered listener. Each row is
 * styled by whether it is selected and whether its text is "500". Callers replace the whole list
 * with setBenefits, which redraws every row. Selection comes from each model's isSelected, so the
 * adapter keeps no selection state apart from the list itself.
 */
package adapters

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.dummy.DummyModel
import app.ui.binding.ItemDonateBinding
import com.welvodor.R

class BenefitAdapter : RecyclerView.Adapter<BenefitAdapter.BenefitViewHolder>() {


    /**
     * Anyone can read it, but only setClickHandler assigns it. While it is null, taps on rows do
     * nothing.
     */
    var clickHandler: BenefitClickListener? = null
        private set
    /**
     * Backs getItemCount and binding. The list is public and mutable, so direct edits do not
     * appear until a notify call.
     */
    val benefits = ArrayList<DummyModel>()

    override fun onBindViewHolder(holder: BenefitViewHolder, position: Int) {
        holder.bind(benefits[position], position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BenefitViewHolder {
        return BenefitViewHolder(
            ItemDonateBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )
        )
    }

    fun setClickHandler(adapterClickHandler: BenefitClickListener) {
        clickHandler = adapterClickHandler
    }


    /**
     * Copies the given items into benefits, so later changes to the caller's list do not reach the
     * adapter, then redraws every row.
     */
    fun setBenefits(benefits: List<DummyModel>) {
        this.benefits.clear()
        this.benefits.addAll(benefits)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return benefits.size
    }


    inner class BenefitViewHolder(
        private val binding: ItemDonateBinding

    ) : RecyclerView.ViewHolder(binding.root) {


        fun bind(data: DummyModel, position: Int) {


            // The listener captures data and position from this bind. setBenefits redraws all
            // rows, so these values match the list until it is changed without a notify call.
            binding.root.setOnClickListener {


                clickHandler?.onClick(data, position)
            }


            // The badge uses INVISIBLE rather than GONE, so it keeps its space and rows stay the
            // same height. Both branches set it, so a recycled row never keeps the previous item's
            // badge.
            if (data.text == "500") {
                binding.mostPopular.visibility = View.VISIBLE

            } else {
                binding.mostPopular.visibility = View.INVISIBLE

            }


            // Selected rows get the red text, the coloured icon and the highlighted background.
            // Unselected rows get the gray set, and their badge background is gray even when the
            // amount is "500".
            if (data.isSelected) {

                binding.donationAmount.setTextColor(Color.parseColor("#FF4540"))
                binding.donationIcon.setImageResource(R.drawable.ic_donate_small_list)
                binding.donateLayout.background =
                    ContextCompat.getDrawable(binding.root.context, R.drawable.bg_donate_list_select)


                if (data.text == "500") {
                    binding.mostPopular.background = ContextCompat.getDrawable(
                        binding.root.context,
                        R.drawable.bg_most_popular_text
                    )
                } else {
                    binding.mostPopular.background = ContextCompat.getDrawable(
                        binding.root.context,
                        R.drawable.bg_most_popular_text_gray
                    )
                }

            } else {
                binding.mostPopular.background = ContextCompat.getDrawable(
                    binding.root.context,
                    R.drawable.bg_most_popular_text_gray
                )
                binding.donationAmount.setTextColor(Color.parseColor("#8F8F8F"))
                binding.donationIcon.setImageResource(R.drawable.ic_donate_small_list_gray)
                binding.donateLayout.background =
                    ContextCompat.getDrawable(binding.root.context, R.drawable.bg_donate_list)


            }



            // Shows the model's raw text, which is the same string compared against "500" above.
            binding.donationAmount.text = data.text
        }
    }



    interface BenefitClickListener {
        fun onClick(data: DummyModel, position: Int)
    }

}
