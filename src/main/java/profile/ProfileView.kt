/*
 * Screen contract for loading and refresh indicators, a profile, lecture lists, nullable history
 * JSON, and error or plain messages.
 */
package profile

import app.model.LiveClassLecture
import app.model.LiveVideo
import org.json.JSONObject

interface ProfileView {
    fun setLoading(loading: Boolean)
    fun setRefreshing(refreshing: Boolean)
    fun showProfile(liveVideo: LiveVideo)
    fun showUsers(liveVideo: List<LiveClassLecture>)
    fun showHistory(history: List<JSONObject?>?)
    fun showError(error: String)
    fun showMessage(msg: String)
}
