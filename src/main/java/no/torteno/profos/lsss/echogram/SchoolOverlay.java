package no.torteno.profos.lsss.echogram;

import java.awt.BasicStroke;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;
import no.torteno.profos.data.SonarFile;
import no.torteno.profos.ProfosPlugin;
import no.torteno.profos2.ProfosModule;
import no.torteno.profos.data.ProfosDataSource;
import no.torteno.profos.schools.model.School;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.aspects.PerPingAspects;
import no.torteno.school.depth.CenterOutput;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.range.ArrayRangeSet;
import no.torteno.tools.range.RangeSet;

import org.jspecify.annotations.Nullable;

/**
 * Draws, for every school, a short vertical band at the school centre's depth for each ping. The
 * bands are split into selected and other paths. Circle markers show where the currently selected
 * ping meets the schools.
 */
@SuppressWarnings("this-escape")
public final class SchoolOverlay extends BaseEchogramOverlay {

    /**
     * Half the band height in pixels. A ping at y = 100 covers 98 to 102.
     */
    public static final float BAND_HALF_WIDTH = 2f;
    /**
     * Butt caps keep the stroke from lengthening the band ends. PingPointDisplayData also uses
     * this stroke on the map.
     */
    public static final BasicStroke LINE_STROKE = new BasicStroke(4f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER);
    private final SchoolManager samples;
    private final ProfosDataSource dataSource;

    public SchoolOverlay(ModuleInfo<ProfosPlugin> moduleInfo, EchogramModule echogram) {
        super(moduleInfo, echogram);
        ProfosModule service = moduleInfo.plugin().getService();
        this.samples = service.getOmniProcessor();
        this.dataSource = service.getDataSource();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        registry.add(createRecomputeListener(), List.of(getEchogramModule().echogramArea(), samples.getChanges(), samples.getSelection().getChanges(), samples.getSchoolUpdates(), dataSource.getSegmentSource().getDataSetChanges()));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        // Without an interpretation ping range there is nothing to place, and the same holds
        // without a selected ping.
        if (getInterpretationSettings().getPingRange().isEmpty()) {
            return null;
        }
        SonarFile selectedPingId = dataSource.getSegmentSource().getSelectedPingId();
        if (selectedPingId == null) {
            return null;
        }

        // Keys are pixel columns. Each column holds the depth ranges of all bands that landed on
        // it.
        Map<Integer, RangeSet<Float>> other = new HashMap<>();
        Map<Integer, RangeSet<Float>> selected = new HashMap<>();
        List<Point2D.Float> selectedPoints = new ArrayList<>();
        for (School s : samples.getSchools()) {
            Set<SonarFile> selectedPings = samples.getSelection().getSelectedPings(s);
            s.getAspects().getPerPingAspects().forEach((SonarFile p, PerPingAspects aspects) -> {
                // A ping goes into the selected map only if it is among that school's selected
                // pings.
                collectPing(selectedPings.contains(p) ? selected : other, p, aspects, selectedPingId, selectedPoints);
            });
        }

        // Nothing is drawn when every ping was skipped in collectPing.
        if (selected.isEmpty() && other.isEmpty()) {
            return null;
        }

        Path2D.Float otherPath = toPath(other);
        Path2D.Float selectedPath = toPath(selected);
        Path2D.Float markerPath = toMarkers(selectedPoints);
        return new PathsDisplayData(this, otherPath, selectedPath, markerPath);
    }

    /**
     * Skips pings that have no ping index, that cannot be projected, or whose column falls outside
     * the overlay.
     */
    private void collectPing(Map<Integer, RangeSet<Float>> bandsMap, SonarFile p, PerPingAspects aspects, SonarFile selectedPingId, List<Point2D.Float> selectedPoints) {
        PingIndex pingIndex = dataSource.findPingIndex(p);
        if (pingIndex == null) {
            return;
        }
        // The index is first converted to an LSSS ping index. It is then moved to where the school
        // centre's geographic position projects onto the data file set.
        pingIndex = dataSource.getPingIndexConverter().otherToClosestLsss(pingIndex);
        CenterOutput out = aspects.getAspectOfType(CenterOutput.class);
        pingIndex = DataUtils.geoPosToProjectedPingIndex(out.getPosition(), pingIndex, getInterpretationSettings().getDataFileSet());
        if (pingIndex == null) {
            return;
        }
        int x = getPingSettings().pingIndexToXIndex(pingIndex);
        // A column equal to the width is still kept.
        if (x < 0 || x > getWidth()) {
            return;
        }
        float y = getZSettings().depthToY(out.getDepth(), pingIndex);
        addBand(bandsMap, x, y);
        // Only the currently selected ping gets a marker.
        if (p.equals(selectedPingId)) {
            selectedPoints.add(new Point2D.Float(x, y));
        }
    }

    /**
     * Public because PingPointOverlay builds its map bands in map pixels with the same helper.
     */
    public static void addBand(Map<Integer, RangeSet<Float>> bandsMap, int x, float y) {
        bandsMap.computeIfAbsent(x, i -> new ArrayRangeSet<>()).add(y - BAND_HALF_WIDTH, y + BAND_HALF_WIDTH);
    }

    /**
     * Each range becomes its own vertical segment, so the iteration order of the map does not
     * change the result.
     */
    public static Path2D.Float toPath(Map<Integer, RangeSet<Float>> bandsMap) {
        Path2D.Float path = new Path2D.Float();
        bandsMap.forEach((x, y) -> {
            y.forEachBeginEnd((begin, end) -> {
                path.moveTo(x, begin);
                path.lineTo(x, end);
            });
        });
        return path;
    }

    /**
     * Draws 8-pixel circles centred on each point. A point at (50, 20) gets the ellipse box (46,
     * 16, 8, 8).
     */
    public static Path2D.Float toMarkers(Collection<Point2D.Float> points) {
        Path2D.Float path = new Path2D.Float();
        final float width = 8f;
        final float offset = width / 2;
        Ellipse2D.Float ellipse = new Ellipse2D.Float(0, 0, width, width);
        points.forEach(point -> {
            ellipse.x = point.x - offset;
            ellipse.y = point.y - offset;
            // Path2D.append reads the ellipse's segments immediately, so reusing one ellipse for
            // every point is sound. Passing false keeps the circles unconnected.
            path.append(ellipse, false);
        });
        return path;
    }
}
