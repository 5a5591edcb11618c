/*
 * Maps key presses in the beam-mask viewer to actions. Home resets the view whatever modifiers are
 * held, while E, G, S and D expand the selection, rebuild the grid, and flip the surface and depth
 * toggles only when pressed alone.
 */
package no.torteno.promus.lsss.beammask;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

class KeyShortcutHandler extends KeyAdapter {
    final BeamMaskViewer viewer;
    final PromusPingDisplayModule toggles;

    KeyShortcutHandler(BeamMaskViewer viewer, PromusPingDisplayModule toggles) {
        this.viewer = viewer;
        this.toggles = toggles;
    }

    @Override
    public void keyPressed(KeyEvent event) {
        switch (event.getKeyCode()) {
            case KeyEvent.VK_HOME -> this.viewer.resetView();
            case KeyEvent.VK_E -> {
                // getModifiersEx is zero only when no modifier key or mouse button is held, so
                // Ctrl+E or Shift+E do nothing here; the same check guards G, S and D.
                if (event.getModifiersEx() == 0) {
                    this.viewer.expandSelection();
                }
            }
            case KeyEvent.VK_G -> {
                if (event.getModifiersEx() == 0) {
                    this.viewer.rebuildGrid();
                }
            }
            case KeyEvent.VK_S -> {
                if (event.getModifiersEx() == 0) {
                    this.toggles.surfaceToggle.toggle();
                }
            }
            case KeyEvent.VK_D -> {
                if (event.getModifiersEx() == 0) {
                    this.toggles.depthToggle.toggle();
                }
            }
        }
    }
}
