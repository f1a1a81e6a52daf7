/*
 * Maps one wallet log entry from JSON, with keys bound by @SerializedName.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * Five fields are var and take part in equals and hashCode, so editing them changes both; subTitle
 * alone is declared nullable, and rewardValue stays a string.
 */
data class WalletTransaction(
    @SerializedName("created_date")
    val createdDate: String,
    @SerializedName("description")
    var description: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("log_type")
    var logType: String,
    @SerializedName("reward_id")
    val rewardId: String,
    @SerializedName("reward_value")
    val rewardValue: String,
    @SerializedName("topic_id")
    var topicId: String,
    @SerializedName("topic_name")
    var topicName: String,
    @SerializedName("unique_id")
    val uniqueId: String,
    @SerializedName("user_id")
    val userId: String,
    @SerializedName("sub_title")
    var subTitle: String?
)
