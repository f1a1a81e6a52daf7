package openapp

class OpenAppAd {
    private val adKey: String = "open_app_ad"
    /**
     * Starts false and can only be changed from inside this class.
     */
    var loaded: Boolean = false
        private set

    /**
     * An app-open ad can be on screen only after one has loaded. None loads while no ad is
     * available, so the app's own activity always stays the current one.
     */
    fun isShowingAd(): Boolean = loaded
}
