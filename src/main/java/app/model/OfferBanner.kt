package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * fileSize is kept as a String; parse it before any numeric comparison.
 */
data class OfferBanner(
    @c_2("content_file_name")
    val contentFileName: String,
    @c_2("content_type")
    val contentType: String,
    @c_2("file_location")
    val fileLocation: String,
    @c_2("file_size")
    val fileSize: String,
    @c_2("id")
    val id: String,
    @c_2("name")
    val name: String,
    @c_2("redirect_to")
    val redirectTo: String,
    @c_2("slider_id")
    val sliderId: String,
    @c_2("status")
    val status: String
)
