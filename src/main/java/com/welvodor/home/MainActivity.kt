package com.welvodor.home

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.welvodor.R
import org.json.JSONObject

/**
 * The home screen's base: it shows the home layout and holds what HomeActivity hands its results
 * to. The tabs, banners and news lists of the full home screen are not built here.
 */
open class MainActivity : AppCompatActivity() {
    /**
     * Receives the news lists after HomeActivity has fetched their link previews. Null until a
     * home presenter is attached, and then the lists are only cached by HomeActivity.
     */
    var presenter: Presenter? = null

    /**
     * Shown while an image is saved to the gallery; HomeActivity dismisses it once the save
     * reports a URI.
     */
    var loadingDialog: Dialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
    }

    /** Takes the news items of the home screen. */
    interface Presenter {
        fun updateNewsList(news: List<JSONObject>)
        fun updateMelvanoUpdates(updates: List<JSONObject>)
    }
}
