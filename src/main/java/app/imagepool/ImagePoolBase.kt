package app.imagepool

/**
 * What the pooled bitmap factories build on; nothing is called through it.
 */
abstract class ImagePoolBase
