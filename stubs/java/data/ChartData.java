// Stand-in for a chart library's data type that app.chart.render.ChartRenderer passes to its renderers
// (the library is not in the first commit and no registry serves it). ChartRenderer reads none of its members.
package data;

public class ChartData {
}
