// Stand-in for the chart library MPAndroidChart (not served by any registry). Every caller turns
// the legend off, so this stand-in keeps only the switch and draws no legend.
package com.github.mikephil.charting.components;

/** The chart's legend. */
public class Legend extends ComponentBase {
}
