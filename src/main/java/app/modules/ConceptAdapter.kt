/*
 * Lists concepts, and each row can expand into a nested list of its short notes; expandedPosition
 * allows only one expanded row at a time. Each bind reads the row's "concepts" array, converts
 * concept_num to Int, sorts by it and builds a fresh ShortNotesAdapter. Tapping a row's layout
 * toggles expansion and redraws the whole list. Tapping a note in an expanded row opens a
 * full-screen image viewer over the notes' images, or, while locked is set, only sends an empty
 * string to selectionListener.
 */
package app.modules

import android.annotation.SuppressLint
import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import com.squareup.picasso.Picasso
import com.squareup.picasso.Callback as ImageCallback
import com.stfalcon.imageviewer.StfalconImageViewer as ImageViewer
import org.json.JSONObject

class ConceptAdapter(val context: Context, conceptList:List<JSONObject> ) : RecyclerView.Adapter<ConceptAdapter.ConceptViewHolder>() {
    var selectionListener: ValueCallback<String>? = null
    var locked = false
    class ConceptViewHolder(view: View) : RecyclerView.ViewHolder(view){
        val conceptLayout: RelativeLayout? = itemView.findViewById(R.id.concept_layout)
        val conceptName: TextView? = itemView.findViewById(R.id.concept_name)
        val expandIcon: ImageView? = itemView.findViewById(R.id.expand)
        val backIcon: ImageView? = itemView.findViewById(R.id.ivBack)
        val notesRecycler : RecyclerView? = itemView.findViewById(R.id.notes_recycler)
        val blurLock: ImageView? = itemView.findViewById(R.id.short_notes_blur_lock)
        val blurText: TextView? = itemView.findViewById(R.id.short_notes_break_blur_text)
        val blurLayout: LinearLayout? = itemView.findViewById(R.id.blur_layout)
        val conceptCard: CardView? = itemView.findViewById(R.id.concept_card)
    }
    /**
     * Holds the adapter position of the expanded row, or -1 when none is expanded. Expanding
     * another row replaces the value, which collapses the previous one.
     */
    private var expandedPosition = -1
    var concepts: List<JSONObject>? = conceptList
    /**
     * Replaces each concept_num string with its Int value in place, on the shared objects, and
     * throws NumberFormatException if one is not an integer. A later bind still works because
     * getString turns the stored Int back into text.
     */
    private fun parseConceptNumbers(list:List<JSONObject>) : List<JSONObject>{
        for (i in list.indices){
            list[i].put("concept_num" , list[i].getString("concept_num").toInt())
        }
        return list
    }

    /**
     * Makes one viewer URL per note whose image field, trimmed, is not "null" in any case. Notes
     * without an image are skipped, so this list can be shorter than the note list.
     */
    private fun collectImageUrls(list:List<JSONObject>):List<String>{
        val sourceList = mutableListOf<String>()
        for(i in list.indices){
            if (list[i].has("image")){
                if (!list[i].getString("image").trim().toString().equals("null", ignoreCase = true)){
                    sourceList.add("https://media.example/app/post_images/${list[i].getString("image")}")
                }
            }

        }
        return sourceList
    }

    /**
     * Tapping the expanded row collapses it, and tapping any other row expands that one. With no
     * notes the state stays unchanged and a toast is shown instead.
     */
    private fun toggleShortNotes(shortNoteList:List<JSONObject>,holder:ConceptViewHolder,view:View){
        Log.e("check_short_notes","shortNoteListCheck ${shortNoteList}")
        if (shortNoteList.isNotEmpty()) {
            if (expandedPosition == holder.adapterPosition) {
                expandedPosition = -1
            } else {
                expandedPosition = holder.adapterPosition
            }

            notifyDataSetChanged()

        } else {
            Toast.makeText(
                context,
                "Short Notes not available",
                Toast.LENGTH_SHORT
            ).show()
        }

    }

    @SuppressLint("ClickableViewAccessibility", "NotifyDataSetChanged")
    override fun onBindViewHolder(holder: ConceptViewHolder, i: Int) {
        // The notes list is rebuilt and resorted on every bind, including each one caused by
        // notifyDataSetChanged.
        val conceptPosition = holder.adapterPosition
        val shortNotes = concepts!![conceptPosition].getJSONArray("concepts")
        val shortNoteList = AppController.getInstance().
        sortJsonList( parseConceptNumbers(AppController.getInstance().toJsonObjectList(shortNotes)) as ArrayList<JSONObject>,"concept_num",true)
        val shortNotesAdapter = ShortNotesAdapter(shortNoteList, context);
        Log.e("check_short_notes","if ${shortNoteList}")
        holder.conceptName?.text = concepts!![conceptPosition].getString("concept_name")
        if (expandedPosition == conceptPosition){
            if (locked){
                holder.blurLayout?.visibility = View.GONE
            }else{
                holder.blurLayout?.visibility = View.GONE
            }

            // Binding an expanded row clears locked for the whole adapter, so the note click check
            // below sees false unless locked is set again afterwards.
            locked = false
            holder.notesRecycler?.visibility = View.VISIBLE
            holder.backIcon?.visibility = View.VISIBLE
            holder.expandIcon?.visibility = View.GONE
            holder.conceptCard?.visibility = View.VISIBLE
            shortNotesAdapter.blurEnabled = false
            val list = collectImageUrls(shortNoteList)
            shortNotesAdapter.setShortNotes(shortNoteList)
            holder.notesRecycler?.layoutManager = LinearLayoutManager(context)
            holder.notesRecycler?.adapter = shortNotesAdapter
            // The Int received here is used as the viewer's start position in the image URL list.
            shortNotesAdapter.setClickListener(object: ValueCallback<Int>{
                override fun accept(value: Int) {
                    if (locked){
                        selectionListener?.accept("")
                        return;
                    }
                    // Picasso loads each image into the viewer's view as it is shown; both success
                    // and failure are ignored.
                    ImageViewer.Builder(context,list) { view, imageUrl ->
                        Picasso.get()
                            .load(imageUrl)
                            .into(view, object : ImageCallback {

                                override fun onSuccess() {
                                }

                                override fun onError(e: Exception?) {
                                }
                            })
                    }.withStartPosition(value).show()
                }

            })
        }else{
            // A collapsed row hides the notes list and back icon and shows the expand icon; the
            // blur layout is hidden in both states.
            Log.e("check_short_notes","else")

            holder.blurLayout?.visibility = View.GONE
            holder.notesRecycler?.visibility = View.GONE
            holder.conceptCard?.visibility = View.VISIBLE
            holder.backIcon?.visibility = View.GONE
            holder.expandIcon?.visibility = View.VISIBLE

        }
        // These listeners return false, so touches on the name and icon are not consumed and
        // normal handling continues.
        holder.conceptName?.setOnTouchListener(object:View.OnTouchListener{
            override fun onTouch(p0: View?, event: MotionEvent?): Boolean {

                return false;
            }
        })
        holder.expandIcon?.setOnTouchListener(object:View.OnTouchListener{
            override fun onTouch(p0: View?, event: MotionEvent?): Boolean {

                return false;
            }
        })
        // The click captures this bind's shortNoteList, so the empty check uses the notes of the
        // row as last bound.
        holder.conceptLayout?.setOnClickListener(View.OnClickListener { view -> this.toggleShortNotes(shortNoteList,holder,view) })

    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ConceptViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.concept_recycler_view, parent, false)
        return ConceptViewHolder(itemView)
    }

    override fun getItemCount(): Int {
       // A null concepts list shows as zero rows instead of throwing.
       return if (concepts == null) 0 else concepts!!.size
    }


}
