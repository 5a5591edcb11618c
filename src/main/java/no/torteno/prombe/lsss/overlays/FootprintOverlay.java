/*
 * Builds a map overlay that outlines the ground footprint of each school. The listeners registered
 * in onEnable trigger recomputeDisplayData. It turns the four geographic corners of each school
 * into pixels and drops footprints whose bounding box lies wholly outside the view. It sorts the
 * rest into selected and unselected lists and hands both to FootprintDisplayData for drawing.
 * Returning null means there is nothing to draw.
 */
package no.torteno.prombe.lsss.overlays;

import static java.lang.Math.max;
import static java.lang.Math.min;

import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.output.SchoolHelper;
import no.torteno.prombe.lsss.engine.output.SchoolManager;
import no.torteno.prombe.lsss.engine.output.SchoolSelection;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

/**
 * This renders the footprint.
 */
public final class FootprintOverlay extends BaseMapOverlay {
    /**
     * Supplies the school list. It also supplies the two change managers that signal changes to
     * the schools or to their arguments.
     */
    private final SchoolManager footprintSource;
    private final SchoolSelection selection;

    public FootprintOverlay(ModuleInfo<PrombePlugin> moduleInfo, MapModule mapModule) {
        super(moduleInfo, mapModule);

        PrombeEngine module = moduleInfo.plugin().getEngine();
        footprintSource = module.getTransducerRegistry();
        selection = module.getSelectionHandler();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        // A change from any of the four managers triggers a recompute. The map-area manager is
        // needed because pixel positions depend on the current view.
        registry.add(createRecomputeListener(), List.of(footprintSource.getChangeManager(), footprintSource.getArgChangeManager(), selection.getChangeManager(), getMapModule().getGeographicalAreaChangeManager()));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        var schools = footprintSource.getSchools();
        if (schools.isEmpty()) {
            return null;
        }
        var selected = selection.getSelected();
        // The capacities are only sizing hints. Math.max keeps the capacity from going negative
        // when more schools are selected than exist, because a negative capacity would make
        // ArrayList throw IllegalArgumentException.
        var unselectedShapes = new ArrayList<FootprintShape>(Math.max(0, schools.size() - selected.size()));
        var selectedShapes = new ArrayList<FootprintShape>(selected.size());
        schools.forEach((School school) -> {
            Shape shape = footprintShape(school);
            if (shape != null) {
                var item = new FootprintShape(school, shape);
                // A school counts as selected only if the selection collection contains it.
                // Everything else goes to the unselected list.
                if (selected.contains(school)) {
                    selectedShapes.add(item);
                } else {
                    unselectedShapes.add(item);
                }
            }
        });
        // Every school may lie off screen. Returning null then avoids creating display data with
        // nothing in it.
        if (unselectedShapes.isEmpty() && selectedShapes.isEmpty()) {
            return null;
        }
        return new FootprintDisplayData(this, unselectedShapes, selectedShapes);
    }

    /**
     * Reads the first four entries of footprintCorners, so that list must hold at least four
     * points. Returns null when the pixel bounding box is entirely left of, right of, above or
     * below the 0..width by 0..height view. Each bound is tested as soon as it is computed, so the
     * method can exit early.
     */
    private @Nullable Shape footprintShape(School school) {
        var footprintCorners = SchoolHelper.footprintCorners(school);
        var geoTransform = getMapModule().getGeoTransform();
        Point2D c1 = geoTransform.geoToPix(footprintCorners.get(0));
        Point2D c2 = geoTransform.geoToPix(footprintCorners.get(1));
        Point2D c3 = geoTransform.geoToPix(footprintCorners.get(2));
        Point2D c4 = geoTransform.geoToPix(footprintCorners.get(3));

        float left = (float) min(min(c1.getX(), c2.getX()), min(c3.getX(), c4.getX()));
        if (left > getWidth()) {
            return null;
        }
        float right = (float) max(max(c1.getX(), c2.getX()), max(c3.getX(), c4.getX()));
        if (right < 0f) {
            return null;
        }
        float top = (float) min(min(c1.getY(), c2.getY()), min(c3.getY(), c4.getY()));
        if (top > getHeight()) {
            return null;
        }
        float bottom = (float) max(max(c1.getY(), c2.getY()), max(c3.getY(), c4.getY()));
        if (bottom < 0f) {
            return null;
        }

        // A footprint 2 pixels wide or less collapses to a vertical line through its middle. For
        // example, x values from 100.0 to 101.5 give a line at x = 100.75 running from top to
        // bottom.
        if (right - left <= 2f) {
            // too narrow
            float x = (left + right) / 2f;
            return new Line2D.Float(x, top, x, bottom);
        }
        // The same rule applies to height: 2 pixels or less gives a horizontal line at the mid y
        // value.
        if (bottom - top <= 2f) {
            // too low
            float y = (top + bottom) / 2f;
            return new Line2D.Float(left, y, right, y);
        }
        // A capacity of 5 covers the moveTo, the three lineTo calls and the closePath. The corners
        // are joined in list order, so the outline is a simple quadrilateral only if that order
        // traces the edge.
        Path2D.Float path2D = new Path2D.Float(Path2D.WIND_NON_ZERO, 5);
        path2D.moveTo(c1.getX(), c1.getY());
        path2D.lineTo(c2.getX(), c2.getY());
        path2D.lineTo(c3.getX(), c3.getY());
        path2D.lineTo(c4.getX(), c4.getY());
        path2D.closePath();
        return path2D;
    }
}
