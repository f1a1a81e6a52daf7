/*
 * Shows a leaderboard as RecyclerView cards. Rank and highlight come from the row position, so the
 * list must already be in rank order. Coins and name come from the holder's bind. The avatar is
 * loaded with Glide and circle-cropped, either from a URL or from bundled drawables.
 */
package adapters2

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.model.LeaderboardUser
import app.ui.binding.WalletLeaderboardBinding
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.welvodor.R

class UserRankAdapter(
    userList: List<LeaderboardUser>,
    private val context: Context
) : RecyclerView.Adapter<UserRankAdapter.UserViewHolder>() {

    private var users = userList

    override fun onBindViewHolder(holder: UserViewHolder, position: Int) {
        holder.bind(users[position])

        // Positions 0 to 2, ranks 1 to 3, get a tinted card; every other row is white.
        val valueArr = arrayOf(0, 1, 2)
        if (holder.adapterPosition in valueArr) {
            holder.binding.cardView.setCardBackgroundColor(Color.parseColor("#FBF7EC"))
        } else {
            holder.binding.cardView.setCardBackgroundColor(Color.WHITE)

        }
        // Ranks are one-based: position 0 reads "Rank 1".
        holder.binding.rank.text = "Rank ${holder.adapterPosition + 1}"


        val user = users[holder.adapterPosition]
        // An image starting with "https" is used as is. Any other non-empty name not ending in
        // ".xml" is appended to a fixed profile-image base URL. An empty name, or one ending in
        // ".xml", gives an empty URL.
        val userImgUrl: String = when {
            user.image.startsWith("https") -> user.image
            user.image.isNotEmpty() && !user.image.endsWith(".xml") -> "https://profiles.example/app/profile_images/${user.image}"
            else -> ""
        }

        if (userImgUrl.isEmpty()) {
            // An empty URL picks a bundled avatar by name prefix. For example, "girl1.xml" gives
            // girl1, an empty name gives boy1, and an unmatched ".xml" name falls through to
            // girl2.
            when {
                user.image.startsWith("boy1") || user.image.isEmpty() -> {
                    Glide.with(context).load(R.drawable.boy1).apply(RequestOptions.circleCropTransform()).into(holder.binding.userImg)
                }
                user.image.startsWith("boy2") -> {
                    Glide.with(context).load(R.drawable.boy2).apply(RequestOptions.circleCropTransform()).into(holder.binding.userImg)
                }
                user.image.startsWith("girl1") -> {
                    Glide.with(context).load(R.drawable.girl1).apply(RequestOptions.circleCropTransform()).into(holder.binding.userImg)
                }
                else -> {
                    Glide.with(context).load(R.drawable.girl2).apply(RequestOptions.circleCropTransform()).into(holder.binding.userImg)
                }
            }
        } else {
            if (userImgUrl.isNotEmpty()) {
                Glide.with(context).load(userImgUrl).apply(RequestOptions.circleCropTransform()).into(holder.binding.userImg)
            } else {
                holder.binding.userImg.setImageResource(R.drawable.boy1)
            }
        }
    }

    class UserViewHolder(val binding: WalletLeaderboardBinding) : RecyclerView.ViewHolder(binding.root) {

        fun bind(user: LeaderboardUser) {
            binding.coinValue.text = user.totalCoins
            binding.name.text = user.userName
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): UserViewHolder {
        val binding = WalletLeaderboardBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )
        return UserViewHolder(binding)
    }

    override fun getItemCount(): Int = users.size
}
