/*
 * Lets the user pan the map by dragging: activation shows the move cursor and turns on drag
 * panning, while deactivation turns panning off and leaves the cursor as it is.
 */
package no.torteno.school.ui;

import java.awt.Cursor;

import no.torteno.overlay.PanDragListener;

public final class CrosshairTool extends AbstractEditTool {

    private final PanDragListener delegate;

    public CrosshairTool(EditContext context) {
        super(context);

        this.delegate = new PanDragListener(getMapView());
    }

    @Override
    public void setActive(boolean active) {
        if (active) {
            applyCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
        }
        delegate.setDragEnabled(active);
    }
}
