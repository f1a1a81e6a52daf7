package com.welvodor.utils

import android.graphics.Bitmap
import android.renderscript.Allocation
import android.renderscript.Element
import android.renderscript.RenderScript
import android.renderscript.ScriptIntrinsicBlur
import android.renderscript.Type

class BitmapBlurer(rs: RenderScript) {

    private val renderScript: RenderScript = rs

    /**
     * Blurs the input bitmap in-place.
     *
     * @param bitmap The bitmap to blur (modified in-place).
     * @param radius Blur radius (maximum 25).
     * @param passes Number of extra blur passes after the first one.
     * @return The blurred bitmap (same instance as input).
     */
    fun blur(bitmap: Bitmap, radius: Float, passes: Int): Bitmap {
        // ScriptIntrinsicBlur accepts radii up to 25, so larger values are clamped. Zero or
        // negative values are rejected by setRadius.
        val finalRadius = radius.coerceAtMost(25f)

        val width = bitmap.width
        val height = bitmap.height

        // Create the Allocation and Script only once
        val input = Allocation.createTyped(
            renderScript,
            Type.Builder(renderScript, Element.RGBA_8888(renderScript))
                .setX(width)
                .setY(height)
                .setMipmaps(false)
                .create()
        )

        val output = Allocation.createTyped(renderScript, input.type)

        // U8_4 matches the RGBA_8888 allocation, which expects an ARGB_8888 bitmap.
        val blur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript))
        blur.setRadius(finalRadius)

        // Copy bitmap data once
        input.copyFrom(bitmap)
        blur.setInput(input)

        // Apply blur iteratively
        blur.forEach(output)
        // The total number of blurs is passes + 1; zero or negative passes gives a single blur.
        repeat(passes) {
            input.copy2DRangeFrom(0, 0, width, height, output, 0, 0)
            blur.forEach(output)
        }

        // Copy result back into the original bitmap
        output.copyTo(bitmap)

        // Script and allocation are created and destroyed on every call.
        input.destroy()
        output.destroy()
        blur.destroy()
        return bitmap
    }

    companion object
}
