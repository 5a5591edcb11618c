package no.torteno.tools.plot;

import java.awt.Color;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jspecify.annotations.Nullable;

/**
 * The points of one line of a plot, with its colour, stroke and renderer. A separator breaks the line.
 */
public final class Graph {

	private final List<Point2D> points = new ArrayList<>();
	private Color color = Color.BLUE;
	private @Nullable Stroke stroke;
	private Supplier<? extends XYItemRenderer> renderer =
			() -> PlotUtils.newStandardXYItemRenderer(StandardXYItemRenderer.LINES);

	public Graph setColor(Color color) {
		this.color = color;
		return this;
	}

	public Graph setStroke(Stroke stroke) {
		this.stroke = stroke;
		return this;
	}

	/** Sets what creates the renderer that draws this graph. */
	public Graph setRenderer(Supplier<? extends XYItemRenderer> renderer) {
		this.renderer = renderer;
		return this;
	}

	public void addPoint(double x, double y) {
		points.add(new Point2D.Double(x, y));
	}

	/** Ends the line here; the next point starts a new one. */
	public void addSeparator() {
		points.add(new Point2D.Double(Double.NaN, Double.NaN));
	}

	public void addAll(List<Point2D> points) {
		this.points.addAll(points);
	}

	public List<Point2D> getPoints() {
		return points;
	}

	XYItemRenderer createRenderer() {
		XYItemRenderer r = renderer.get();
		r.setSeriesPaint(0, color);
		if (stroke != null) {
			r.setSeriesStroke(0, stroke);
		}
		return r;
	}
}
