package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Only subTitle is nullable; changing a var field changes equals and hashCode, breaking lookups in
 * hash-based collections.
 */
data class WalletTransaction(
    @c_2("created_date")
    val createdDate: String,
    @c_2("description")
    var description: String,
    @c_2("id")
    val id: String,
    @c_2("log_type")
    var logType: String,
    @c_2("reward_id")
    val rewardId: String,
    @c_2("reward_value")
    val rewardValue: String,
    @c_2("topic_id")
    var topicId: String,
    @c_2("topic_name")
    var topicName: String,
    @c_2("unique_id")
    val uniqueId: String,
    @c_2("user_id")
    val userId: String,
    @c_2("sub_title")
    var subTitle: String?
)
