/*
 * Binds leaderboard rows, showing each user's coins and name plus an avatar chosen from the image
 * string. A string ending in .xml picks one of four bundled drawables by name, and "NULL" or an
 * empty string gives the default boy1 drawable. Anything else is turned into a URL and loaded
 * through Glide with a circle crop.
 */
package adapters

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.LeaderboardUser
import app.ui.binding.LeaderboardRankBinding
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide
import com.welvodor.R

class LeaderboardAdapter(
    private val context: Context,
    private var boardList: List<LeaderboardUser>
) : RecyclerView.Adapter<LeaderboardAdapter.LeaderboardViewHolder>() {


    override fun onBindViewHolder(holder: LeaderboardViewHolder, position: Int) {
        val item = boardList[holder.bindingAdapterPosition]
        holder.binding.coins.setText(item.totalCoins)
        holder.binding.name.text = item.userName
        val image = item.image
        // Clearing first cancels any Glide load still pending from the item this recycled holder
        // showed before, so that old image cannot land on this row. The default drawable then
        // covers any case below that sets nothing, such as an .xml name matching none of the four.
        Glide.with(context).clear(holder.binding.userImage)
        holder.binding.userImage.setImageResource(R.drawable.boy1)

        // Names ending in .xml refer to bundled avatar drawables
        if (image.endsWith(".xml")) {
            Log.e("leaderboard", "position: $position")
            if (image.contains("boy1", ignoreCase = true)) {
                holder.binding.userImage.setImageResource(R.drawable.boy1)

            } else if (image.contains("boy2", ignoreCase = true)) {
                holder.binding.userImage.setImageResource(R.drawable.boy2)

            } else if (image.contains("girl1", ignoreCase = true)) {
                holder.binding.userImage.setImageResource(R.drawable.girl1)

            } else if (image.contains("girl2", ignoreCase = true)) {
                holder.binding.userImage.setImageResource(R.drawable.girl2)
            }

        } else if (image.equals("NULL", ignoreCase = true) || image.isEmpty() || image.endsWith(".xml")) {
            Log.e("leaderboard", "position: $position")
            holder.binding.userImage.setImageResource(R.drawable.boy1)

        } else {


            var imageUrl = image
            // Full URLs are kept, except that those containing Group have their profile_images
            // segment replaced by avatars. Bare file names get a base path: for example,
            // Group7.png goes under the avatars path and me.jpg under the profile_images path.
            if (imageUrl.startsWith("https")) {
                if (imageUrl.contains("Group", ignoreCase = true)) imageUrl =
                    imageUrl.replace("profile_images", "avatars")
            } else {
                imageUrl = if (imageUrl.contains("Group", ignoreCase = true)) "https://brightpath.example/app/avatars/$imageUrl"
                else "https://brightpath.example/app/profile_images/$imageUrl"
            }
            Log.e("leaderboard", "position: $position")
            Glide.with(context)
                .load(imageUrl)
                .apply(RequestOptions.circleCropTransform())
                .into(holder.binding.userImage)
        }


    }

    /**
     * The row's root view is the binding's container rather than a separately inflated view.
     */
    class LeaderboardViewHolder(val binding: LeaderboardRankBinding) :
        RecyclerView.ViewHolder(binding.container)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LeaderboardViewHolder {
        val binding: LeaderboardRankBinding =
            LeaderboardRankBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return LeaderboardViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return boardList.size
    }

}
