/*
 * Shows SpeedTest models as list rows with name, hash tag and total duration, and sends row button
 * taps to two listeners. setItems replaces the backing list and redraws, and onBindViewHolder
 * hands each position's item to bind. The click lambdas read the listeners at tap time, so the
 * listeners may be assigned after rows are bound.
 */
package app.adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.SpeedTest
import app.ui.binding.ItemSpeedTestNewBinding
import com.google.gson.Gson
import com.welvodor.utils.ValueCallback

class SpeedTestAdapter : RecyclerView.Adapter<SpeedTestAdapter.SpeedTestViewHolder>() {
    private var items = ArrayList<SpeedTest>()
    var itemListener: ValueCallback<SpeedTest>? = null
    var solutionListener : ValueCallback<SpeedTest>? = null

    inner class SpeedTestViewHolder(private val binding: ItemSpeedTestNewBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * The next arrow and restart both pass the item to itemListener; only report goes to
         * solutionListener.
         */
        fun bind(data: SpeedTest) {
            Log.e("check_speed_test","data "+Gson().toJson(data))
            binding.ivNext.setOnClickListener {
                itemListener?.accept(data)
            }
            binding.restart.setOnClickListener {
                itemListener?.accept(data)
            }
            binding.report.setOnClickListener {
                solutionListener?.accept(data)
            }
            // Report rows swap the next arrow for report and restart. Other rows keep report's
            // space with INVISIBLE but collapse restart with GONE.
            if(data.isReport){
                binding.report.visibility = View.VISIBLE
                binding.restart.visibility = View.VISIBLE
                binding.report.isEnabled = true
                binding.restart.isEnabled = true
                binding.ivNext.visibility = View.GONE
            } else {
                binding.report.visibility = View.INVISIBLE
                binding.restart.visibility = View.GONE
                binding.report.isEnabled = false
                binding.restart.isEnabled = false
                binding.ivNext.visibility = View.VISIBLE
            }
            // testName must contain a '#': the part before it becomes the machine label and the
            // part after it the hash tag, otherwise index 1 throws.
            val testName = data.testName.split("#")
            binding.tvMachine.text = testName[0].trim()
            binding.tvHashTag.text = testName[1].trim()
            // Both sections must be non-null. Seconds per question times question count, summed
            // and divided by 60: 30×20 + 60×10 = 1200 seconds gives 20.
            val min = (
                (data.section1?.secondPerQuestion!! * data.section1?.totalQuestionCount!!)+
            (data.section2?.secondPerQuestion!! * data.section2?.totalQuestionCount!!)) / 60
            binding.tvTime.text = min.toString() + " min"
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SpeedTestViewHolder {
        val binding =
            ItemSpeedTestNewBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return SpeedTestViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: SpeedTestViewHolder, position: Int) {
        val item = items[position]
        holder.bind(item)
    }

    fun setItems(test: ArrayList<SpeedTest>) {
        items.clear()
        items.addAll(test)
        notifyDataSetChanged()
    }
}
