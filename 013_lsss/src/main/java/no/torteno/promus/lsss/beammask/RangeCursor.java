package no.torteno.promus.lsss.beammask;

import java.awt.Cursor;
import java.awt.Point;
import java.util.List;

import no.torteno.lsss.resources.LsssCursors;
import no.torteno.tools.math.linalg.Vec3;

import no.torteno.promus.core.scene.Viewport;

public final class RangeCursor {

    final Viewport viewport;
    private final CursorBoxNode box;

    RangeCursor(Viewport viewport) {
        this.viewport = viewport;
        this.box = new CursorBoxNode(this);
    }

    public List<Vec3> corners() {
        return box.corners();
    }

    public void updateFromMouse(Point po) {
        float w = viewport.getView().getWidth();
        float h = viewport.getView().getHeight();
        float newX = (float) po.getX() / w - 0.5f;
        float newY = -((float) po.getY() / h - 0.5f);
        box.setPosition(newX, newY);
    }

    public void resize(int how) {
        box.scale(how);
    }

    public void show() {
        viewport.getView().getComponent().setCursor(LsssCursors.EMPTY);
        if (!viewport.getView().getRootNode()
                .getChildren().contains(box)) {
            viewport.getView().getRootNode().addChild(box);
        }
    }

    public void hide() {
        viewport.getView().getComponent().setCursor(Cursor.getDefaultCursor());
        box.detach();
    }

    public Viewport getViewport() {
        return viewport;
    }
}
