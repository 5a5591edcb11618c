/*
 * While the pointer is over the delete button, and only if that button is enabled, turns on the
 * selection-loaded flag of the database table model. Leaving the button always clears the flag,
 * even when it was never set.
 */
package no.torteno.prombe.lsss.interpretation;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import no.torteno.prombe.lsss.engine.PrombeEngine;

class DeleteButtonHoverListener extends MouseAdapter {
    final PrombeEngine engine;
    final StoreDeleteButtons buttons;

    DeleteButtonHoverListener(StoreDeleteButtons buttons, PrombeEngine engine) {
        this.engine = engine;
        this.buttons = Objects.requireNonNull(buttons);
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        if (buttons.delete.isEnabled()) {
            engine.getDatabaseTable().getModel().setSelectionLoaded(true);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        engine.getDatabaseTable().getModel().setSelectionLoaded(false);
    }
}
