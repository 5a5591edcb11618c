/*
 * Resets the spatial view when Home is pressed with no modifier keys held; all other keys, and
 * Home with modifiers, are ignored.
 */
package no.torteno.prombe.lsss.view.spatial;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class OverlayHomeKeyListener extends KeyAdapter {
    
    final SpatialView owner;
    
    OverlayHomeKeyListener(SpatialView owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_HOME:
                if (e.getModifiersEx() == 0) {
                    owner.viewContext.resetView();
                }
                break;
        }
    }
}
