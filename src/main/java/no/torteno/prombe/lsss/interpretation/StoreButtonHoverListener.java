/*
 * While the pointer is over the store button, and only if that button is enabled, turns on the
 * ping-ranges-loaded flag of the database table model. Leaving the button clears the flag without
 * checking the button state, and a store also clears it.
 */
package no.torteno.prombe.lsss.interpretation;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import no.torteno.prombe.lsss.engine.PrombeEngine;

class StoreButtonHoverListener extends MouseAdapter {
    final PrombeEngine engine;
    final StoreDeleteButtons buttons;

    StoreButtonHoverListener(StoreDeleteButtons buttons, PrombeEngine engine) {
        this.engine = engine;
        this.buttons = Objects.requireNonNull(buttons);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (buttons.store.isEnabled()) {
            engine.getDatabaseTable().getModel().setPingRangesLoaded(true);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        engine.getDatabaseTable().getModel().setPingRangesLoaded(false);
    }
}
