/*
 * Lists SpeedTest rows, routes taps on them to callbacks set by the caller, and asks for more
 * items as the list scrolls. Binding the row at listSize - 1 fires the load-more callback unless
 * isEnough is set, so the caller must keep listSize equal to the loaded count and set isEnough
 * once nothing remains. Each row splits the test name at '#' into a title and a tag, shows the
 * combined duration of both sections in minutes, and shows report and restart controls only for
 * tests that have a report. Taps on the row and on the restart control go to the primary callback,
 * the report control to the tertiary one, and the tag to the share callback.
 */
package app.ui.adapter3

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.ui.binding.PracticeSpeedTestItemBinding
import com.google.gson.Gson
import com.welvodor.utils.ValueCallback
import app.model.SpeedTest

class SpeedTestAdapter : ListAdapter<SpeedTest, SpeedTestAdapter.SpeedTestViewHolder>(SpeedTestDiffCallback()) {
    private var primaryClickListener: ValueCallback<SpeedTest>? = null
    private var detailListener: ValueCallback<SpeedTest>? = null
    private var shareListener: ValueCallback<SpeedTest>? = null
    private var tertiaryClickListener: ValueCallback<SpeedTest>? = null
    private var loadMoreListener: ValueCallback<String>? = null
    /**
     * Set by the caller and compared with the bound position minus one: with listSize 20, the
     * load-more request fires when row 19 is bound.
     */
    var listSize = 0
    /**
     * While true, binding the last row no longer asks for more items.
     */
    var isEnough = false


    fun setPrimaryClickListener(listener: ValueCallback<SpeedTest>?) {
        this.primaryClickListener = listener
    }

    fun setLoadMoreListener(customItemClickListener: ValueCallback<String>?) {
        this.loadMoreListener = customItemClickListener
    }

    fun setSecondaryClickListener(listener: ValueCallback<SpeedTest>?) {
        this.detailListener = listener
    }

    fun setShareListener(listener: ValueCallback<SpeedTest>?) {
        this.shareListener = listener
    }


    fun setTertiaryClickListener(listener: ValueCallback<SpeedTest>?) {
        this.tertiaryClickListener = listener
    }


    override fun onBindViewHolder(holder: SpeedTestViewHolder, position: Int) {
        Log.e("speedTestAdapter", "isEnough: $isEnough list size-1: ${listSize.minus(1)} ")
        Log.e("speedTestAdapter", "current position :${holder.bindingAdapterPosition}")
        // Ask for more items once the last one is bound
        if (!isEnough && holder.bindingAdapterPosition == listSize.minus(1)) {
            // The empty string carries no data; the call itself is the request.
            loadMoreListener?.accept("")
        }

        val test = getItem(holder.bindingAdapterPosition)
        holder.bind(test)

        holder.binding.root.setOnClickListener { handlePrimaryClick(holder, it) }
        holder.binding.restartLayout.setOnClickListener { handleSecondaryClick(holder, it) }
        holder.binding.reportLayout.setOnClickListener { handleTertiaryClick(holder, it) }
        // The tag names the test's branch: it hands the test on to show the branch's topics.
        holder.binding.hashTag.setOnClickListener {
            // A tap can land while the row is being removed or rebound, when the position is
            // NO_POSITION and getItem would fail, so the tap is dropped.
            if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            shareListener?.accept(getItem(holder.bindingAdapterPosition))
        }

    }

    private fun handleTertiaryClick(holder: SpeedTestViewHolder, it: View) {
        if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return
        tertiaryClickListener?.accept(getItem(holder.bindingAdapterPosition))
    }

    private fun handleSecondaryClick(holder: SpeedTestViewHolder, view: View) {
        if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return
        primaryClickListener?.accept(getItem(holder.bindingAdapterPosition))
    }

    private fun handlePrimaryClick(holder: SpeedTestViewHolder, view: View) {
        if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return
        primaryClickListener?.accept(getItem(holder.bindingAdapterPosition))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeedTestViewHolder {
        val binding = PracticeSpeedTestItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return SpeedTestViewHolder(binding)
    }

    class SpeedTestViewHolder(val binding: PracticeSpeedTestItemBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(speedTest: SpeedTest) {

            // testName must contain '#': 'Quiz 3 # Algebra' gives title 'Quiz 3' and tag
            // 'Algebra', while a name without '#' splits into one element and name[1] throws.
            val name = (speedTest.testName.split("#"))
            binding.machineText.text = name[0].trim()
            binding.hashTag.text = name[1].trim()
            binding.hashTag.visibility = View.VISIBLE

            // Both sections and their values must be non-null or the !! calls throw; for example,
            // 30 s × 20 questions plus 45 s × 10 questions gives 600 + 450 = 1050 seconds.
            val totalTimeSec = ((speedTest.section1?.secondPerQuestion!! * speedTest.section1?.totalQuestionCount!!) + (speedTest.section2?.secondPerQuestion!! * speedTest.section2?.totalQuestionCount!!))

            // When the values are whole numbers, the division drops the remainder, so 1050 seconds
            // shows as "17 min".
            binding.timeText.text = "${totalTimeSec.div(60)} min"
            binding.timeText.visibility = View.VISIBLE
            Log.e("check_speedTestList", "item: ${speedTest.testName} -- ${Gson().toJson(speedTest.isPremium)}")

            if (speedTest.isPremium == "1") {
            }

            // Both branches set visibility and enabled state, because a recycled row otherwise
            // keeps what the previous test set.
            if (speedTest.isReport) {
                binding.reportLayout.visibility = View.VISIBLE
                binding.restartLayout.visibility = View.VISIBLE
                binding.reportLayout.isEnabled = true
                binding.restartLayout.isEnabled = true
                binding.nextIcon.visibility = View.GONE
            } else {
                // INVISIBLE keeps the report control's space in the layout, while GONE collapses
                // the restart control entirely.
                binding.reportLayout.visibility = View.INVISIBLE
                binding.restartLayout.visibility = View.GONE
                binding.reportLayout.isEnabled = false
                binding.restartLayout.isEnabled = false
                binding.nextIcon.visibility = View.VISIBLE
            }
        }
    }
    /**
     * Rows match by testName, so two tests with the same name count as one item; contents compare
     * the id, name, report flag and both sections' timing values, which covers what bind displays.
     */
    class SpeedTestDiffCallback : DiffUtil.ItemCallback<SpeedTest>() {
        override fun areItemsTheSame(oldItem: SpeedTest, newItem: SpeedTest): Boolean {
            return oldItem.testName == newItem.testName
        }

        override fun areContentsTheSame(oldItem: SpeedTest, newItem: SpeedTest): Boolean {
            return oldItem.testId == newItem.testId &&
                oldItem.testName == newItem.testName &&
                oldItem.isReport == newItem.isReport &&
                oldItem.section1?.secondPerQuestion == newItem.section1?.secondPerQuestion &&
                oldItem.section1?.totalQuestionCount == newItem.section1?.totalQuestionCount &&
                oldItem.section2?.secondPerQuestion == newItem.section2?.secondPerQuestion &&
                oldItem.section2?.totalQuestionCount == newItem.section2?.totalQuestionCount
        }
    }

}
