/*
 * Builds a new AttributionParams for each call by copying the arguments into its fields. A Rect is
 * reduced to its width and height and a PointF to its x and y; when either is null, those fields
 * are not assigned. The string coordinates, the maps and the remaining values are assigned as
 * passed, nulls included.
 */
package app.attribution.model

import android.graphics.PointF
import android.graphics.Rect
import android.net.Uri
import params.AttributionParamsFactory

object AttributesFactory {

    /**
     * Composes the attribution parameters from the given maps, the size of [sizeManager],
     * the coordinates of [policy] and the remaining values.
     *
     * @return the composed attribution parameters
     */
    @JvmStatic
    fun create(
        componentAttribution: Map<String, Any>,
        shortcutAttribution: Map<String, Any>,
        attributes: Map<String, Any>?,
        nestedParams: Map<String, Any>?,
        sizeManager: Rect?,
        rectCoordinates: String?,
        policy: PointF?,
        config: Map<String, Any>?, padding: Any?, supported: Boolean, fragmentName: Uri?
    ): AttributionParamsFactory.AttributionParams {
        val attributionParams: AttributionParamsFactory.AttributionParams =
            AttributionParamsFactory.AttributionParams()
        if (sizeManager != null) {
            // Rect(10, 20, 110, 70) gives width 100 and height 50, since width() is right minus
            // left and height() is bottom minus top.
            attributionParams.width = sizeManager.width()
            attributionParams.height = sizeManager.height()
        }
        // Assigned whether or not sizeManager is null; nothing ties this string to the Rect.
        attributionParams.rectCoordinates = rectCoordinates
        if (policy != null) {
            // Float coordinates are stored as given, with no rounding.
            attributionParams.pointX = policy.x
            attributionParams.pointY = policy.y
        }
        attributionParams.padding = padding
        attributionParams.supported = supported
        attributionParams.fragmentName = fragmentName
        attributionParams.attributes = attributes
        attributionParams.config = config
        attributionParams.shortcutAttribution = shortcutAttribution
        attributionParams.componentAttribution = componentAttribution
        attributionParams.nestedParams = nestedParams
        return attributionParams
    }
}
