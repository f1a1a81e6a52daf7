/*
 * Gson-mapped branch list entry; the data class derives equality, hashCode and toString from
 * createdDate, id and name.
 */
package app.model

import com.google.gson.annotations.SerializedName as JsonKey

data class BranchListModel(

    @JsonKey(
        "created_date"
    )
    private val createdDate: String,

    @JsonKey(
        "id"
    )
    val id: String,

    @JsonKey(
        "name"
    )
    val name: String
)
