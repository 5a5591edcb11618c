/*
 * Tracks in a shared flag whether the pointer is over a component, and switches tooltips to always
 * shown while it is.
 */
package no.torteno.promus.lsss.beammask;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import no.torteno.tools.swing.ToolTipManagerState;

class ToolTipHoverListener extends MouseAdapter {
    final java.util.concurrent.atomic.AtomicBoolean hovered;
    final Runnable onEnter;

    ToolTipHoverListener(BeamMaskViewer viewer, java.util.concurrent.atomic.AtomicBoolean hovered, Runnable onEnter) {
        this.hovered = hovered;
        this.onEnter = onEnter;
    }

    @Override
    public void mouseEntered(MouseEvent event) {
        this.hovered.set(true);
        no.torteno.tools.swing.ToolTipManagerState.ALWAYS_ON.apply();
        // The callback runs after the flag and tooltip state are set, and only on entry; leaving
        // restores the default tooltip behaviour without calling it.
        this.onEnter.run();
    }

    @Override
    public void mouseExited(MouseEvent event) {
        this.hovered.set(false);
        no.torteno.tools.swing.ToolTipManagerState.DEFAULT.apply();
    }
}
