/*
 * Links mouse activity on one plot target to its trend panel. Entering selects that panel's tab
 * and places markers at once, moving or dragging makes the markers follow the pointer, and leaving
 * clears them.
 */
package no.torteno.profos.trend;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/** Listener for {@link PlotContainer}. */
class PlotMouseListener extends MouseAdapter {
    final PlotTarget target;
    final PlotContainer container;

    PlotMouseListener(PlotContainer container, PlotTarget target) {
        this.container = container;
        this.target = target;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        container.tabs.setSelectedComponent(target.panel.getComponent());
        // Updates the markers at once, so they appear without waiting for a move.
        mouseMoved(e);
    }

    @Override
    public void mouseExited(MouseEvent e) {
        target.panel.clearMarkers();
    }

    @Override
    public void mouseMoved(MouseEvent e) {
        target.panel.updateFromPoint(e.getPoint());
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        mouseMoved(e);
    }
}
