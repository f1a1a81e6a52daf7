/*
 * Shows mock tests held as JSON objects, styling each row as taken or not by whether it has
 * submitted_test_id. The host supplies the list through the constructor or the public items
 * property. It registers lambdas that are wrapped as ValueCallbacks, and gets back the row object
 * (start or retry), its test_id (solutions) or its submitted_test_id (stats). onBindViewHolder
 * sets the look and reinstalls every click handler; handlers read the item by the holder's current
 * position when tapped.
 */
package adapters

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import org.json.JSONObject

class MockTestAdapter(var items: List<JSONObject>?) : RecyclerView.Adapter<MockTestAdapter.MockTestViewHolder?>() {
    /**
     * Padding for rows without a submitted test, converted from 20 dp once when the adapter is
     * built.
     */
    private var bottomPadding: Int = AppController.getInstance().dpToPx(20f).toInt()

    var enabled: Boolean = true
    private var itemClickListener: ValueCallback<JSONObject>? = null
    private var submittedIdListener: ValueCallback<String>? = null
    private var testIdListener: ValueCallback<String>? = null

    /** Whether the user's plan is active; the host decides what a locked row does. */
    fun setPlanActive(planActive: Boolean) {
        enabled = planActive
    }

    /**
     * Wraps the lambda in a ValueCallback; a later call replaces the earlier listener.
     */
    fun setItemClickListener(listener: (JSONObject) -> Unit) {
        itemClickListener = object : ValueCallback<JSONObject> {
            override fun accept(value: JSONObject) = listener(value)
        }
    }

    fun setSubmittedIdListener(listener: (String) -> Unit) {
        submittedIdListener = object : ValueCallback<String> {
            override fun accept(value: String) = listener(value)
        }
    }

    fun setTestIdListener(listener: (String) -> Unit) {
        testIdListener = object : ValueCallback<String> {
            override fun accept(value: String) = listener(value)
        }
    }

    /**
     * Each view is looked up once per holder and is nullable because findViewById returns null
     * when the layout lacks the id; the bind code null-checks some fields and uses others with !!.
     */
    class MockTestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        @JvmField
        val rootCard: ConstraintLayout? = view.findViewById<ConstraintLayout>(R.id.root_card)

        @JvmField
        val viewSolutionsButton: Button? = view.findViewById<Button?>(R.id.view_solutions)

        @JvmField
        val statsLock: ImageView? = view.findViewById<ImageView?>(R.id.stats_lock)

        @JvmField
        val viewSolutionLayout: LinearLayout? = view.findViewById<LinearLayout>(R.id.view_solution_layout)

        @JvmField
        val testName: TextView? = view.findViewById<TextView>(R.id.test_name)
        private val questionDiff = view.findViewById<ImageView?>(R.id.question_diff)
        private val questionDiffBack = view.findViewById<ImageView?>(R.id.question_diff_back)

        @JvmField
        val testButton: Button? = view.findViewById<Button>(R.id.test)

        @JvmField
        val viewStatsButton: Button? = view.findViewById<Button?>(R.id.view_stats)

        @JvmField
        val viewSolutionArrow: ImageView? = view.findViewById<ImageView>(R.id.view_solution_arrow)
    }

    override fun onBindViewHolder(holder: MockTestViewHolder, position: Int) {
        val item = items!!.get(holder.bindingAdapterPosition)
        Log.e("mockTest", "mock test item: " + item)
        // Case-sensitive replace: "Journey Test 3" becomes "Mock Test  3" (two spaces, since the
        // replacement ends in a space), and names without that phrase stay unchanged.
        holder.testName!!.text = item.getString("test_name").replace("Journey Test", "Mock Test ", false)
        // A submitted row shows stats and solutions, relabels the button Retry Test on a green
        // background, drops the padding and hides the stats lock.
        if (item.has("submitted_test_id")) {
            if (holder.viewStatsButton != null) holder.viewStatsButton!!.visibility = View.VISIBLE
            if (holder.viewSolutionLayout != null) holder.viewSolutionLayout!!.visibility = View.VISIBLE
            holder.testButton!!.text = "Retry Test"
            if (holder.viewSolutionsButton != null) holder.viewSolutionsButton!!.visibility =
                View.VISIBLE
            holder.rootCard!!.setPadding(0, 0, 0, 0)
            if (holder.testButton != null) holder.testButton!!.setBackgroundResource(R.drawable.green_curved_edge_button)
            if (holder.statsLock != null) holder.statsLock!!.visibility = View.GONE
        } else {
            // The not-submitted branch resets padding, stats, solutions, label and background but
            // leaves statsLock as it was.
            holder.rootCard!!.setPadding(0, 0, 0, bottomPadding)
            if (holder.viewStatsButton != null) holder.viewStatsButton!!.visibility = View.GONE
            if (holder.viewSolutionsButton != null) holder.viewSolutionsButton!!.visibility =
                View.GONE
            if (holder.viewSolutionLayout != null) holder.viewSolutionLayout!!.visibility = View.GONE
            holder.testButton!!.text = "Start Test"
            if (holder.testButton != null) holder.testButton!!.setBackgroundResource(R.drawable.gradient_curved_edge_button)
        }


        // The first row always has its stats lock hidden, submitted or not.
        if (holder.bindingAdapterPosition == 0) {
            if (holder.statsLock != null) holder.statsLock!!.visibility = View.GONE
        }
        // Puts the current position into the list's own JSON object under "position" before
        // handing it over, so the listener gets that same object and the key stays in items.
        holder.testButton!!.setOnClickListener { _: View? ->
            val jsonObject = items!!.get(holder.bindingAdapterPosition)
            jsonObject.put("position", holder.bindingAdapterPosition)

            if (itemClickListener != null) itemClickListener!!.accept(jsonObject)
        }

        // Tapping the arrow runs the solutions button's handler, so both end at testIdListener.
        if (holder.viewSolutionArrow != null) holder.viewSolutionArrow!!.setOnClickListener { v: View? ->
            if (holder.viewSolutionsButton != null) holder.viewSolutionsButton!!.performClick()
        }

        if (holder.viewSolutionsButton != null) holder.viewSolutionsButton!!.setOnClickListener { _: View? ->
            val testId = items!!.get(holder.bindingAdapterPosition).getString("test_id")

            if (testIdListener != null) testIdListener!!.accept(testId)
        }

        // Set on every row, although the button is visible only on submitted rows; getString
        // throws if submitted_test_id is missing.
        holder.viewStatsButton!!.setOnClickListener { _: View? ->
            val submittedId = items!!.get(holder.bindingAdapterPosition).getString("submitted_test_id")

            if (submittedIdListener != null) submittedIdListener!!.accept(submittedId)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MockTestViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.mock_test_view_holder, parent, false)
        return MockTestViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty.
        return if (items == null) 0 else items!!.size
    }
}
