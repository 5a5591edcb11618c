/*
 * Builds a chart panel from a fixed copy of the graphs. Each graph becomes its own dataset and
 * renderer at its index in one XY plot. The title and axis labels are set beforehand through the
 * chaining setters.
 */
package no.torteno.tools.plot;

import java.awt.geom.Point2D;
import java.util.List;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.xy.DefaultXYDataset;

/**
 * Plots graphs into one chart with a title and axis labels; the first graph is drawn on top.
 */
public final class Plotter {

	private final List<Graph> graphs;
	private String title = "";
	private String xAxis = "";
	private String yAxis = "";

	public Plotter(List<Graph> graphs) {
		this.graphs = List.copyOf(graphs);
	}

	public Plotter title(String title) {
		this.title = title;
		return this;
	}

	public Plotter xAxis(String label) {
		this.xAxis = label;
		return this;
	}

	public Plotter yAxis(String label) {
		this.yAxis = label;
		return this;
	}

	public ChartPanel createChartPanel() {
		XYPlot plot = PlotUtils.newXYPlot(xAxis, yAxis);
		for (int i = 0; i < graphs.size(); i++) {
			Graph graph = graphs.get(i);
			List<Point2D> points = graph.getPoints();
			// Row 0 holds the x values and row 1 the y values, the layout DefaultXYDataset
			// expects. Separator points carry NaN into both rows.
			double[][] data = new double[2][points.size()];
			for (int j = 0; j < points.size(); j++) {
				data[0][j] = points.get(j).getX();
				data[1][j] = points.get(j).getY();
			}
			DefaultXYDataset dataset = new DefaultXYDataset();
			dataset.addSeries("Graph " + i, data);
			plot.setDataset(i, dataset);
			plot.setRenderer(i, graph.createRenderer());
		}
		// The false argument leaves the chart without a legend.
		JFreeChart chart = new JFreeChart(title, JFreeChart.DEFAULT_TITLE_FONT, plot, false);
		return new ChartPanel(chart);
	}
}
