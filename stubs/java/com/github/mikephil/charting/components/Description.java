// Stand-in for the chart library MPAndroidChart (not served by any registry). Every caller turns
// the description off, so this stand-in keeps only the switch and draws no description.
package com.github.mikephil.charting.components;

/** The chart's description text. */
public class Description extends ComponentBase {
}
