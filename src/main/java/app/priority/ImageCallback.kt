package app.priority

/**
 * Handed to ImageTransformer.transform beside the image; nothing is called through it.
 */
interface ImageCallback
