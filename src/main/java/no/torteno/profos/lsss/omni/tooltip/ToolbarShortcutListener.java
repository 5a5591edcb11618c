/*
 * Adds undo and redo key strokes to OverlayView's panel input map when the mouse enters and
 * removes them when it exits. The shortcuts therefore reach the panel's undo and redo actions only
 * while the pointer is over the view and focus is inside the panel.
 */
package no.torteno.profos.lsss.omni.tooltip;

import java.awt.event.MouseEvent;
import java.util.Objects;

import javax.swing.JComponent;

import no.torteno.lsss.viewer.Shortcuts;
import no.torteno.tools.swing.MouseAndKeyAdapter;

class ToolbarShortcutListener extends MouseAndKeyAdapter {

  final OverlayView view;

  ToolbarShortcutListener(final OverlayView view) {
    // A null view fails here with a NullPointerException rather than on the first mouse event.
    this.view = Objects.requireNonNull(view);
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    final var map = view.panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    map.put(Shortcuts.UNDO, "undo");
    map.put(Shortcuts.REDO, "redo");
  }

  @Override
  public void mouseExited(MouseEvent e) {
    final var map = view.panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
    // In Swing's InputMap, a null action key removes the binding for that key stroke.
    map.put(Shortcuts.UNDO, null);
    map.put(Shortcuts.REDO, null);
  }

}
