/*
 * Draws the parts of a chart through renderer objects built in the constructor, all sharing one
 * anti-aliased fill Paint and the given settings. setBounds stores three ints that the draw
 * methods forward. drawAxis, drawMarkers, drawLabels and drawGrid pass only the last two; the
 * other ChartData methods pass all three. Until setBounds is called the three ints are 0, so set
 * them before drawing. Each draw method delegates to one renderer and does nothing when that
 * renderer field is null.
 */
package app.chart.render;

import android.graphics.Canvas;
import android.graphics.Paint;

import settings.ChartSettings;
import data.ChartData;
import renderers.BaseRenderer;
import renderers.BarRenderer;
import renderers.GridRenderer;
import renderers.AxisRenderer;
import renderers.MarkerRenderer;
import renderers.LabelRenderer;
import renderers.AreaRenderer;
import renderers.LineRenderer;
import renderers.TooltipRenderer;
import renderers.LegendRenderer;

public class ChartRenderer {

    private AxisRenderer lineRenderer;

    private LabelRenderer areaRenderer;

    private TooltipRenderer lineRenderes;

    private BaseRenderer tooltipRenderers;

    private int questRenderTransfer;

    private LegendRenderer lineRenders;

    private MarkerRenderer markerRenderers;

    private GridRenderer trendPointRenderer;

    private int reversePresentingTestCases;

    private int guccTRResult;

    private LineRenderer axisRendererParam;

    private BarRenderer areaRenderParam;

    private AreaRenderer lineSettings;

    public void drawBars(Canvas canvas, ChartData chartData) {
        BarRenderer renderer = this.areaRenderParam;
        if (renderer != null) {
            renderer.draw(canvas, chartData, this.reversePresentingTestCases, this.questRenderTransfer, this.guccTRResult);
        }
    }

    public void drawAxis(Canvas canvas, ChartData chartData) {
        AxisRenderer renderer = this.lineRenderer;
        if (renderer != null) {
            renderer.draw(canvas, chartData, this.questRenderTransfer, this.guccTRResult);
        }
    }

    /**
     * Delegates to the TooltipRenderer, passing all three stored ints.
     */
    public void drawArea(Canvas canvas, ChartData chartData) {
        TooltipRenderer renderer = this.lineRenderes;
        if (renderer != null) {
            renderer.draw(canvas, chartData, this.reversePresentingTestCases, this.questRenderTransfer, this.guccTRResult);
        }
    }

    public ChartRenderer(ChartSettings settings) {
        // The same Paint instance goes to every renderer, so any change one renderer makes to it
        // is seen by the others when they draw.
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        this.tooltipRenderers = new BaseRenderer(paint, settings);
        this.areaRenderParam = new BarRenderer(paint, settings);
        this.trendPointRenderer = new GridRenderer(paint, settings);
        this.lineRenderer = new AxisRenderer(paint, settings);
        this.markerRenderers = new MarkerRenderer(paint, settings);
        this.areaRenderer = new LabelRenderer(paint, settings);
        this.lineSettings = new AreaRenderer(paint, settings);
        this.axisRendererParam = new LineRenderer(paint, settings);
        this.lineRenderes = new TooltipRenderer(paint, settings);
        this.lineRenders = new LegendRenderer(paint, settings);
    }

    /**
     * Delegates to the GridRenderer, passing all three stored ints.
     */
    public void drawTooltip(Canvas canvas, ChartData chartData) {
        GridRenderer renderer = this.trendPointRenderer;
        if (renderer != null) {
            renderer.draw(canvas, chartData, this.reversePresentingTestCases, this.questRenderTransfer, this.guccTRResult);
        }
    }

    /**
     * Values are stored as given with no range checks; calling this between draw calls changes
     * what every later draw call receives.
     */
    public void setBounds(int reversePresentingTestCases, int questRenderTransfer, int guccTRResult) {
        this.reversePresentingTestCases = reversePresentingTestCases;
        this.questRenderTransfer = questRenderTransfer;
        this.guccTRResult = guccTRResult;
    }

    /**
     * Takes no ChartData: it hands the BaseRenderer the canvas, the first stored int, the selected
     * flag and then the other two ints.
     */
    public void draw(Canvas canvas, boolean selected) {
        if (this.areaRenderParam != null) {
            this.tooltipRenderers.draw(canvas, this.reversePresentingTestCases, selected, this.questRenderTransfer, this.guccTRResult);
        }
    }

    /**
     * Delegates to the AreaRenderer with only the last two stored ints.
     */
    public void drawMarkers(Canvas canvas, ChartData chartData) {
        AreaRenderer renderer = this.lineSettings;
        if (renderer != null) {
            renderer.draw(canvas, chartData, this.questRenderTransfer, this.guccTRResult);
        }
    }

    /**
     * Delegates to the LabelRenderer, passing all three stored ints.
     */
    public void drawTrend(Canvas canvas, ChartData chartData) {
        LabelRenderer renderer = this.areaRenderer;
        if (renderer != null) {
            renderer.draw(canvas, chartData, this.reversePresentingTestCases, this.questRenderTransfer, this.guccTRResult);
        }
    }

    public void drawLegend(Canvas canvas, ChartData chartData) {
        LegendRenderer renderer = this.lineRenders;
        if (renderer != null) {
            renderer.draw(canvas, chartData, this.reversePresentingTestCases, this.questRenderTransfer, this.guccTRResult);
        }
    }

    /**
     * Delegates to the MarkerRenderer with only the last two stored ints.
     */
    public void drawLabels(Canvas canvas, ChartData chartData) {
        MarkerRenderer renderer = this.markerRenderers;
        if (renderer != null) {
            renderer.draw(canvas, chartData, this.questRenderTransfer, this.guccTRResult);
        }
    }

    /**
     * Delegates to the LineRenderer with only the last two stored ints.
     */
    public void drawGrid(Canvas canvas, ChartData chartData) {
        LineRenderer renderer = this.axisRendererParam;
        if (renderer != null) {
            renderer.draw(canvas, chartData, this.questRenderTransfer, this.guccTRResult);
        }
    }
}
