// Stand-in for a chart library's renderers (a renderer is not rebuilt here; the library is not in the first
// commit and no registry serves it). Each keeps the paint and settings it is made with and draws nothing.
package renderers;

import android.graphics.Canvas;
import android.graphics.Paint;

import data.ChartData;
import settings.ChartSettings;

public class BaseRenderer {
    protected final Paint paint;
    protected final ChartSettings settings;

    public BaseRenderer(Paint paint, ChartSettings settings) {
        this.paint = paint;
        this.settings = settings;
    }

    public void draw(Canvas canvas, int first, boolean selected, int second, int third) {
    }

    public void draw(Canvas canvas, ChartData data, int first, int second, int third) {
    }

    public void draw(Canvas canvas, ChartData data, int first, int second) {
    }
}
