/*
 * Rotates the bitmap in the shared ImageView reference by 90 degrees on each command string:
 * "rotate left" turns it by -90, any other string by 90. The rotation is computed off the main
 * thread in the fragment's lifecycle scope and applied on Main, so it is dropped if that scope
 * ends first.
 */
package practice

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.Toast
import androidx.lifecycle.lifecycleScope
import com.welvodor.AppController
import com.welvodor.utils.ValueCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import practice.PracticeFragment as NewPracticeFragment
import kotlin.jvm.internal.Ref

class RotateClickListener(
    private val imageView: Ref.ObjectRef<ImageView?>,
    private val fragment: NewPracticeFragment
) : ValueCallback<String> {
    override fun accept(command: String) {
        val imageView = imageView.element;
        // No view or no drawable yet means the image is still loading, so only a toast is shown.
        if (imageView == null || imageView.drawable == null) {
            Toast.makeText(
                fragment.context,
                "Image not yet loaded",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        // Works only when the drawable is a BitmapDrawable; any other drawable throws on this
        // cast.
        val bitmap = (imageView.drawable as BitmapDrawable).bitmap;
        val angle = if (command == "rotate left") -90f else 90f;
        fragment.lifecycleScope.launch(Dispatchers.Main) {
            val rotatedBitmap = withContext(Dispatchers.Default) {
                AppController.getInstance().rotateBitmap(bitmap, angle)
            }
            // The Ref is read again here, so a view swapped in during rotation receives the
            // result.
            this@RotateClickListener.imageView.element?.setImageBitmap(rotatedBitmap)
        }
    }
}
