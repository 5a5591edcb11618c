/*
 * Box cursor for a volume view. Mouse pixels are converted to centred, normalised offsets for a
 * CursorBoxNode, and resize requests are forwarded to it. show hides the system pointer and
 * attaches the box to the scene root; hide restores the default pointer and detaches it.
 */
package no.torteno.promus.lsss.beammask;

import java.awt.Cursor;
import java.awt.Point;
import java.util.List;

import no.torteno.lsss.resources.LsssCursors;
import no.torteno.tools.math.linalg.Vec3;

import no.torteno.promus.display.VolumeView;

public final class RangeCursor {

    final VolumeView viewport;
    private final CursorBoxNode box;

    RangeCursor(VolumeView viewport) {
        this.viewport = viewport;
        this.box = new CursorBoxNode(this);
    }

    public List<Vec3> corners() {
        return box.corners();
    }

    public void updateFromMouse(Point po) {
        float w = viewport.getPerspectiveModule().getWidth();
        float h = viewport.getPerspectiveModule().getHeight();
        // Pixels map to [-0.5, 0.5] with the centre at 0, and y is negated because screen y grows
        // downward. For an 800×600 view, (600, 150) gives (0.25, 0.25).
        float newX = (float) po.getX() / w - 0.5f;
        float newY = -((float) po.getY() / h - 0.5f);
        box.setPosition(newX, newY);
    }

    public void resize(int how) {
        box.scale(how);
    }

    public void show() {
        viewport.getPerspectiveModule().getComponent().setCursor(LsssCursors.EMPTY);
        // The containment check keeps repeated show calls from adding the node to the scene twice.
        if (!viewport.getPerspectiveModule().getRootNode()
                .getChildren().contains(box)) {
            viewport.getPerspectiveModule().getRootNode().addChild(box);
        }
    }

    public void hide() {
        viewport.getPerspectiveModule().getComponent().setCursor(Cursor.getDefaultCursor());
        viewport.getPerspectiveModule().getRootNode().removeChild(box);
    }

    public VolumeView getViewport() {
        return viewport;
    }
}
