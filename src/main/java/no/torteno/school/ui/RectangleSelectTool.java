package no.torteno.school.ui;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.profos.data.Waypoint;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.profos.schools.model.School;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.profos.schools.model.SchoolSelection;
import no.torteno.mask.filter.SchoolGrower;
import no.torteno.mask.filter.SchoolMaskFilter;
import no.torteno.app.view.BeamGeometry;
import no.torteno.app.view.MapViewModel;
import no.torteno.overlay.AbstractView2D;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.jogl.node.JoglDisplayNode;

import org.jspecify.annotations.Nullable;

/**
 * Drag-rectangle selection tool. Shows a dashed box via
 * {@link SelectionBoxNode} while dragging and, on mouse release, passes the
 * rectangle to the subclass to interpret.
 */
public abstract class RectangleSelectTool extends AbstractEditTool {

    private final SelectionBoxNode box;
    private @Nullable Point2D startPoint;
    private @Nullable Point2D endPoint;

    protected RectangleSelectTool(EditContext context) {
        super(context);
        box = new SelectionBoxNode(context.getMapView());
    }

    /**
     * The node that draws the drag rectangle.
     */
    public JoglDisplayNode getNode() {
        return box;
    }

    @Override
    public void setActive(boolean active) {
        box.setVisible(active);
        if (active) {
            applyCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        }
    }

    @Override
    public void mousePressed(MouseEvent event) {
        startPoint = event.getPoint();
        // A click without a drag yields a zero-size rectangle at the press point.
        endPoint = startPoint;
        updateBox();
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        // startPoint is null after Escape, so a release following a cancelled drag selects
        // nothing.
        if (startPoint != null) {
            // Holding Ctrl toggles the selection instead of replacing it.
            commitSelection((event.getModifiersEx() & InputEvent.CTRL_DOWN_MASK) != 0);
        }
        startPoint = null;
        endPoint = null;
        updateBox();
    }

    /**
     * Apply a rectangular selection in view coordinates exactly as if
     * the user had dragged it over the view.
     *
     * @param area   the rectangle in view coordinates
     * @param toggle whether to toggle rather than replace the selection
     */
    public void selectArea(Rectangle2D area, boolean toggle) {
        startPoint = new Point2D.Double(area.getMinX(), area.getMinY());
        endPoint = new Point2D.Double(area.getMaxX(), area.getMaxY());
        commitSelection(toggle);
    }

    private void commitSelection(boolean toggle) {
        Ping ping = getMapView().getCurrentFrame();
        // With no ping or no rectangle, the selection is cleared rather than left unchanged.
        if (ping == null || startPoint == null || endPoint == null) {
            getModel().getSelection().setSchools(List.of());
            return;
        }
        Rectangle2D rect = new Rectangle2D.Double();
        // Normalises the corners, so dragging in any direction gives a non-negative width and
        // height.
        rect.setFrameFromDiagonal(startPoint, endPoint);
        selectInside(getModel(), getMapView(), ping, rect, toggle);
    }

    /**
     * Subclass hook: interpret the selection rectangle.
     */
    protected abstract void selectInside(SchoolManager model, AbstractView2D view, Ping ping, Rectangle2D rect, boolean toggle);

    /**
     * Apply an interpreted selection to the model, toggling it if
     * {@code toggle} is true and replacing it otherwise.
     */
    protected void applySelection(Collection<School> schools, Collection<Waypoint> versions,
                                  Map<School, Set<SonarFile>> segments, boolean toggle) {
        SchoolSelection sel = getModel().getSelection();
        if (toggle) {
            sel.toggleSchools(schools);
            sel.toggleVersions(versions);
            // In toggle mode, segments are removed rather than toggled.
            sel.removeSegments(segments);
        } else {
            sel.setSchools(schools);
            sel.setVersions(versions);
            sel.setSegments(segments);
        }
    }

    /**
     * Rasterize the edges of a view-coordinate rectangle to a
     * {@link BeamMaskSet} on {@code ping}, and merge in what a
     * {@link SchoolGrower} seeded at the rectangle's centre grows.
     */
    protected static BeamMaskSet buildRegion(AbstractView2D view, Ping ping, Rectangle2D rect) {
        BeamMaskSet mask = new BeamMaskSet(ping);
        double minX = rect.getMinX();
        double minY = rect.getMinY();
        double maxX = rect.getMaxX();
        double maxY = rect.getMaxY();
        Point2D.Double c0 = new Point2D.Double(minX, minY);
        Point2D.Double c1 = new Point2D.Double(maxX, minY);
        Point2D.Double c2 = new Point2D.Double(maxX, maxY);
        Point2D.Double c3 = new Point2D.Double(minX, maxY);
        // The four edges, each one unit wide, form a closed outline of the rectangle on the ping.
        BeamGeometry.fillAlongLine(view, mask, c0, c1, 1);
        BeamGeometry.fillAlongLine(view, mask, c1, c2, 1);
        BeamGeometry.fillAlongLine(view, mask, c2, c3, 1);
        BeamGeometry.fillAlongLine(view, mask, c3, c0, 1);

        // Grow from the rectangle's centre and merge the result into the mask.
        SchoolMaskFilter filter = new SchoolMaskFilter(ping.getId(), mask, false);
        Point2D.Double mid = new Point2D.Double((minX + maxX) / 2, (minY + maxY) / 2);
        // When the centre hits no cell, only the outline is returned.
        Cell gridPosition = view.getEntryAt(mid);
        if (gridPosition != null) {
            MapViewModel engine = view.getEngine();
            SchoolGrower grower = new SchoolGrower(0, filter, engine.getModel(), engine.getCache());
            grower.addSeed(ping.getId(), gridPosition);
            // Runs synchronously on the calling thread with a fresh handle, which no other code
            // holds and so no caller can cancel.
            grower.grow(new AsyncHandle());
            BeamMaskSet beams = grower.getResult().getMask(ping.getId());
            if (beams != null) {
                mask.merge(beams);
            }
        }
        return mask;
    }

    @Override
    public void mouseDragged(MouseEvent event) {
        endPoint = event.getPoint();
        updateBox();
    }

    private void updateBox() {
        Rectangle2D rect;
        if (startPoint == null || endPoint == null) {
            rect = null;
        } else {
            rect = new Rectangle2D.Double();
            rect.setFrameFromDiagonal(startPoint, endPoint);
        }
        // The context region follows the box; null clears both.
        box.setRect(rect);
        getContext().setRegion(rect);
    }

    @Override
    public void keyTyped(KeyEvent event) {
        switch (event.getKeyChar()) {
            // Compares the typed character against the Escape code. It clears the drag so the box
            // disappears and a later release is ignored.
            case KeyEvent.VK_ESCAPE -> {
                startPoint = null;
                endPoint = null;
                updateBox();
            }
            default -> {
            }
        }
    }
}
