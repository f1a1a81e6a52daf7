/*
 * Shows subjects, each row with a title, a background and a subject icon, and reports the tapped
 * TaggedSubject to the listener from setListener. Physics, Maths, Chemistry and Biology, matched
 * by name ignoring case, each get their own icon on a gray background. Any other name goes through
 * applyFallbackStyle.
 */
package adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import app.model.TaggedSubject
import java.util.Random

class SubjectAdapter(subjectList: List<TaggedSubject>) :
    RecyclerView.Adapter<SubjectAdapter.SubjectViewHolder>() {
    private var subjects: List<TaggedSubject>? = subjectList
    private var listener: ValueCallback<TaggedSubject>? = null

    class SubjectViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var layout: RelativeLayout? = itemView.findViewById(R.id.subject)
        var iconView: ImageView? = itemView.findViewById(R.id.subject_icon)
        var titleView: TextView? = itemView.findViewById(R.id.subject_title)
    }

    /**
     * The list holds the same drawable four times and Random is seeded with a fixed 2. So whatever
     * index is drawn, the background is bg_subject_gray, and the icon is melvano_logo because the
     * when has only an else branch.
     */
    private fun applyFallbackStyle(holder: SubjectViewHolder) {
        val randoms = ArrayList<Int>()
        randoms.add(R.drawable.bg_subject_gray)
        randoms.add(R.drawable.bg_subject_gray)
        randoms.add(R.drawable.bg_subject_gray)
        randoms.add(R.drawable.bg_subject_gray)
        val rand = Random(2).nextInt(randoms.size)
        holder.layout?.setBackgroundResource(randoms[rand])
        holder.iconView?.setImageResource(
            when (randoms[rand]) {
                else -> R.drawable.melvano_logo
            }
        )
    }

    override fun onBindViewHolder(holder: SubjectViewHolder, position: Int) {
        val subject = subjects!![holder.bindingAdapterPosition]
        holder.titleView?.text = subject.subjectName
        // Every branch, the fallback included, sets both the background and the icon, so a
        // recycled row never keeps the previous subject's look.
        if (subject.subjectName.equals("Physics", ignoreCase = true)) {
            holder.layout?.setBackgroundResource(R.drawable.bg_subject_gray)
            holder.iconView?.setImageResource(R.drawable.ic_physics_main)
        } else if (subject.subjectName.equals("Maths", ignoreCase = true)) {
            holder.layout?.setBackgroundResource(R.drawable.bg_subject_gray)
            holder.iconView?.setImageResource(R.drawable.ic_math_main)
        } else if (subject.subjectName.equals("Chemistry", ignoreCase = true)) {
            holder.layout?.setBackgroundResource(R.drawable.bg_subject_gray)
            holder.iconView?.setImageResource(R.drawable.ic_chemistery_main)
        } else if (subject.subjectName.equals("Biology", ignoreCase = true)) {
            holder.layout?.setBackgroundResource(R.drawable.bg_subject_gray)
            holder.iconView?.setImageResource(R.drawable.ic_biology_main)
        } else applyFallbackStyle(holder = holder)
        holder.layout?.setOnClickListener {
            // The position is read at click time, so a row that moved after binding still reports
            // its current subject; a removed row (NO_POSITION) is ignored.
            if (holder.bindingAdapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
            listener?.accept(subjects!![holder.bindingAdapterPosition])
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SubjectViewHolder {
        return SubjectViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.subject_view_holder, parent, false)
        )
    }

    fun setListener(valueCallback: ValueCallback<TaggedSubject>?) {
        listener = valueCallback
    }

    override fun getItemCount(): Int {
        // The constructor always sets the list from a non-null argument, so this branch only
        // satisfies the nullable type.
        return if (subjects == null) 0 else subjects!!.size
    }
}
