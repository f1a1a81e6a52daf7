// Stand-in for a chart library's settings type that app.chart.render.ChartRenderer hands to its renderers
// (the library is not in the first commit and no registry serves it). ChartRenderer reads none of its members.
package settings;

public class ChartSettings {
}
