/*
 * Maps one promotional banner record from JSON, with keys bound by @SerializedName.
 */
package app.model

import com.google.gson.annotations.SerializedName

/**
 * Size and redirect target arrive as strings and are kept unconverted; as a data class, equality
 * compares all nine fields.
 */
data class OfferBanner(
    @SerializedName("content_file_name")
    val contentFileName: String,
    @SerializedName("content_type")
    val contentType: String,
    @SerializedName("file_location")
    val fileLocation: String,
    @SerializedName("file_size")
    val fileSize: String,
    @SerializedName("id")
    val id: String,
    @SerializedName("name")
    val name: String,
    @SerializedName("redirect_to")
    val redirectTo: String,
    @SerializedName("slider_id")
    val sliderId: String,
    @SerializedName("status")
    val status: String
)
