package sliderconfig

/**
 * An ImageSlider's settings; nothing is read from it.
 */
class SliderConfig
