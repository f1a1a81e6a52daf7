/*
 * Renders wallet transactions as RecyclerView rows. Each bind shows a sign and colour for the log
 * type, the description, and an optional source line. Repeated entries get an info tooltip.
 * Binding the last row can show a spinner and ask the listener for more rows.
 */
package adapters2

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.WalletTransaction
import app.ui.binding.CoinTransactionBinding
import com.welvodor.R
import com.welvodor.utils.ResultCallback
import com.skydoves.balloon.ArrowPositionRules
import com.skydoves.balloon.Balloon
import com.skydoves.balloon.BalloonAnimation
import com.skydoves.balloon.BalloonSizeSpec
import com.skydoves.balloon.showAlignTop

class TransactionAdapter(
    transactionList: List<WalletTransaction>,
    private val context: Context
) : RecyclerView.Adapter<TransactionAdapter.TransactionViewHolder>() {

    /**
     * Item count and binding both read this list at call time, so a caller that swaps it must also
     * notify the adapter.
     */
    var transactions: List<WalletTransaction> = transactionList
    var loadMoreEnabled: Boolean = false
    var loadMoreListener: ResultCallback<String>? = null

    override fun onBindViewHolder(holder: TransactionViewHolder, position: Int) {
        // Only the last row triggers paging, and only while loadMoreEnabled is false. The listener
        // receives the fixed string "load_more" on every such bind, so a rebind of that row asks
        // again.
        if (holder.adapterPosition == transactions.size-1 && loadMoreEnabled.not()){
            holder.binding.loadProgress.visibility = View.VISIBLE
            loadMoreListener?.onSuccess("load_more")
        }else{
            holder.binding.loadProgress.visibility = View.GONE
        }

        // The match ignores case, so "repeat" also reveals the info icon.
        if (transactions[position].logType.equals("REPEAT", true)){
            holder.binding.info.visibility = View.VISIBLE
        }else{
            holder.binding.info.visibility = View.GONE
        }
        // A new tooltip is built on each bind. The click listener below captures it, replacing the
        // listener left on a recycled row.
        val balloon = Balloon.Builder(context)
            .setArrowSize(10)
            .setWidthRatio(0.6f)
            .setWidth(BalloonSizeSpec.WRAP)
            .setHeight(BalloonSizeSpec.WRAP)
            .setText("No coins awarded for re-attempted tests or courses")
            .setTextColorResource(R.color.timerGrey)
            .setTextSize(13f)
            .setArrowPositionRules(ArrowPositionRules.ALIGN_ANCHOR)
            .setArrowPosition(0.5f)
            .setPadding(12)
            .setCornerRadius(8f)
            .setBackgroundColorResource(R.color.white)
            .setBalloonAnimation(BalloonAnimation.NONE)
            .build()

        holder.binding.info.setOnClickListener {
            holder.binding.info.showAlignTop(balloon)
        }

        holder.bind(transactions[position])
    }

    class TransactionViewHolder(
        val binding: CoinTransactionBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(transaction: WalletTransaction) {
            binding.coinValue.text = transaction.rewardValue
            // Only exact "ADDED" and "SUBTRACTED" produce a sign; any other log type leaves it
            // blank.
            binding.logType.text = when {
                transaction.logType == "ADDED" -> "+"
                transaction.logType == "SUBTRACTED" -> "-"
                else -> ""
            }
            // The colour follows the displayed sign, so a blank sign is red like a minus.
            if (binding.logType.text == "+") {
                binding.logType.setTextColor(Color.parseColor("#5AD8A3"))
            } else {
                binding.logType.setTextColor(Color.RED)
            }

            binding.mainTitle.text = transaction.description

            binding.source.apply {
                // && binds tighter than ||, so a non-empty topic name alone shows the line. With
                // topicId "5" and an empty name, the line is shown but blank. Otherwise a
                // non-empty subTitle is used, else the line is hidden.
                if (transaction.topicId.isNotEmpty() && transaction.topicId != "0" || transaction.topicName.isNotEmpty()) {
                    visibility = View.VISIBLE
                    text = transaction.topicName
                } else if (transaction.subTitle != null && transaction.subTitle!!.isNotEmpty()) {
                    visibility = View.VISIBLE
                    text = transaction.subTitle
                } else {
                    visibility = View.GONE
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TransactionViewHolder {

        val binding = CoinTransactionBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return TransactionViewHolder(binding)
    }

    override fun getItemCount(): Int = transactions.size
}
