package sliderconfig

/**
 * An ImageSlider's page indicator settings; nothing is read from it.
 */
class IndicatorConfig
