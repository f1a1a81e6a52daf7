/*
 * Lists speed tests through ListAdapter, which diffs each submitted list on a background thread
 * using SpeedTestDiffCallback. Each row shows the name, sub name, total time and a premium marker.
 * It offers either a start button or report and restart buttons, depending on isReport. Start and
 * restart both go to the primary listener, and report goes to the secondary one. Both listeners
 * are optional and are set after construction.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.model.SpeedTest
import app.ui.binding.PracticeSpeedTestHolderBinding
import com.welvodor.utils.ValueCallback

class SpeedTestAdapter :
    ListAdapter<SpeedTest, SpeedTestAdapter.SpeedTestViewHolder>(SpeedTestDiffCallback()) {

    private var primaryListener: ValueCallback<SpeedTest>? = null

    private var secondaryListener: ValueCallback<SpeedTest>? = null



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeedTestViewHolder {
        return SpeedTestViewHolder(
            PracticeSpeedTestHolderBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }


    /**
     * The click handlers read bindingAdapterPosition at tap time instead of capturing position.
     * After items move, a tap therefore reports the item the row shows at that moment.
     */
    override fun onBindViewHolder(holder: SpeedTestViewHolder, position: Int) {
        holder.bind(getItem(holder.bindingAdapterPosition))


        holder.binding.startTest.setOnClickListener {
            primaryListener?.accept(getItem(holder.bindingAdapterPosition))
        }

        holder.binding.report.setOnClickListener {
            secondaryListener?.accept(getItem(holder.bindingAdapterPosition))
        }

        holder.binding.restart.setOnClickListener {
            primaryListener?.accept(getItem(holder.bindingAdapterPosition))
        }
    }

    fun setSecondaryListener(listener: ValueCallback<SpeedTest>?) {
        secondaryListener = listener
    }

    fun setPrimaryListener(listener: ValueCallback<SpeedTest>?) {
        primaryListener = listener
    }


    class SpeedTestDiffCallback : DiffUtil.ItemCallback<SpeedTest>() {

        /**
         * Both identity and content compare the toString output. An item whose string changes is
         * treated as a different item, so it is removed and inserted rather than updated in place.
         */
        override fun areItemsTheSame(oldItem: SpeedTest, newItem: SpeedTest): Boolean {
            return oldItem.toString() == newItem.toString()
        }

        override fun areContentsTheSame(oldItem: SpeedTest, newItem: SpeedTest): Boolean {
            return oldItem.toString() == newItem.toString()
        }
    }


    class SpeedTestViewHolder(val binding: PracticeSpeedTestHolderBinding) :
        RecyclerView.ViewHolder(binding.root) {


        fun bind(speedTest: SpeedTest) {

            // Test name and sub name are separated by '#'
            val model = speedTest.testName.split("#")

          binding.testName.text = model[0].trim().toString()
           binding.testSubName.text = model[1].trim().toString()
           binding.testSubName.visibility = View.VISIBLE

           binding.clock.visibility = View.VISIBLE

            // Each section's time is seconds per question times question count, and !! throws if a
            // section or either field is null. For example, 30 × 20 = 600 and 45 × 20 = 900 give
            // (600 + 900) / 60 = 25, shown as "25 min".
            val section1 = speedTest.section1?.secondPerQuestion!! *  speedTest.section1?.totalQuestionCount!!
            val section2 = speedTest.section2?.secondPerQuestion!! *  speedTest.section2?.totalQuestionCount!!


           binding.time.text = "${(section1+ section2) /60}" + " min"
           binding.time.visibility = View.VISIBLE


            // isPremium is a string, and only the exact value "1" shows the premium layout.
            if (speedTest.isPremium =="1") {
              binding.premiumLayout.visibility = View.VISIBLE
            } else {
              binding.premiumLayout.visibility = View.GONE
            }


            // Both branches set all three buttons, so a recycled row never keeps the other state's
            // buttons.
            if (speedTest.isReport) {
                binding.report.visibility = View.VISIBLE
                binding.restart.visibility = View.VISIBLE
                binding.startTest.visibility = View.GONE
            } else {
                binding.report.visibility = View.GONE
                binding.restart.visibility = View.GONE
                binding.startTest.visibility = View.VISIBLE
            }
        }
    }


}
