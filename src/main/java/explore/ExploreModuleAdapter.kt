/*
 * Renders ExploreModule items as rows of a RecyclerView. Each row has a thumbnail, the module
 * name, pluralized counts of concept videos, examples and exercises, and an icon chosen from the
 * module status. Lists handed to the ListAdapter are diffed by ExploreModuleDiffCallback, and
 * onBindViewHolder then fills each row through ExploreModuleViewHolder.bind. A tap on a row is
 * resolved to the item at the holder's current position and passed to the callback set with
 * setClickListener.
 */
package explore

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import app.model.ExploreModule
import app.ui.binding.ItemExploreListBinding
import com.welvodor.R
import com.welvodor.utils.ValueCallback
import com.squareup.picasso.Picasso

class ExploreModuleAdapter : ListAdapter<ExploreModule, ExploreModuleAdapter.ExploreModuleViewHolder>(ExploreModuleDiffCallback()) {

    /**
     * Null until setClickListener is called; while it is null, row taps are ignored.
     */
    private var clickListener: ValueCallback<ExploreModule>? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExploreModuleViewHolder {
        val binding = ItemExploreListBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ExploreModuleViewHolder(binding)
    }
    override fun onBindViewHolder(holder: ExploreModuleViewHolder, position: Int) {
        if(holder.bindingAdapterPosition == 0) holder.setHighlighted(true)
        else holder.setHighlighted()
        val exploreModule = getItem(holder.bindingAdapterPosition)
        holder.bind(exploreModule)
        // The listener is set again on each bind and looks up the position only when the row is
        // tapped, so it reports the item now at that row even if items moved after binding.
        holder.binding.root.setOnClickListener { onItemClicked(holder, this, it) }
    }

    private fun onItemClicked(holder: ExploreModuleViewHolder, adapter: ExploreModuleAdapter, view: View) {
        // bindingAdapterPosition is -1 (RecyclerView.NO_POSITION) once the row's item has been
        // removed or the holder is no longer bound, so such late taps are dropped instead of
        // passing -1 to getItem.
        if(holder.bindingAdapterPosition >= 0 && adapter.clickListener != null) {
            adapter.clickListener?.accept(adapter.getItem(holder.bindingAdapterPosition))
        }
    }

    fun setClickListener(clickListener: ValueCallback<ExploreModule>?) {this.clickListener = clickListener}

    /**
     * Both checks compare the toString output of the two modules, so rows are matched and judged
     * unchanged by their string form; an item whose string is the same in the new list is not
     * rebound.
     */
    class ExploreModuleDiffCallback : DiffUtil.ItemCallback<ExploreModule>() {
        override fun areItemsTheSame(oldItem: ExploreModule, newItem: ExploreModule): Boolean = oldItem.toString() == newItem.toString()
        override fun areContentsTheSame(oldItem: ExploreModule, newItem: ExploreModule): Boolean = oldItem.toString() == newItem.toString()
    }

    class ExploreModuleViewHolder(val binding: ItemExploreListBinding) : RecyclerView.ViewHolder(binding.root) {
        fun setHighlighted(highlighted: Boolean = false) {}

        /**
         * Every view update runs inside one try block. An exception at any step skips the
         * remaining steps for this row and is only logged, so later fields keep what the recycled
         * view last showed.
         */
        fun bind(exploreModule: ExploreModule) {
            try {
                binding.moduleImage.visibility=View.VISIBLE
                Picasso.get().load(exploreModule.conceptThumbnail)
                    .placeholder(R.drawable.ic_placeholder).into(binding.moduleImage)
                binding.title.text = exploreModule.moduleName

                // A null exploreModuleData or a null count is treated as 0 and hides the section.
                // A count of 1 gives "1 Concept Video", and a count of 3 gives "3 Concept Videos".
                // The examples and exercise blocks below follow the same rule.
                if((exploreModule.exploreModuleData?.videoCount?:0) > 0 ){
                    binding.conceptLayout.visibility = View.VISIBLE
                    if( exploreModule.exploreModuleData?.videoCount==1){
                        binding.conceptVideosText.text = "${exploreModule?.exploreModuleData?.videoCount} Concept Video"
                    } else {
                        binding.conceptVideosText.text = "${exploreModule?.exploreModuleData?.videoCount} Concept Videos"
                    }
                }else{
                    binding.conceptLayout.visibility = View.GONE
                }

                if((exploreModule.exploreModuleData?.examplesCount?:0) > 0 ){
                    binding.examplesLayout.visibility = View.VISIBLE
                    if(exploreModule.exploreModuleData?.examplesCount==1){
                        binding.examplesText.text = "${exploreModule.exploreModuleData?.examplesCount} Example"
                    } else{
                        binding.examplesText.text = "${exploreModule.exploreModuleData?.examplesCount} Examples"
                    }
                } else{
                    binding.examplesLayout.visibility=View.GONE
                }



                if((exploreModule.exploreModuleData?.exerciseCount?:0) > 0 ){
                    binding.exerciseLayout.visibility = View.VISIBLE
                    if(exploreModule.exploreModuleData?.exerciseCount==1){
                        binding.exerciseText.text = "${exploreModule.exploreModuleData?.exerciseCount} Exercise"
                    } else{
                        binding.exerciseText.text = "${exploreModule.exploreModuleData?.exerciseCount} Exercises"
                    }
                } else{
                    binding.exerciseLayout.visibility=View.GONE
                }

                // The counts are read here but their values are not used
                if((exploreModule.exploreModuleData?.videoCount?:0) > 0 ){
                    exploreModule.exploreModuleData?.videoCount
                    exploreModule.exploreModuleData?.videoCount
                    if((exploreModule.exploreModuleData?.examplesCount?:0) <= 0 ){
                        exploreModule.exploreModuleData?.exerciseCount
                    }
                }
                if((exploreModule.exploreModuleData?.examplesCount?:0) > 0 ){
                    exploreModule.exploreModuleData?.examplesCount
                    exploreModule.exploreModuleData?.examplesCount
                    exploreModule.exploreModuleData?.exerciseCount
                }
                if((exploreModule.exploreModuleData?.exerciseCount?:0) > 0 ){
                    exploreModule.exploreModuleData?.exerciseCount
                    exploreModule.exploreModuleData?.exerciseCount
                }

                // Status is matched ignoring case: "started" shows the resume icon, "COMPLETED"
                // shows the revise icon, and any other text shows the start icon. A null
                // exploreModuleData or status throws here and falls to the catch block, leaving
                // the icon unchanged.
                when(exploreModule.exploreModuleData!!.status!!.equals("STARTED", ignoreCase = true)){
                    true ->  binding.playerImage.setImageResource(R.drawable.ic_resume_module_new)
                    else -> {
                        when(exploreModule.exploreModuleData!!.status!!.equals("COMPLETED", ignoreCase = true)) {
                            true -> binding.playerImage.setImageResource(R.drawable.ic_revise_module_new)
                            else -> binding.playerImage.setImageResource(R.drawable.ic_start_module_new)
                        }
                    }
                }

            } catch (e:Exception){
                e.printStackTrace()
                Log.e("ExploreModuleList", "Please check ExploreModule")
            }
        }
    }
}
