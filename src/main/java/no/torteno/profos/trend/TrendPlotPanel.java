/*
 * Builds a trend plot for the frame currently shown in a map view. refresh takes a median range
 * profile, smooths it and offsets it by the adaptive threshold, then hands the result to the plot
 * as a TrendPlotData. Plot updates are deferred through SwingDelayer and read the latest trend
 * field. Two markers follow a map position, given as a view point or a geographic point, and show
 * the range and value of the cell under it.
 */
package no.torteno.profos.trend;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Optional;

import javax.swing.JComponent;

import no.torteno.beam.transform.BeamCalculations;
import no.torteno.beam.transform.LocalGeoFrame;
import no.torteno.beam.transform.SampledProfile;
import no.torteno.mask.filter.SchoolDetectionConfig;
import no.torteno.overlay.AbstractView2D;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.PingGrid;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.tools.math.ArrayMath;
import no.torteno.tools.plot.PlotUtils;
import no.torteno.tools.swing.ColorUtils;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.SwingDelayer;
import no.torteno.tools.swing.ViewHolder;
import no.privenix.lsss.api.util.GeoPoint;

import org.jfree.chart.plot.ValueMarker;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jspecify.annotations.Nullable;

/** Trend plot panel of loaded trend data. */
final class TrendPlotPanel {
    private final AbstractView2D mapView;
    private final SchoolDetectionConfig dataSource;
    final XYPlot plot = PlotUtils.newXYPlot("Range [m]", "Value [dB]");
    /**
     * The holder creates the view lazily on first use.
     */
    private final ViewHolder<TrendView> view = new ViewHolder<>(() -> new TrendView(this));
    /**
     * NaN is the cleared marker value, used here and in clearMarkers.
     */
    private final ValueMarker domainMarker = new ValueMarker(Double.NaN, Color.DARK_GRAY, GuiUtils.STROKE_1);
    private final ValueMarker rangeMarker = new ValueMarker(Double.NaN, Color.DARK_GRAY, GuiUtils.STROKE_1);
    private TrendPlotData trend = new TrendPlotData();

    /**
     * Trend panel for given map and trend source.
     *
     * @param mapView map for geographical interaction.
     * @param dataSource loaded trend.
     */
    TrendPlotPanel(AbstractView2D mapView, SchoolDetectionConfig dataSource) {
        this.mapView = mapView;
        this.dataSource = dataSource;
        plot.addDomainMarker(domainMarker);
        plot.addRangeMarker(rangeMarker);
        plot.setDomainPannable(true);
        plot.setRangePannable(true);
        // Renderer indices match the dataset indices set by TrendPlotData: 0 is the smoothed trend
        // in red, 1 the raw trend in light blue, and 2 the threshold in red.
        plot.setRenderer(0, createRenderer(Color.RED));
        plot.setRenderer(1, createRenderer(ColorUtils.LIGHTBLUE));
        plot.setRenderer(2, createRenderer(Color.RED));
    }

    private static XYItemRenderer createRenderer(Color color) {
        StandardXYItemRenderer result = PlotUtils.newStandardXYItemRenderer(StandardXYItemRenderer.LINES);

        result.setSeriesPaint(0, color);
        return result;
    }

    /** Component representing panel. */
    JComponent getComponent() {
        return view.getComponent();
    }

    /** Update markers from given geographical position. */
    void updateFromGeoPoint(Optional<GeoPoint> source) {
        updateMarkers(toGridCell(source.orElse(null)));
    }

    /**
     * Returns null when there is no point or the map has no coordinate frame, so updateMarkers
     * then clears the markers.
     */
    private @Nullable Cell toGridCell(@Nullable GeoPoint source) {
        if (source == null) {
            return null;
        }

        LocalGeoFrame map = mapView.getCoordinator();

        return (map == null) ? null : map.cellOf(source);
    }

    /** Update markers from view point. */
    void updateFromPoint(Point2D point) {
        updateMarkers(mapView.getEntryAt(point));
    }

    /** Update markers from cell on trend map. */
    private void updateMarkers(@Nullable Cell cell) {
        // A position with no cell clears both markers.
        if (cell == null) {
            clearMarkers();
            return;
        }

        Ping transect = mapView.getCurrentFrame();

        // With no current frame, the markers keep their previous values.
        if (transect == null) {
            return;
        }

        PingGrid data = transect.getGrid();

        // The domain marker goes at the cell's range index converted to distance, and the range
        // marker at the grid value of that cell.
        domainMarker.setValue(data.indexToDistance(cell.range()));
        rangeMarker.setValue(data.getValues().valueAtPoint(cell));
    }

    /** Clear markers. */
    void clearMarkers() {
        domainMarker.setValue(Double.NaN);
        rangeMarker.setValue(Double.NaN);
    }

    /** Reset plot with empty data. */
    void reset() {
        trend = new TrendPlotData();
        scheduleUpdate();
    }

    /** Recompute trend from the current transect and refresh plot. */
    void refresh() {
        Ping transect = mapView.getCurrentFrame();

        if (transect != null) {
            float step = transect.getGrid().getResolution();
            SampledProfile source = BeamCalculations.medianProfile(transect, mapView.getPlotSettings());
            float[] smoothed = SchoolDetectionConfig.GAUSSIAN_KERNEL.smooth(source.values());
            // The copy is needed because the offset is added in place; without it the smoothed
            // curve would shift too. With a smoothed value of -60 dB and an adaptive threshold of
            // 6, the threshold lies at -54 dB.
            float[] threshold = smoothed.clone();

            ArrayMath.add(threshold, dataSource.adaptiveThreshold.getFloatValue());
            // source.start() places the first value at start times step on the range axis.
            trend = new TrendPlotData(source.start(), step, source.values(), smoothed, threshold);
        } else {
            trend = new TrendPlotData();
        }
        scheduleUpdate();
    }

    private void scheduleUpdate() {
        // The lambda reads trend when it runs, so it plots whatever data was last assigned.
        SwingDelayer.invokeLater(this, () -> trend.plotOn(plot));
    }
}
