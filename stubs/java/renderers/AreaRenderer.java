// Stand-in for a chart library's renderer; see BaseRenderer.
package renderers;

import android.graphics.Paint;

import settings.ChartSettings;

public class AreaRenderer extends BaseRenderer {
    public AreaRenderer(Paint paint, ChartSettings settings) {
        super(paint, settings);
    }
}
