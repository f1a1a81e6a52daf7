// Stand-in for a chart library's renderer; see BaseRenderer.
package renderers;

import android.graphics.Paint;

import settings.ChartSettings;

public class LineRenderer extends BaseRenderer {
    public LineRenderer(Paint paint, ChartSettings settings) {
        super(paint, settings);
    }
}
