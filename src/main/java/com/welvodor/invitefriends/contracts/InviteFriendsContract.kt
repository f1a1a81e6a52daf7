/*
 * Declares view callbacks for loaded payment details and error messages.
 */
package com.welvodor.invitefriends.contracts

import org.json.JSONObject

interface InviteFriendsContract {
    interface View{
        fun onPaymentDetailsLoaded(obj: JSONObject)
        fun showError(message: String)
    }
}
