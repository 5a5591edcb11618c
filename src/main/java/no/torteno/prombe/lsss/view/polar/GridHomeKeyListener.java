/*
 * Resets the polar view when Home is pressed without modifiers, after first offering every key
 * press to the view's own key handler.
 */
package no.torteno.prombe.lsss.view.polar;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

final class GridHomeKeyListener extends KeyAdapter {
    
    final PolarView owner;
    
    GridHomeKeyListener(PolarView owner) {
        this.owner = owner;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        // A true result means the key handler took the key, so the Home check is skipped.
        if (owner.keyHandler.keyPressed(e))
            return;// consume event
        switch (e.getKeyCode()) {
            case KeyEvent.VK_HOME:
                if (e.getModifiersEx() == 0) {
                    owner.viewController.resetView();
                }
                break;
        }
    }
}
