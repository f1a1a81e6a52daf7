// Stand-in for a chart library's renderer; see BaseRenderer.
package renderers;

import android.graphics.Paint;

import settings.ChartSettings;

public class BarRenderer extends BaseRenderer {
    public BarRenderer(Paint paint, ChartSettings settings) {
        super(paint, settings);
    }
}
