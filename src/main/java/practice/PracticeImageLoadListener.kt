/*
 * Opens a full-screen viewer for one solution image when a map with the image URL and the tapped
 * ImageView arrives, unless skipLoad is set. The shared overlay view is attached to the viewer,
 * and each displayed ImageView is stored in largeImage before Picasso loads into it, so other code
 * holding the same Ref can reach the view on screen.
 */
package practice

import android.view.ViewGroup
import android.widget.ImageView
import com.welvodor.utils.ImageViewerOverlay
import com.welvodor.utils.ValueCallback
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import com.stfalcon.imageviewer.StfalconImageViewer as ImageViewer
import kotlin.jvm.internal.Ref

class PracticeImageLoadListener(
    private val skipLoad: Boolean,
    private val overlay: ImageViewerOverlay,
    private val fragment: PracticeFragment,
    private val largeImage: Ref.ObjectRef<ImageView?>
) : ValueCallback<Map<String, Any>> {
    override fun accept(imageData: Map<String, Any>) {
        if (skipLoad)
            return
        // Both keys must hold these types; a missing key or another type makes the cast throw.
        val solutionUrl: String = imageData["solution_url"] as String
        val view: ImageView = imageData["view"] as ImageView

        // overlay view is being used for imageviewer so remove it from its parent
        if (overlay.parent != null)
            (overlay.parent as ViewGroup).removeView(overlay)

        // A one-element list, so start position 0 is the only page the viewer can show.
        val imageUrls = arrayListOf(solutionUrl)

        ImageViewer.Builder<String>(
            fragment.context,
            imageUrls,
            this::loadLargeImage
        ).withOverlayView(overlay).withStartPosition(0).withTransitionFrom(view).show();
    }

    private fun loadLargeImage(view: ImageView?, url: String?) {
        // Set before loading begins, so the Ref can point at a view whose drawable is still empty.
        largeImage.element = view;
        // Both load callbacks are empty, so success and failure are not reported anywhere.
        Picasso.get().load(url).into(view, object : Callback {
            override fun onError(e: Exception?) {
            }

            override fun onSuccess() {
            }
        })
    }
}
