/*
 * Holds the detection parameters, grid model, view projection and school manager that school
 * growing needs, and starts growth in several ways. growFrom, growWithFilter, growFromItem and
 * growFromItems each build a SchoolFilter and pass it, with this tool, to
 * SchoolGrower.growSchools. growRegion instead creates a school directly from the cells near a
 * point on one ping, skips cells that existing schools already cover, and commits the change to
 * the undo history. collectMatching turns waypoints into a registry with one cell per waypoint,
 * wrapped in a presence filter.
 */
package no.torteno.viewer.selection.grow;

import java.awt.Component;
import java.awt.geom.Point2D;
import java.util.Set;

import no.torteno.profos.data.Waypoint;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.beam.transform.PolarGrid;
import no.torteno.beam.transform.LocalGeoFrame;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.sonar.data.mask.MaskBuilder;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.mask.filter.MaskPresenceFilter;
import no.torteno.mask.filter.MaskRegistry;
import no.torteno.mask.filter.SchoolDetectionConfig;
import no.torteno.mask.filter.SchoolFilter;
import no.torteno.mask.filter.SchoolMaskFilter;
import no.torteno.schoolgrowth.SchoolGrower;
import no.torteno.app.view.MapViewModel;
import no.torteno.overlay.AbstractView2D;
import no.torteno.tools.Utils;
import no.torteno.tools.parameter.gui.ConfigurableGUI;
import no.torteno.tools.parameter.gui.ConfigurableGUIDialog;

import org.jspecify.annotations.Nullable;

public final class GrowTool {
    private final SchoolDetectionConfig parameters;
    private final MapViewModel grid;
    private final AbstractView2D projection;
    private final SchoolManager model;

    public GrowTool(
        SchoolDetectionConfig parameters,
        MapViewModel grid,
        AbstractView2D projection,
        SchoolManager model
    ) {
        this.parameters = parameters;
        this.grid = grid;
        this.projection = projection;
        this.model = model;
    }

    public SchoolDetectionConfig getParameters() {
        return parameters;
    }

    public MapViewModel getGrid() {
        return grid;
    }

    public AbstractView2D getProjection() {
        return projection;
    }

    public SchoolManager getModel() {
        return model;
    }

    /**
     * The dialog is given the same parameters object from which growRegion reads its disk radius.
     */
    public void showParameterDialog(Component owner) {
        new ConfigurableGUIDialog(owner, "Grow parameters", parameters)
            .setGUI(new ConfigurableGUI().createComponent(parameters))
            .show();
    }

    public void growFrom(SonarFile seed) {
        SchoolGrower.growSchools(this, new GrowFilter(this, seed));
    }

    /**
     * Creates a school from the cells within the configured radius of
     * {@code center} that the colormap source accepts and that no existing
     * school covers on this ping.
     */
    public void growRegion(Ping ping, Point2D center) {
        // Union of every existing school's mask on this ping, so the loop below can skip cells
        // that already belong to a school.
        BeamMaskSet masked = new BeamMaskSet(ping);
        model.findSchoolsWith(ping.getId()).forEach(school -> {
            BeamMaskSet myMask = school.getMask().getMask(ping.getId());
            if (myMask != null) {
                masked.merge(myMask);
            }
        });
        // Squared once so each cell compares squared distances without a square root; for example,
        // a radius of 3 gives 9, and a cell centre 2.5 away (6.25) is kept.
        double sq = Utils.sq(parameters.diskRadius.getFloatValue());
        MaskBuilder source = new MaskBuilder(ping, grid.getCache());
        PolarGrid converter = new PolarGrid(ping);
        BeamMaskSet seedMask = new BeamMaskSet(ping);
        // The row loop runs over beams and the col loop over samples. A cell joins the seed only
        // if no school covers it, the MaskBuilder source contains it, and its centre lies within
        // the radius.
        for (int row = 0; row < seedMask.getBeamCount(); row++) {
            for (int col = 0; col < seedMask.getSampleCount(); col++) {
                if (masked.contains(row, col)) {
                    continue;
                }
                if (!source.contains(row, col)) {
                    continue;
                }
                Cell position = new Cell(row, col);
                if (center.distanceSq(converter.cellCenter(position)) > sq) {
                    continue;
                }
                seedMask.maskAt(row).add(col);
            }
        }
        // When no cell qualifies, no school is created and nothing is committed.
        if (seedMask.isEmpty()) {
            return;
        }
        // The new school's registry holds only this ping's mask; commit runs after createSchool so
        // the undo history includes the creation.
        MaskRegistry registry = new MaskRegistry();
        registry.mergeMask(ping.getId(), seedMask);
        model.createSchool(registry);
        model.getUndoHistory().commit();
    }

    public void growWithFilter(SonarFile seed, BeamMaskSet maskSet) {
        SchoolGrower.growSchools(this, new SchoolMaskFilter(seed, maskSet, true));
    }

    public void growFromItem(Waypoint item) {
        // Matches by index only; the empty set adds no waypoints by membership.
        SchoolGrower.growSchools(this, collectMatching(item.getIndex(), Set.of()));
    }

    public void growFromItems(Set<Waypoint> items) {
        // A null school number turns off index matching, so only the waypoints in items are used.
        SchoolGrower.growSchools(this, collectMatching(null, items));
    }

    private SchoolFilter collectMatching(@Nullable Integer schoolNumber, Set<Waypoint> items) {
        MaskRegistry registry = new MaskRegistry();
        projection.getViewSettings().getLocations().forEach((key, item) -> {
            // A location matches if it is in items or, when schoolNumber is non-null, its index
            // equals that number. Because && binds tighter than ||, the null check guards only the
            // index comparison.
            if (items.contains(item) || schoolNumber != null && item.getIndex() == schoolNumber) {
                Ping ping = grid.getModel().getPing(key);

                LocalGeoFrame viewBinding = new LocalGeoFrame(grid.getCache(), ping);
                Cell entry = viewBinding.cellOf(item.getPosition());
                // Returning from the lambda skips only this location. Positions that map to no
                // cell are dropped, as are ranges at or past the row count: with 200 rows, range
                // 200 is dropped and 199 kept.
                if (entry == null) {
                    return;
                }
                if (entry.range() >= ping.getGrid().getRowCount()) {
                    return;
                }
                // Masks are created lazily per file key, so waypoints on the same ping share one
                // mask, and each adds one cell at its sector and range.
                BeamMaskSet mask = registry.getMask(key);
                if (mask == null) {
                    mask = new BeamMaskSet(ping);
                    registry.putMask(key, mask);
                }
                mask.maskAt(entry.sector()).add(entry.range());
            }
        });
        return new MaskPresenceFilter(registry, true);
    }
}
