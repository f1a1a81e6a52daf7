package openapp

class OpenAppAd {
    private val adKey: String = "open_app_ad"
    /**
     * Starts false and can only be changed from inside this class.
     */
    var loaded: Boolean = false
        private set
}
