/*
 * Holds one leaderboard entry from JSON; totalCoins stays a String, so numeric comparison needs
 * conversion first.
 */
package app.model

import com.google.gson.annotations.SerializedName as JsonKey

data class LeaderboardUser(
    @JsonKey("id")
    var id: String,

    @JsonKey("image")
    var image: String,

    @JsonKey("total_coins")
    var totalCoins: String,

    @JsonKey("user_name")
    var userName: String
)
