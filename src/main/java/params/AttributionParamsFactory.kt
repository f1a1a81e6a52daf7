/*
 * Only a holder type. AttributionParams has a no-argument constructor and public mutable fields,
 * with numbers starting at zero, supported at false and the rest at null, filled in one by one by
 * its caller.
 */
package params

import android.net.Uri

/**
 * Holds the attribution parameters that AttributesFactory composes.
 */
object AttributionParamsFactory {
    class AttributionParams {
        var width = 0
        var height = 0
        var rectCoordinates: String? = null
        var pointX = 0f
        var pointY = 0f
        var padding: Any? = null
        var supported = false
        var fragmentName: Uri? = null
        var attributes: Map<String, Any>? = null
        var config: Map<String, Any>? = null
        var shortcutAttribution: Map<String, Any>? = null
        var componentAttribution: Map<String, Any>? = null
        var nestedParams: Map<String, Any>? = null
    }
}
