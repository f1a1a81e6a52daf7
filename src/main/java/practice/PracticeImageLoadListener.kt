package practice

import android.view.ViewGroup
import android.widget.ImageView
import com.welvodor.utils.ImageViewerOverlay
import com.welvodor.utils.ValueCallback
import com.squareup.picasso.r_2
import iq.b_2
import jq.e_2
import kotlin.jvm.internal.Ref

class PracticeImageLoadListener(
    private val skipLoad: Boolean,
    private val overlay: ImageViewerOverlay,
    private val fragment: PracticeFragment,
    private val largeImage: Ref.ObjectRef<ImageView?>
) : ValueCallback<Map<String, Any>> {
    /**
     * imageData must map "solution_url" to a String and "view" to an ImageView, or these casts
     * throw.
     */
    override fun accept(imageData: Map<String, Any>) {
        // skipLoad is fixed at construction, so this listener then ignores every call.
        if (skipLoad)
            return
        val solutionUrl: String = imageData["solution_url"] as String
        val view: ImageView = imageData["view"] as ImageView

        // overlay view is being used for imageviewer so remove it from its parent
        if (overlay.parent != null)
            (overlay.parent as ViewGroup).removeView(overlay)

        // A single-element list holding only the solution URL.
        val imageUrls = arrayListOf(solutionUrl)

        e_2.a_2<String>(
            fragment.context,
            imageUrls,
            this::loadLargeImage
        ).d(overlay).e(0).f(view).b();
    }

    private fun loadLargeImage(view: ImageView?, url: String?) {
        // Set before loading starts, so the Ref already points at the view while its image is
        // still loading.
        largeImage.element = view;
        r_2.g().m(url).f(view, object : b_2 {
            override fun a(e: Exception?) {
            }

            override fun b() {
            }
        })
    }
}
