/*
 * Blurs a bitmap with RenderScript's intrinsic blur. The input is first copied into an ARGB_8888
 * bitmap to match the four-byte U8_4 element the script uses. An empty output bitmap of the same
 * size receives the blur, which is then copied back into the converted bitmap and returned.
 */
package blur

import android.content.Context
import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur

object BitmapBlur {
    /**
     * Output buffer kept in the singleton and replaced on every call.
     */
    private var blurredBitmap: Bitmap? = null

    // convert the format of bitmap to ARGB8888
    private fun toArgb8888(img: Bitmap): Bitmap {
        // Copies each pixel through an int array, one ARGB int per pixel, so the result is
        // ARGB_8888 whatever the source config.
        val pixels = IntArray(img.width * img.height)
        img
            .getPixels(pixels, 0, img.width, 0, 0, img.width, img.height)
        val converted =
            Bitmap.createBitmap(img.width, img.height, Bitmap.Config.ARGB_8888)
        converted.setPixels(pixels, 0, converted.width, 0, 0, converted.width, converted.height)
        return converted
    }

    @Suppress("DEPRECATION")
    fun blur(context: Context, bitmap: Bitmap, radius: Int): Bitmap? {
        var mBitmap = bitmap
        try {
            mBitmap = toArgb8888(mBitmap)
            blurredBitmap = Bitmap.createBitmap(
                mBitmap.width,
                mBitmap.height,
                Bitmap.Config.ARGB_8888
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        //initializing RenderScript
        val rs = RenderScript.create(context)
        val input: Allocation =
            Allocation.createFromBitmap(rs, mBitmap) // Allocation for giving input
        val output: Allocation = Allocation.createFromBitmap(
            rs,
            blurredBitmap
        ) //Allocation for getting output
        val script: ScriptIntrinsicBlur = ScriptIntrinsicBlur.create(
            rs, Element.U8_4(rs)
        )//creating script for intrinsic blur
        script.setInput(input)
        // ScriptIntrinsicBlur accepts only radii above 0 and up to 25; other values make setRadius
        // throw.
        script.setRadius(radius.toFloat())
        script.forEach(output)
        // The blurred pixels land in mBitmap, which is the converted copy when conversion
        // succeeded.
        output.copyTo(mBitmap)
        rs.destroy()
        return mBitmap
    }
}
