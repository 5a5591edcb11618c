/*
 * Base for map edit tools: each tool takes mouse and key events as an adapter and reaches the
 * school model, map data and map view through one shared EditContext.
 */
package no.torteno.school.ui;

import java.awt.Cursor;

import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.app.view.MapViewModel;
import no.torteno.overlay.AbstractView2D;
import no.torteno.tools.swing.MouseAndKeyAdapter;

public abstract class AbstractEditTool extends MouseAndKeyAdapter {

    private final EditContext context;

    AbstractEditTool(EditContext context) {
        this.context = context;
    }

    EditContext getContext() {
        return context;
    }

    SchoolManager getModel() {
        return context.getModel();
    }

    MapViewModel getData() {
        return context.getData();
    }

    AbstractView2D getMapView() {
        return context.getMapView();
    }

    /**
     * Called when the tool is switched on or off; the default does nothing, so a tool without
     * activation state need not override it.
     */
    public void setActive(boolean active) {
        // override to implement
    }

    void applyCursor(Cursor cursor) {
        getMapView().getComponent().setCursor(cursor);
    }
}
