/*
 * Mouse listener that tracks whether the pointer is over a component and switches tooltip
 * behaviour to match. On entry it sets a shared hovering flag, forces tooltips always on and runs
 * a refresh callback. On exit it clears the flag and restores default tooltip behaviour.
 */
package no.torteno.prombe.lsss.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.concurrent.atomic.AtomicBoolean;

import no.torteno.tools.swing.ToolTipManagerState;

class RejectionTooltipListener extends MouseAdapter {

   /**
    * Shared with the code that owns the callback, which reads it to decide whether to refresh the
    * tooltip.
    */
   final AtomicBoolean hovering;

   final Runnable onHover;

   RejectionTooltipListener(AtomicBoolean hovering,Runnable onHover) {
      this.hovering = hovering;
      this.onHover=onHover;
   }

   @Override
   public void mouseEntered(MouseEvent e) {
      hovering.set(true);
      ToolTipManagerState.ALWAYS_ON.apply();
      onHover.run();
   }

   @Override
   public void mouseExited(MouseEvent e) {
      hovering.set(false);
      ToolTipManagerState.DEFAULT.apply();
   }
}
