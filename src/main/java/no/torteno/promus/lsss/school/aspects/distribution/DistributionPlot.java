/*
 * Info view for one ping's SvStatistics. It shows a chart of that ping's log sv histogram over a
 * light gray graph built from the other pings' histograms, with the inherited parameter text below
 * it. createScrollPane gathers the other graphs from the school's ping time groups each time it is
 * called, so it shows whatever plots those statistics hold at that moment.
 */
package no.torteno.promus.lsss.school.aspects.distribution;

import java.awt.Color;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import no.torteno.promus.lsss.school.aspects.ParameterTable;
import no.torteno.promus.lsss.growth.PingTimeGroup;
import no.torteno.promus.lsss.growth.School;
import no.torteno.tools.plot.Graph;
import no.torteno.tools.plot.Plotter;
import no.torteno.tools.swing.GuiUtils;

import org.jfree.chart.ChartPanel;

/**
 * Info view with the sv-distribution of this ping, drawn over the distributions
 * of the school's other pings, at the top and the parameter table at the bottom.
 */
final class DistributionPlot extends ParameterTable {
    private final School school;
    private final Graph graph;

    DistributionPlot(SvStatistics ds, School s, Graph graph) {
        super(ds);
        this.school = s;
        this.graph = graph;
    }

    Graph getGraph() {
        return this.graph;
    }

    @Override
    public JComponent createScrollPane() {

        // Collects the histogram points of every other ping in the school into one gray series.
        Graph allPings = new Graph().setColor(Color.LIGHT_GRAY);
        this.school.getPings().values().stream().map((PingTimeGroup t) -> {
            return t.getFirst(SvStatistics.class);
        }).map(SvStatistics::getPlot).filter(Objects::nonNull).map(DistributionPlot::getGraph)
            .filter((Graph t) -> {
                return t != this.graph;
            }).forEach((Graph t) -> {
            // A separator goes before each other ping's points, so each ping's points stay a
            // separate run within the one series.
            allPings.addSeparator();
            allPings.addAll(t.getPoints());
        });

        ChartPanel cp = new Plotter(List.of(this.graph, allPings)).
            title("Sv-distribution").xAxis("Sv").yAxis("Probability")
            .createChartPanel();

        final JScrollPane textPane = new JScrollPane(createTextPane());
        JSplitPane pane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, cp, textPane);
        // A proportional divider location has no effect until the split pane has a size, so the
        // call is deferred.
        GuiUtils.invokeLaterLater(() -> pane.setDividerLocation(0.5));

        return pane;
    }

}
