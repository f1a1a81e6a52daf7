// Stand-in for a chart library's renderer; see BaseRenderer.
package renderers;

import android.graphics.Paint;

import settings.ChartSettings;

public class LegendRenderer extends BaseRenderer {
    public LegendRenderer(Paint paint, ChartSettings settings) {
        super(paint, settings);
    }
}
