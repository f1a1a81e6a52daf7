/*
 * Shows a list of JSON notes as images in a RecyclerView. Each bind builds an image URL from the
 * note's "image" field, loads the bitmap on the IO dispatcher, and posts it back on the main
 * thread. When blurEnabled is on at that moment, the bitmap first goes through the shared
 * RenderScript blur. The holder's tag records which URL a load was started for, so results that
 * arrive after the view is recycled are dropped. Taps report the holder's current adapter position
 * to the listener set through setClickListener.
 */
package app.modules

import android.content.Context
import android.renderscript.RenderScript
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.utils.BitmapBlurer as RenderScriptBlur
import com.welvodor.utils.ValueCallback
import katex.hourglass.`in`.mathlib.MathView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

class ShortNotesAdapter(shortNoteList:List<JSONObject>, context:Context) : RecyclerView.Adapter<ShortNotesAdapter.ShortNoteViewHolder>() {

    /**
     * Created once in init from the constructor context and reused by every blur this adapter
     * performs.
     */
    private var renderScript : RenderScript?
    private var shortNotes: List<JSONObject>? = null
    /**
     * Read inside the load coroutine rather than at bind time, so changing it also affects loads
     * still in flight.
     */
    var blurEnabled: Boolean = false
    private val context: Context
    private var clickListener: ValueCallback<Int>? = null


    init {
        shortNotes = shortNoteList
        this.context = context
        renderScript = RenderScript.create(context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ShortNoteViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.short_note_view_holder, parent, false)
        return app.modules.ShortNotesAdapter.ShortNoteViewHolder(view)
    }

    override fun getItemCount(): Int {
        // A null list counts as empty, so nothing is bound.
        return if (shortNotes == null) 0 else shortNotes!!.size
    }

    override fun onBindViewHolder(holder: ShortNoteViewHolder, position: Int) {
        Log.e("checK_math_prob", "Inside")
        // Uses the holder's current binding position instead of the position parameter, so the
        // item matches where the holder sits now.
        val shortNote = shortNotes!![holder.bindingAdapterPosition]
        holder.image?.visibility = View.VISIBLE
        // The formula text view is always hidden here; only the image is ever shown for a note.
        holder.text?.visibility = View.GONE
        val imageUrl = "https://notes-app.example/app/post_images/" + shortNote.getString("image")
        Log.e("check_short_notes", "image =: $imageUrl")
        // Tagging the view with its URL lets the coroutine below tell whether this holder has
        // since been rebound to another note.
        holder.image?.tag = imageUrl
        GlobalScope.launch(Dispatchers.Main) {
            val image = withContext(Dispatchers.IO) {
                AppController.getInstance().loadBitmap(imageUrl, 0, 0, false)
            }
            // If the holder was rebound while the bitmap loaded, the tag now holds a newer URL,
            // and this stale bitmap is discarded.
            if (holder.image?.tag != imageUrl) return@launch
            if (image != null) {
                Log.e("check_short_notes", "bitmaploaded: $image")
                var blurredImage = image
                if (blurEnabled) {
                    renderScript?.setPriority(RenderScript.Priority.NORMAL)
                    val blurWorker = RenderScriptBlur(renderScript!!)
                    val blurRadius = 12f
                    // Radius 12 with a downsampling factor of 3 goes to the blurer, and its result
                    // replaces the unblurred bitmap only when blurring is on.
                    val downSampling = 3
                    blurredImage = blurWorker.blur(image, blurRadius, downSampling)
                }
                holder.image!!.setImageBitmap(blurredImage)
                holder.image!!.visibility = View.VISIBLE
                holder.image!!.setBackgroundResource(R.color.white)
            } else {
                // A failed load, meaning a null bitmap, collapses the image view.
                holder.image!!.visibility = View.GONE
            }
        }
        holder.image?.setOnClickListener { view -> clickListener?.accept(holder.bindingAdapterPosition) }
    }

    fun setClickListener(clickListener: ValueCallback<Int>?) {
        this.clickListener = clickListener
    }

    /**
     * Replacing the list does not notify the RecyclerView, so callers must trigger any refresh
     * themselves.
     */
    fun setShortNotes(shortNotes: List<JSONObject>?) {
        this.shortNotes = shortNotes
    }

    class ShortNoteViewHolder(view : View) : RecyclerView.ViewHolder(view) {
        val image:SimpleDraweeView? = view.findViewById(R.id.img)
        val text:MathView? = view.findViewById(R.id.text)
    }
}
