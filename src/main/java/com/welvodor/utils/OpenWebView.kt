/*
 * Activity that shows the page named by the "link" intent extra in a WebView with JavaScript, DOM
 * storage and database storage on. The toolbar's up button closes it, and the loading indicators
 * are hidden once the page finishes. Views are looked up through a small id-keyed cache.
 */
package com.welvodor.utils

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.ids.ViewIds
import com.welvodor.R

class OpenWebView : AppCompatActivity() {

    private val viewCache = mutableMapOf<Int, View>()

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_web_view_testing)

        setSupportActionBar(getCachedView(ViewIds.toolbar) as Toolbar)
        supportActionBar!!.title = ""
        supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        (getCachedView(ViewIds.toolbar) as Toolbar).setNavigationOnClickListener { view: View? ->
            finish()
        }
        val intent = intent
        val bundle = intent.extras
        // A null "link" value shows a toast and closes the activity before any WebView setup.
        val link = bundle!!.getString("link")
        if (link == null) {
            Toast.makeText(this@OpenWebView, "Link not found!!!", Toast.LENGTH_SHORT).show()
            finish()
            return
        }

        (getCachedView(ViewIds.webView) as WebView).settings.javaScriptEnabled = true
        (getCachedView(ViewIds.webView) as WebView).settings.domStorageEnabled = true
        (getCachedView(ViewIds.webView) as WebView).settings.databaseEnabled = true
        (getCachedView(ViewIds.webView) as WebView).loadUrl(link)
        (getCachedView(ViewIds.webView) as WebView).webChromeClient =
            FullscreenChromeClient(this, window, this)
        (getCachedView(ViewIds.webView) as WebView).webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                (getCachedView(ViewIds.progressBar) as ProgressBar).visibility = View.GONE
                (getCachedView(ViewIds.loadingText) as TextView).visibility = View.GONE
            }
        }
    }

    /**
     * Memoizes findViewById per id; the return inside the inline getOrPut lambda exits this
     * function, so a missing view yields null, is not cached, and is looked up again on the next
     * call.
     */
    private fun getCachedView(id: Int): View? {
        return viewCache.getOrPut(id) {
            findViewById<View>(id) ?: return null
        }
    }
}
