package no.torteno.tools.plot;

import java.awt.Color;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;

/**
 * Factories of JFreeChart plots and renderers in a common style.
 */
public final class PlotUtils {

	private PlotUtils() {
	}

	/** An XY plot with numeric axes of the given labels, on white with grey grid lines. */
	public static XYPlot newXYPlot(String xLabel, String yLabel) {
		NumberAxis xAxis = new NumberAxis(xLabel);
		NumberAxis yAxis = new NumberAxis(yLabel);
		xAxis.setAutoRangeIncludesZero(false);
		yAxis.setAutoRangeIncludesZero(false);
		XYPlot plot = new XYPlot(null, xAxis, yAxis, newStandardXYItemRenderer(StandardXYItemRenderer.LINES));
		plot.setBackgroundPaint(Color.WHITE);
		plot.setDomainGridlinePaint(Color.LIGHT_GRAY);
		plot.setRangeGridlinePaint(Color.LIGHT_GRAY);
		return plot;
	}

	/**
	 * A renderer of the given type: {@link StandardXYItemRenderer#LINES}, {@code SHAPES} or
	 * {@code SHAPES_AND_LINES}.
	 */
	public static StandardXYItemRenderer newStandardXYItemRenderer(int type) {
		return new StandardXYItemRenderer(type);
	}
}
