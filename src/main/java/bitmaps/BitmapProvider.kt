package bitmaps

/**
 * What ByteArrayPoolSource provides; nothing is called through it.
 */
interface BitmapProvider
