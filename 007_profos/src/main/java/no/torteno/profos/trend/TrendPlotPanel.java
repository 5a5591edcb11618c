package no.torteno.profos.trend;

import java.awt.Color;
import java.awt.geom.Point2D;
import java.util.Optional;

import javax.swing.JComponent;

import no.torteno.profos.data.transect.GridCell;
import no.torteno.profos.data.transect.Transect;
import no.torteno.profos.data.transect.TransectData;
import no.torteno.profos.data.transect.trend.GridMap;
import no.torteno.profos.data.transect.trend.TrendFactory;
import no.torteno.profos.data.transect.trend.TrendSeries;
import no.torteno.profos.schools.trend.TrendDataSource;
import no.torteno.profos.view.map.MapView;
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
    private final MapView mapView;
    private final TrendDataSource dataSource;
    final XYPlot plot = PlotUtils.newXYPlot("Range [m]", "Value [dB]");
    private final ViewHolder<TrendView> view = new ViewHolder<>(() -> new TrendView(this));
    private final ValueMarker domainMarker = new ValueMarker(Double.NaN, Color.DARK_GRAY, GuiUtils.STROKE_1);
    private final ValueMarker rangeMarker = new ValueMarker(Double.NaN, Color.DARK_GRAY, GuiUtils.STROKE_1);
    private TrendPlotData trend = new TrendPlotData();

    /**
     * Trend panel for given map and trend source.
     *
     * @param mapView map for geographical interaction.
     * @param dataSource loaded trend.
     */
    TrendPlotPanel(MapView mapView, TrendDataSource dataSource) {
        this.mapView = mapView;
        this.dataSource = dataSource;
        plot.addDomainMarker(domainMarker);
        plot.addRangeMarker(rangeMarker);
        plot.setDomainPannable(true);
        plot.setRangePannable(true);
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

    private @Nullable GridCell toGridCell(@Nullable GeoPoint source) {
        if (source == null) {
            return null;
        }

        GridMap map = mapView.getGridMap();

        return (map == null) ? null : map.toGridCell(source);
    }

    /** Update markers from view point. */
    void updateFromPoint(Point2D point) {
        updateMarkers(mapView.toGridCell(point));
    }

    /** Update markers from cell on trend map. */
    private void updateMarkers(@Nullable GridCell cell) {
        if (cell == null) {
            clearMarkers();
            return;
        }

        Transect transect = mapView.getTransect();

        if (transect == null) {
            return;
        }

        TransectData data = transect.getData();

        domainMarker.setValue(data.getRange(cell.getSample()));
        rangeMarker.setValue(data.getValues().getValue(cell));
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
        Transect transect = mapView.getTransect();

        if (transect != null) {
            float step = transect.getData().getRangeStep();
            TrendSeries source = TrendFactory.compute(transect, mapView.getTrendParameters());
            float[] smoothed = TrendDataSource.Smoother.smooth(source.getValues());
            float[] threshold = smoothed.clone();

            ArrayMath.add(threshold, dataSource.thresholdOffset.getFloatValue());
            trend = new TrendPlotData(source.getStartIndex(), step, source.getValues(), smoothed, threshold);
        } else {
            trend = new TrendPlotData();
        }
        scheduleUpdate();
    }

    private void scheduleUpdate() {
        SwingDelayer.invokeLater(this, () -> trend.plotOn(plot));
    }
}
