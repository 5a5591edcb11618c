/*
 * Sets the first-toggle hover flag on the engine's overlay panel toggles when the pointer enters
 * and clears it when the pointer leaves.
 */
package no.torteno.prombe.lsss.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import no.torteno.prombe.lsss.engine.EngineContext;

class FirstToggleHoverListener
        extends MouseAdapter {

    final ChannelTable panel;
    final EngineContext engine;

    FirstToggleHoverListener(ChannelTable panel, EngineContext engine) {
        super();
        this.panel = panel;
        this.engine = engine;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Hover is only switched on while the toggle is enabled. mouseExited clears it
        // unconditionally, so a flag set before the toggle was disabled is still cleared.
        if (panel.firstToggle.isEnabled()) {
            engine.getOverlayPanel().getToggles().setFirstToggleHover(true);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        engine.getOverlayPanel().getToggles().setFirstToggleHover(false);
    }
}
