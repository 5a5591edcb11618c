/*
 * Info table for one ping's semivariance that plots its own curve over a light gray background.
 * createScrollPane takes the first SemivarianceProcessor from every ping of the school and keeps
 * those that have a finished view. It skips this view's own graph and appends each other curve
 * after a separator, then plots the foreground and background graphs together.
 */
package no.torteno.promus.lsss.semivariance;

import java.awt.Color;
import java.util.List;
import java.util.Objects;

import javax.swing.JComponent;

import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.school.aspects.ParameterTable;
import no.torteno.tools.plot.Graph;
import no.torteno.tools.plot.Plotter;

final class SemivarianceView extends ParameterTable {

    private final School school;
    private final Graph graph;

    SemivarianceView(SemivarianceProcessor processor, School school, Graph graph) {
        super(processor);
        this.school = school;
        this.graph = graph;
    }

    Graph getGraph() {
        return graph;
    }

    @Override
    public JComponent createScrollPane() {
        Graph background = new Graph().setColor(Color.LIGHT_GRAY);
        school.getPings().values().stream()
                .map(p -> p.getFirst(SemivarianceProcessor.class))
                .map(SemivarianceProcessor::requireState)
                .filter(Objects::nonNull)
                .map(SemivarianceView::getGraph)
                .filter(g -> g != graph)
                .forEach(t -> {
                    background.addSeparator();
                    background.addAll(t.getPoints());
                });

        return new Plotter(List.of(graph, background))
                .title("Semivariance")
                .xAxis("Sample number difference")
                .yAxis("Semivariance")
                .createChartPanel();
    }
}
