/*
 * Binds Solution items into cards that show a description and an optional image loaded off the
 * main thread. A description that contains a dollar sign is rendered as a formula instead of plain
 * text. While expired is true, the image is blurred, the plain description is hidden, and the card
 * at one chosen position shows a premium lock overlay. That position depends on the list size and
 * is stored in each holder as lockPosition. Taps on the image or the overlay pass the current
 * expired value to the blur listener.
 */
package app.modules

import android.content.Context
import android.renderscript.RenderScript
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.model.Solution
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.shimmer.ShimmerFrameLayout
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.utils.BitmapBlurer as RenderScriptBlur
import com.welvodor.utils.ValueCallback
import katex.hourglass.`in`.mathlib.MathView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class SolutionRecyclerAdapter(solutionList: List<Solution>, context: Context) :
    RecyclerView.Adapter<SolutionRecyclerAdapter.SolutionViewHolder>() {
    private val context: Context = context
    /**
     * Defaults to true, so cards start in the locked, blurred state until a caller clears it. It
     * is read when each image finishes loading, not at bind time.
     */
    var expired = true
    /**
     * Readable from outside but set only from the constructor list in init.
     */
    var solutions: List<Solution>? = null
        private set

    private var blurListener:ValueCallback<Boolean>? = null
    private var dataListener:ValueCallback<Map<String,Any>>? = null

    init {
        solutions = solutionList
    }

    /**
     * Initialised after the init block, in declaration order, from the constructor context, and
     * shared by every blur.
     */
    private var renderScript: RenderScript? = RenderScript.create(context)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SolutionViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.solution_view_holder, parent, false)
        return SolutionViewHolder(view)
    }

    override fun getItemCount(): Int {
        return if(solutions == null) 0 else solutions!!.size
    }

    override fun onBindViewHolder(holder: SolutionViewHolder, position: Int) {
        Log.e("check_sul_size", "size "+solutions?.size)
        // Lists of 3 or 4 solutions lock the card at position 1, and any other size, such as 1 or
        // 5, locks position 0. For example, with 4 solutions and expired set, only the second card
        // shows the overlay.
        if (solutions?.size == 3 || solutions?.size == 4)
            holder.lockPosition = 1
        else
            holder.lockPosition = 0
        val solution = solutions!![holder.bindingAdapterPosition]
        val imageUrl = solution.image
        val description = solution.description
        holder.description!!.text = description
        // Loads only a URL that is non-empty and is not the literal text "null" in any letter
        // case; anything else collapses the image area in the else branch below.
        if (imageUrl != null && imageUrl.isNotEmpty() && !imageUrl.equals("null",ignoreCase = true)) {
            holder.progress!!.visibility = View.GONE
            // The shimmer acts as a placeholder until the load finishes, and both outcomes of the
            // load hide it.
            holder.shimmer!!.visibility = View.VISIBLE
            GlobalScope.launch(Dispatchers.Main) {
                val image = withContext(Dispatchers.IO) {
                    AppController.getInstance().loadBitmap(imageUrl,0,0,false)
                }
                // Identity check against the item now at this holder's position. If the holder was
                // recycled or the list changed during the load, getOrNull yields another item or
                // null, and the result is dropped.
                if (solutions?.getOrNull(holder.bindingAdapterPosition) !== solution) return@launch
                if(image!=null){
                    Log.e("check_solution_blur", "isExpired: " + expired)
                    holder.image!!.setImageBitmap(image)
                    holder.image!!.visibility = View.VISIBLE
                    holder.shimmer!!.apply {
                        visibility = View.GONE
                    }
                    holder.image!!.setBackgroundResource(R.color.white)
                    if (expired) {
                        holder.description?.visibility = View.GONE
                        renderScript?.setPriority(RenderScript.Priority.NORMAL)
                        val blurWorker = RenderScriptBlur(renderScript!!)
                        val blurRadius = 20f
                        val downSampling = 3
                        blurWorker.blur(image, blurRadius, downSampling)
                        // Here position is the value captured when this bind started, and it is
                        // compared with the lock index chosen above.
                        if (holder.lockPosition == position) {
                            Log.e("check_sul_size", "size "+solutions?.size+" position "+position)
                            holder.blurLayout?.visibility = View.VISIBLE
                            holder.premiumText?.text = Html.fromHtml("Solution of <font color=#DCAB00>Premium Questions</font> are<br>visible to StudyPlus+ Subsribers")
                        }
                        else {
                            holder.blurLayout?.visibility = View.GONE
                            holder.premiumText?.text = Html.fromHtml("Solution of <font color=#DCAB00>Premium Questions</font> are<br>visible to StudyPlus+ Subsribers")
                        }
                    } else {
                        // Unlocked cards show the plain description only when it has no dollar
                        // sign, matching the formula check further down.
                        holder.description?.visibility = if (description.contains("$")) View.GONE else View.VISIBLE
                        holder.blurLayout?.visibility = View.GONE
                    }
                }
                else {
                    holder.progress!!.visibility = View.GONE
                    holder.image!!.visibility = View.GONE
                    holder.shimmer!!.visibility = View.GONE
                }
            }
        }
        else {
            holder.progress!!.visibility = View.GONE
            holder.image!!.visibility = View.GONE
            holder.shimmer!!.visibility = View.GONE
        }
        // Runs synchronously during bind, before the image coroutine finishes. When expired is
        // set, that coroutine later hides the plain description again.
        if(description.contains("$")){
            holder.description!!.visibility = View.GONE
            holder.formula?.visibility = View.VISIBLE
            holder.formula?.isVerticalScrollBarEnabled = false
            holder.formula?.isHorizontalScrollBarEnabled = false
            holder.formula?.setTextSize(13)
            // The pattern is two backslash characters, and each such pair becomes one, so a stored
            // "\\frac" reaches the formula view as "\frac".
            val text = description.replace("\\\\","\\")
            holder.formula?.setDisplayText(text)
        }
        else {
            holder.description!!.visibility = View.VISIBLE
            holder.formula!!.visibility = View.GONE
        }
        // Image taps report only while expired is true, whereas overlay taps always report the
        // current expired value.
        holder.image!!.setOnClickListener(View.OnClickListener { view -> onBlurClicked(view) })
        holder.blurLayout?.setOnClickListener(View.OnClickListener { view -> onSolutionClicked(view) })
    }

    private fun onBlurClicked(view:View){
        // When expired is false, an image tap does nothing.
        if(expired)
            blurListener?.accept(expired)
    }

    private fun onSolutionClicked(view:View){
        Log.e("check_solution_image", "33333")
        blurListener?.accept(expired)
    }

    fun setBlurListener(blurListener:ValueCallback<Boolean>?){
        this.blurListener = blurListener
    }

    fun setDataListener(dataListener:ValueCallback<Map<String,Any>>?){
        this.dataListener = dataListener
    }

    class SolutionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val description: TextView? = view.findViewById(R.id.des)
        val formula:MathView? = view.findViewById(R.id.description_formula)
        val image: SimpleDraweeView? = view.findViewById(R.id.image)
        val progress:ProgressBar? = view.findViewById(R.id.image_progress)
        val shimmer: ShimmerFrameLayout? = view.findViewById(R.id.shimmerLayout)
        val premiumText:TextView? = view.findViewById(R.id.tvPremiumQuestion)
        val blurLayout:LinearLayout? = view.findViewById(R.id.llLockBlur)
        // adapter position whose solution shows the premium lock overlay
        var lockPosition:Int = 0
    }
}
