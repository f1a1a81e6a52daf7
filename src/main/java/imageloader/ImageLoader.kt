package imageloader

/**
 * Loads an ImageSlider's images of type T; nothing is called through it.
 */
interface ImageLoader<T>
