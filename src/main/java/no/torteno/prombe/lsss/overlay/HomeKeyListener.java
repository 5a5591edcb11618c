/*
 * Handles key presses on the ping view. Zoom input gets the first chance and consumes the event
 * when it returns true. Otherwise an unmodified Home key refits the view clipping to the current
 * state.
 */
package no.torteno.prombe.lsss.overlay;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Objects;

final class HomeKeyListener extends KeyAdapter {
    final SchoolView view;

    HomeKeyListener(SchoolView view) {
        this.view = Objects.requireNonNull(view);
    }

    @Override
    public void keyPressed(KeyEvent evt) {
        if (view.zoomListener.keyPressed(evt)) {
            return;
        }

        switch (evt.getKeyCode()) {
            case KeyEvent.VK_HOME -> {
                if (evt.getModifiersEx() == 0) {
                    view.host.fitClippingToState();
                }
            }
        }
    }

}
