/*
 * Registers itself as the shared AffiliatePrefs listener once its view exists, then shows any link
 * already stored. From then on, each setAffiliateLink updates both its own link text and the
 * activity's invite-code view.
 */
package app.mitera

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import callback.AffiliatePrefs
import com.welvodor.R
import org.json.JSONObject

/** The invite screen's first page: how invites earn, with the user's invite link; it fills the screen's invite code. */
class EarnsFragment : Fragment(), AffiliatePrefs {
    companion object {
        var listener: AffiliatePrefs? = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_earns, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The companion keeps the most recent fragment whose view was created, so AffiliateStore
        // reaches that one.
        listener = this
        if (AffiliateStore.prefs.link.isNotEmpty()) onCodeChanged(AffiliateStore.prefs.code)
    }

    override fun onCodeChanged(code: String) {
        view?.findViewById<TextView>(R.id.earnsLink)?.text = AffiliateStore.prefs.link
        // The view is looked up on the host activity, so nothing happens while the fragment is
        // detached.
        activity?.findViewById<TextView>(R.id.tvInviteCode)?.text = code
    }

    override fun onPaymentDetailsLoaded(response: JSONObject) {
    }
}
