/*
 * Gson-mapped branch with value equality. equals, hashCode and toString all read the four lateinit
 * fields, so each throws UninitializedPropertyAccessException if any of those fields was never
 * set.
 */
package app.model

import com.google.gson.annotations.SerializedName as JsonKey

class Branch {

    @JsonKey(
        "branch_id"
    )
    lateinit var branchId: String

    @JsonKey(
        "id"
    )
    /**
     * Private, yet still compared in equals and hashed, so two branches that differ only in id are
     * unequal.
     */
    private lateinit var id: String

    @JsonKey(
        "name"
    )
    lateinit var name: String

    @JsonKey(
        "topic_name"
    )
    lateinit var topicName: String

    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }

        if (o !is Branch) {
            return false
        }
        val branch = o

        if (branchId != branch.branchId) {
            return false
        }
        if (id != branch.id) {
            return false
        }
        if (name != branch.name) {
            return false
        }
        return topicName == branch.topicName
    }

    override fun hashCode(): Int {
        // Folds the fields in the same order as equals, multiplying by 31 at each step; for
        // example, hashes 1 and 2 for the first two fields give 31*1+2 = 33 before the next field
        // is added.
        var result = branchId.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + topicName.hashCode()
        return result
    }

    override fun toString(): String {
        return "Branch(" +
                "branchId=$branchId, " +
                "id=$id, " +
                "name=$name, " +
                "topicName=$topicName" +
                ")"
    }


}
