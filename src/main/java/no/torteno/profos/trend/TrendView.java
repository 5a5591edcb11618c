package no.torteno.profos.trend;

import javax.swing.JComponent;

import no.torteno.tools.swing.ViewHolder;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;

/** The chart of a {@link TrendPlotPanel}: its plot, with a legend, panned and zoomed with the mouse. */
final class TrendView implements ViewHolder.View {
    private final ChartPanel chartPanel;

    TrendView(TrendPlotPanel panel) {
        // No title, legend on; the plot is shared with the panel, so its updates show here.
        chartPanel = new ChartPanel(new JFreeChart(null, JFreeChart.DEFAULT_TITLE_FONT, panel.plot, true));
        chartPanel.setMouseWheelEnabled(true);
    }

    @Override
    public JComponent getComponent() {
        return chartPanel;
    }
}
