/*
 * Sets the second-toggle hover flag on the engine's overlay panel toggles when the pointer enters
 * and clears it when the pointer leaves.
 */
package no.torteno.prombe.lsss.table;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import no.torteno.prombe.lsss.engine.EngineContext;

class SecondToggleHoverListener
        extends MouseAdapter {

    final ChannelTable panel;
    final EngineContext engine;

    SecondToggleHoverListener(ChannelTable panel, EngineContext engine) {
        super();
        this.panel = panel;
        this.engine = engine;
    }

    @Override
    public void mouseEntered(MouseEvent e) {
        // Hover is only switched on while the toggle is enabled. mouseExited clears it
        // unconditionally, so a stale flag is cleared even after the toggle is disabled.
        if (panel.secondToggle.isEnabled()) {
            engine.getOverlayPanel().getToggles().setSecondToggleHover(true);
        }
    }

    @Override
    public void mouseExited(MouseEvent e) {
        engine.getOverlayPanel().getToggles().setSecondToggleHover(false);
    }
}
