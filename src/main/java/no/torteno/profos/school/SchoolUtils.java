/*
 * Static helpers for the school editor: finding the school or sample ping under a map point,
 * opening the configuration editor, merging, pruning and sorting schools, and waiting for pending
 * school computations behind a progress dialog. The map helpers turn a view point into a grid cell
 * or model point through MapView, and return null when there is no grid map, cell or transect. The
 * editing helpers change a SchoolCollection and then commit its history once, so a whole batch
 * lands as one history entry.
 */
package no.torteno.profos.school;

import java.awt.Component;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import no.torteno.lsss.LSSS;
import no.torteno.profos.data.transect.GridCell;
import no.torteno.profos.data.transect.SamplePoint;
import no.torteno.profos.data.transect.Transect;
import no.torteno.profos.gui.core.Context;
import no.torteno.profos.schools.School;
import no.torteno.profos.schools.SchoolCollection;
import no.torteno.profos.schools.attributes.number.SchoolNumberAttribute;
import no.torteno.profos.schools.attributes.shape.ShapeAttribute;
import no.torteno.profos.view.map.MapView;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.swing.ProgressView;
import no.torteno.tools.swing.WorkerDialog;

import org.jspecify.annotations.Nullable;

/** Tools for {@link School} module. */
public final class SchoolUtils {
    private SchoolUtils() {
        // Private class constructor
    }

    /** Return school at given point, or {@code null} if there is none. */
    public static @Nullable School findSchoolAt(Point2D point, MapView mapView, SchoolCollection schools) {
        // Without a grid map the point cannot be converted, so no lookup is tried.
        if (mapView.getGridMap() == null) {
            return null;
        }

        GridCell cell = mapView.toGridCell(point);

        if (cell == null) {
            return null;
        }

        Transect transect = mapView.getTransect();

        if (transect == null) {
            return null;
        }

        // The lookup uses transect id plus cell, so the same cell on another transect does not
        // match.
        return schools.findSchool(transect.getId(), cell);
    }

    /** Return nearest sample ping to given point, or {@code null} if mouse is far away. */
    public static @Nullable SamplePoint findNearestSample(Point2D point, MapView mapView) {
        if (mapView.getGridMap() == null) {
            return null;
        }

        Point2D geom = mapView.toModelPoint(point);
        // The radius is five times the view scale, and squaring it lets the loop compare squared
        // distances. For scale 2 the range is 10 and min starts at 100, so a sample at distance 9
        // (81) qualifies, while one at exactly 10 does not.
        float sampleRange = mapView.getScale() * 5f;
        double min = sampleRange * sampleRange;
        SamplePoint result = null;

        for (SamplePoint sample : mapView.getSampleLayer().getPoints().values()) {
            double diff = geom.distanceSq(mapView.getPosition(sample));

            // Strict comparison keeps the first of equally near samples. Min shrinks on each hit,
            // so the final result is the nearest sample within range.
            if (diff < min) {
                min = diff;
                result = sample;
            }
        }
        return result;
    }

    /** Open config editor dialog asynchronously. */
    public static void openConfig(Context context) {
        var conf = context.getPreprocessingConf();
        LSSS lsss = context.getLsss();

        // The editor call is queued on the event thread, so showDialog below is reached first.
        // reloadConfig runs only after the editor returns, and only when the cfs file exists.
        SwingUtilities.invokeLater(() -> {
            if (conf.getMainSetup().cfsFile.exists()) {
                conf.getMainSetup().cfsFile.getEditor().edit(lsss.getReferenceComponent(), true);
                context.reloadConfig();
            } else {
                lsss.showError("No config file settings.");
            }
        });
        lsss.getConfigurationManager().showDialog(conf);
    }

    /** Merge selected schools. */
    public static void deselectAll(SchoolCollection schools) {
        Set<School> allSelected = schools.getSelection().getSelectedSchools();

        // An empty selection leaves the collection and its history untouched.
        if (!allSelected.isEmpty()) {
            schools.merge(allSelected);
            schools.getHistory().commit();
        }
    }

    /** Remove selected centers from their schools. */
    public static void pruneSchools(SchoolCollection schools) {
        schools.getSelection().getSelectedCenters().forEach((school, center) -> {
            // Each school is recorded before its pings are removed, so history captures its
            // earlier state.
            schools.getHistory().record(school);
            // Removing from the key set view deletes the selected center pings from the school's
            // current state.
            school.getCurrentState().getPings().keySet().removeAll(center);
            schools.update(school);
        });
        schools.getHistory().commit();
    }

    /** Return schools intersecting the given rectangle. */
    public static List<School> schoolsIntersecting(SchoolCollection schools, Rectangle2D rect) {
        // Tests the outline from each school's computed state, not its current state. The returned
        // list is unmodifiable.
        return schools.getAll().stream()
                .filter(school -> school.getComputedState().getAttributes().get(ShapeAttribute.class).getShape()
                        .intersects(rect))
                .toList();
    }

    /** Modally wait for school computations with progress. Return {@code true} iff computations are finished */
    public static boolean waitForComputations(@Nullable Component component, Context context) {
        int sum = context.getSchools().getComputations().getPendingCount()
                + context.getSecondarySchools().getComputations().getPendingCount();

        // When nothing is pending, no dialog is shown and the wait counts as finished.
        if (sum == 0) {
            return true;
        }

        ProgressView view = new ProgressView("Waiting for school parameter computations", sum).mainProgressAsPercentage();

        return new WorkerDialog(component, view.getComponent()).start(given -> {
            AsyncHandle handle = (AsyncHandle) given;

            // Polls every 10 ms until the user cancels or both collections report their current
            // task finished. Progress is the total minus what is still pending: with sum 8 and 3
            // pending it shows 5.
            while (!handle.isCancelled()
                    && !(context.getSchools().getComputations().getCurrentTask().isFinished()
                            && context.getSecondarySchools().getComputations().getCurrentTask().isFinished())) {
                handle.sleep(10L);
                view.setMainProgress(sum - (context.getSchools().getComputations().getPendingCount()
                        + context.getSecondarySchools().getComputations().getPendingCount()), "");
            }
        }).success();
    }

    /** School label. */
    public static String schoolLabel(School school) {
        int number = school.getAttribute(SchoolNumberAttribute.class).getNumber();

        // A number of -1 gives an empty label.
        return number == -1 ? "" : Integer.toString(number);
    }

    /** Return schools sorted by ID. */
    public static List<School> sortedById(Collection<School> schools) {
        // Sorting a copy leaves the caller's collection unchanged; the order is ascending by id.
        List<School> result = new ArrayList<>(schools);

        result.sort(Comparator.comparingInt(School::getId));
        return result;
    }
}
