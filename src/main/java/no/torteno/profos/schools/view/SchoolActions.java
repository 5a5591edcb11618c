/*
 * Static helpers shared by the school views. They cover hit-testing a pixel against schools and
 * waypoints, opening the preprocessing config editor, merging or trimming the selection under
 * undo, rectangle queries, waiting on both background updaters, and formatting or sorting schools.
 */
package no.torteno.profos.schools.view;

import java.awt.Component;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.swing.SwingUtilities;

import no.torteno.profos.data.Waypoint;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.profos.data.Ping;
import no.torteno.overlay.AbstractView2D;
import no.torteno.profos2.ProfosModule;
import no.torteno.profos.schools.model.School;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.school.bounding.BoxOutput;
import no.torteno.school.id.MatchingIdNode;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.survey.preprocessing.PreprocessingConf;
import no.torteno.tools.swing.ProgressView;
import no.torteno.tools.swing.WorkerDialog;

import org.jspecify.annotations.Nullable;

/**
 * Common actions for PROFOS schools.
 */
public final class SchoolActions {
    private SchoolActions() {
    }

    /**
     * Returns null when the view has no coordinator, no cell lies under the pixel or no ping is
     * current. Otherwise the manager looks up the school by the current ping's id and the cell.
     */
    public static @Nullable School findSchool(Point2D pixel, AbstractView2D view, SchoolManager schoolModel) {
        if (view.getCoordinator() == null) {
            return null;
        }
        Cell grid = view.getEntryAt(pixel);
        if (grid == null) {
            return null;
        }
        Ping currentFrame = view.getCurrentFrame();
        if (currentFrame == null) {
            return null;
        }
        return schoolModel.findSchoolAt(currentFrame.getId(), grid);
    }

    public static @Nullable Waypoint findNearestVertex(Point2D pixel, AbstractView2D view) {
        if (view.getCoordinator() == null) {
            return null;
        }
        Point2D modelPoint = view.pixelToWorld(pixel);
        // Only waypoints whose squared distance is below the squared radius count, and the closest
        // one wins. With a scale of 2 the radius is 10, so squared distances are compared against
        // 100. If no waypoint is in range, null is returned.
        float radius = 5.0f * view.getWorldPerPixelScale();
        double minDisSq = radius * radius;
        Waypoint nearestPosition = null;
        for (Waypoint p : view.getViewSettings().getLocations().values()) {
            Point2D q = view.positionToPixel(p);
            double distSq = modelPoint.distanceSq(q);
            if (distSq < minDisSq) {
                minDisSq = distSq;
                nearestPosition = p;
            }
        }
        return nearestPosition;
    }

    public static void editConfigFile(ProfosModule module) {
        PreprocessingConf preprocessingConf = module.getPreprocessing();
        LSSS lsss = module.getLsss();
        // The editor runs on a later event-dispatch turn, after showInConfigurationDialog below
        // has been called. Settings are reloaded once the edit call returns, and a missing config
        // file only shows an error.
        SwingUtilities.invokeLater(() -> {
            if (preprocessingConf.getMainSetup().cfsFile.exists()) {
                preprocessingConf.getMainSetup().cfsFile.getEditor().edit(lsss.getReferenceComponent(), true);
                module.loadSettings();
            } else {
                lsss.showError("No config file settings.");
            }
        });
        preprocessingConf.showInConfigurationDialog();
    }

    public static void applySelection(SchoolManager schoolModel) {
        Set<School> schools = schoolModel.getSelection().getSelectedSchools();
        // An empty selection merges nothing and commits no undo step.
        if (schools.isEmpty()) {
            return;
        }
        schoolModel.mergeSchools(schools);
        schoolModel.getUndoHistory().commit();
    }

    public static void removeMaskedItems(SchoolManager schoolModel) {
        schoolModel.getSelection().getSelectedPings().forEach((school, maskedItems) -> {
            // Each school's state is recorded before its masked pings are removed, so the single
            // commit at the end undoes every school together.
            schoolModel.getUndoHistory().recordBefore(school);
            school.getMask().getMasks().keySet().removeAll(maskedItems);
            schoolModel.handleChange(school);
        });
        schoolModel.getUndoHistory().commit();
    }

    public static List<School> itemsIntersecting(SchoolManager schoolModel, Rectangle2D modelRect) {
        // Looks up BoxOutput through the ping aspects, as getAspect does, and returns an
        // unmodifiable list.
        return schoolModel.getSchools().stream()
                .filter(school -> school.getAspects().getPingAspects().getAspectOfType(BoxOutput.class).getBox().intersects(modelRect))
                .toList();
    }

    public static boolean waitForComputations(@Nullable Component parent, ProfosModule module) {
        // Counts the schools still queued on both the omni and the vertical updater.
        int all = module.getOmniProcessor().getPersistence().getActiveCount()
                + module.getVerticalProcessor().getPersistence().getActiveCount();
        // a school being computed has already left the active count
        if (all == 0 && module.getOmniProcessor().getPersistence().getHandle().isFinished()
                && module.getVerticalProcessor().getPersistence().getHandle().isFinished()) {
            return true;
        }
        // The progress total stays at the initial count. Example: all=10 with 4 still pending
        // shows progress 6.
        ProgressView progressView = new ProgressView("Waiting for school parameter computations", all).mainProgressAsPercentage();
        return new WorkerDialog(parent, progressView.getComponent()).start(handle -> {
            // Polls every 10 ms until both handles report finished or the dialog is cancelled. The
            // method returns the dialog's success result.
            while (!handle.isCancelled()
                    && (!module.getOmniProcessor().getPersistence().getHandle().isFinished()
                    || !module.getVerticalProcessor().getPersistence().getHandle().isFinished())) {
                handle.sleep(10);
                int pending = module.getOmniProcessor().getPersistence().getActiveCount()
                        + module.getVerticalProcessor().getPersistence().getActiveCount();
                progressView.setMainProgress(all - pending, "");
            }
        }).success();
    }

    public static String formatSchoolIndex(School school) {
        int index = school.getAspect(MatchingIdNode.class).getMatchingId();
        // A matching id of -1 means unmatched and is shown as an empty string.
        return index == -1 ? "" : Integer.toString(index);
    }

    public static List<School> sortedByIndex(Collection<School> schools) {
        List<School> items = new ArrayList<>(schools);
        // Sorts a new list by school number, so the caller's collection keeps its order.
        items.sort(Comparator.comparingInt(School::getNumber));
        return items;
    }

}
