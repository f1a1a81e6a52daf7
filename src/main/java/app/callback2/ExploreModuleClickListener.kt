/*
 * Single-method callback that hands its implementer an integer position and a URL string.
 */
package app.callback2

interface ExploreModuleClickListener {
    fun onProgress(position: Int, url: String)
}
