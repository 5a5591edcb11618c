/*
 * Paints or erases a school's beam mask at the displayed ping with a circular brush. Mouse moves
 * pick the target school under the cursor and rebuild a preview mask. Pressing and dragging stamps
 * the brush along each drag segment and commits it into the model with undo records, and release
 * commits the undo history. Over a school the brush adds to that school's mask; elsewhere it
 * erases from every school masked at the ping. Plus and minus resize the brush.
 */
package no.torteno.school.ui;

import java.awt.Point;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;

import no.torteno.lsss.resources.LsssCursors;
import no.torteno.profos.schools.view.SchoolActions;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.profos.schools.model.School;
import no.torteno.app.view.BeamGeometry;
import no.torteno.overlay.AbstractView2D;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.listening.Listener;

import org.jspecify.annotations.Nullable;

public final class BrushMaskTool extends AbstractEditTool {

    private final AbstractView2D projection;
    private int radius = 10;
    private final BrushCircleNode preview = new BrushCircleNode(this);
    private @Nullable Point cursorPoint;
    private boolean dragging;
    private @Nullable School targetSchool;
    /**
     * Masks left out of the brush when painting the target school. Null when there is no target school.
     */
    private @Nullable BeamMaskSet stroke;

    public BrushMaskTool(EditContext context) {
        super(context);

        projection = getMapView();
        // On view or map changes the preview is rebuilt, and during a drag the brush is stamped
        // again at the unchanged cursor point, since that screen pixel may now cover other beams.
        Listener forwarder = () -> {
            if (isPreviewVisible()) {
                refresh();
                if (dragging) {
                    paintStroke(cursorPoint, cursorPoint);
                }
            }
        };
        forwarder.addTo(projection.getViewChanges(), getData().getMapChanges());
    }

    public JoglDisplayNode getDisplayNode() {
        return preview;
    }

    @Nullable Point getCursorPoint() {
        return cursorPoint;
    }

    /**
     * The target school is frozen while dragging, so a stroke that starts on a school keeps
     * painting that school even after the cursor leaves it.
     */
    private void setCursorPoint(@Nullable Point point) {
        this.cursorPoint = point;
        if (!dragging) {
            updateTarget();
        }
    }

    private void updateTarget() {
        targetSchool = cursorPoint != null ? SchoolActions.findSchool(cursorPoint, getMapView(), getModel()) : null;
        if (targetSchool != null) {
            applyCursor(LsssCursors.EDIT);
            Ping ping = getMapView().getCurrentFrame();
            if (ping == null) {
                return;
            }
            // The stroke starts as the union of all segment masks at this ping minus the target's
            // own mask, so the brush later skips samples held by other masks but can still repaint
            // the target's own.
            stroke = new BeamMaskSet(ping);
            // Add the masks at this ping to the stroke
            getModel().streamSegmentData(ping.getId()).forEach(stroke::merge);
            // Remove the existing mask (if any) from the stroke
            @Nullable BeamMaskSet existing = targetSchool.getMask().getMask(ping.getId());
            if (existing != null) {
                stroke.remove(existing);
            }
        } else {
            // With no school under the cursor the tool erases, and a null stroke means the brush
            // mask is not trimmed at all.
            applyCursor(LsssCursors.ERASE);
            stroke = null;
        }
    }

    int getRadius() {
        return radius;
    }

    private boolean isPreviewVisible() {
        return preview.isVisible();
    }

    @Override
    public void setActive(boolean active) {
        preview.setVisible(active);
        if (active) {
            setCursorPoint(getMapView().getCursorPosition().getValue().orElse(null));
            refresh();
        }
    }

    @Override
    public void mousePressed(MouseEvent e) {
        if (!SwingUtilities.isLeftMouseButton(e)) {
            return;
        }
        dragging = true;

        // Paint initial stamp
        paintStroke(cursorPoint, cursorPoint);
    }

    /**
     * Shows and commits the brush mask along the segment from start to end; a missing ping or
     * point clears the preview and commits nothing, and a null mask is previewed as nothing and
     * not committed.
     */
    private void paintStroke(@Nullable Point start, @Nullable Point end) {
        assert dragging;
        Ping ping = projection.getCurrentFrame();
        if (ping == null || start == null || end == null) {
            preview.setTarget(null, null);
            return;
        }

        BeamMaskSet mask = buildMask(start, end);
        preview.setTarget(ping, mask);

        if (mask != null) {
            commitStroke(mask);
        }
    }

    private @Nullable BeamMaskSet buildMask(Point start, Point end) {
        // refresh and mousePressed pass one point as both ends to get a single brush position;
        // stroke samples are then cut out so the brush leaves them untouched.
        BeamMaskSet mask = BeamGeometry.maskAlongLine(projection, start, end, radius);

        // Remove stroke if it exists
        if (mask != null && stroke != null) {
            mask.remove(stroke);
        }
        return mask;
    }

    private void commitStroke(BeamMaskSet mask) {
        Ping ping = projection.getCurrentFrame();
        if (ping == null) {
            return;
        }
        SonarFile id = ping.getId();
        if (targetSchool != null) {
            // The snapshot is recorded before every stamp, so one drag may record several times
            // before mouseReleased commits the history.
            getModel().getUndoHistory().recordBefore(targetSchool);
            BeamMaskSet existing = targetSchool.getMask().getMask(id);
            // A school with no mask at this ping gets a new empty set attached before the brush is
            // merged in.
            if (existing == null) {
                existing = new BeamMaskSet(ping);
                targetSchool.getMask().putMask(id, existing);
            }
            existing.merge(mask);
            getModel().getSchoolChanges().notifyListeners(targetSchool);
        } else {
            getModel().findSchoolsWith(id).forEach(targetSchool -> {
                getModel().getUndoHistory().recordBefore(targetSchool);
                BeamMaskSet existing = targetSchool.getMask().getMask(id);
                if (existing != null) {
                    // Listeners hear of a change only when remove reports that the school's mask
                    // actually lost samples.
                    if (existing.remove(mask)) {
                        getModel().handleChange(targetSchool);
                    }
                }
            });
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        dragging = false;
        getModel().getUndoHistory().commit();
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        setCursorPoint(e.getPoint());
        refresh();
    }

    @Override
    public void mouseExited(MouseEvent e) {
        preview.setTarget(null, null);
        setCursorPoint(null);
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        Point point = e.getPoint();
        if (SwingUtilities.isLeftMouseButton(e)) {
            // The segment is painted from the previous cursor point before that point is updated,
            // so successive drag events join into a continuous line.
            paintStroke(cursorPoint, point);
        }
        setCursorPoint(point);
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        setCursorPoint(e.getPoint());
        refresh();
    }

    private void refresh() {
        Ping ping = projection.getCurrentFrame();
        if (ping == null || cursorPoint == null) {
            preview.setTarget(null, null);
        } else {
            BeamMaskSet mask = buildMask(cursorPoint, cursorPoint);
            preview.setTarget(ping, mask);
        }
    }

    private void setRadius(int r) {
        // The brush never shrinks below one pixel: minus at radius 1 gives max(1, 0) = 1.
        radius = Math.max(1, r);
        refresh();
    }

    @Override
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_ADD:
            case KeyEvent.VK_PLUS:
                setRadius(radius + 1);
                break;

            case KeyEvent.VK_SUBTRACT:
            case KeyEvent.VK_MINUS:
                setRadius(radius - 1);
                break;

            default:
                break;
        }
    }

    @Override
    public void keyReleased(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_ADD:
            case KeyEvent.VK_PLUS:
                // Releasing plus mid-drag stamps again at the cursor so the enlarged brush covers
                // its area without moving the mouse.
                if (dragging) {
                    paintStroke(cursorPoint, cursorPoint);
                }
                break;

            default:
                break;
        }
    }
}
