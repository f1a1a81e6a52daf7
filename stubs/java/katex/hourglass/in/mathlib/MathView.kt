// Stand-in for the unserved KaTeX MathView (katex.hourglass.in.mathlib): shows TeX text in a web view.
package katex.hourglass.`in`.mathlib

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.webkit.WebView

/**
 * A web view that shows the text given to setDisplayText at the set text size. The library
 * typesets the TeX with KaTeX; this stand-in shows the source text as it is.
 */
class MathView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    WebView(context, attrs) {

    private var displayText: String = ""
    private var textSize: Int = 14

    fun setDisplayText(text: String) {
        displayText = text
        render()
    }

    fun setTextSize(size: Int) {
        textSize = size
        render()
    }

    private fun render() {
        val html = "<html><body style=\"margin:0;font-size:${textSize}px\">" +
            TextUtils.htmlEncode(displayText) + "</body></html>"
        loadDataWithBaseURL(null, html, "text/html", "utf-8", null)
    }
}
