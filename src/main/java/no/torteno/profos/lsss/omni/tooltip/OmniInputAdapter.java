/*
 * Routes Swing mouse and key events for the omni view to the module's activeHandler. The handler
 * is read on every event, so a switch of working mode takes effect at once. Presses and releases
 * first check for a popup trigger; when one fires, a school popup menu is shown and the event is
 * not forwarded. Delete, Tab, M and A act directly on the module, and every other key goes to the
 * active tool.
 */
package no.torteno.profos.lsss.omni.tooltip;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import no.torteno.profos.schools.view.SchoolActions;
import no.torteno.school.ui.SchoolPopupMenu;
import no.torteno.tools.swing.MouseAndKeyAdapter;

final class OmniInputAdapter extends MouseAndKeyAdapter {
   private final OmniViewModule module;

   OmniInputAdapter(OmniViewModule m) {
      module = m;
   }

   @Override
   public void mouseClicked(MouseEvent me) {
      module.activeHandler.mouseClicked(me);
   }

   @Override
   public void mousePressed(MouseEvent me) {
      // Both press and release are checked because Swing platforms differ on which of the two
      // events carries the popup trigger.
      if (!showPopupIfTriggered(me)) {
         module.activeHandler.mousePressed(me);
      }
   }

   @Override
   public void mouseReleased(MouseEvent me) {
      if (!showPopupIfTriggered(me)) {
         module.activeHandler.mouseReleased(me);
      }
   }

   @Override
   public void mouseEntered(MouseEvent me) {
      module.activeHandler.mouseEntered(me);
   }

   @Override
   public void mouseExited(MouseEvent me) {
      module.activeHandler.mouseExited(me);
   }

   @Override
   public void mouseDragged(MouseEvent me) {
      module.activeHandler.mouseDragged(me);
   }

   @Override
   public void mouseMoved(MouseEvent me) {
      module.activeHandler.mouseMoved(me);
   }

   private boolean showPopupIfTriggered(MouseEvent e) {
      if (e.isPopupTrigger()) {
         new SchoolPopupMenu(module.plugin, module.scene, e.getPoint())
                 .getPopupMenu()
                 .show(e.getComponent(), e.getX(), e.getY());
         return true;
      }
      return false;
   }

   @Override
   public void keyPressed(KeyEvent ke) {
      switch (ke.getKeyCode()) {
         case KeyEvent.VK_DELETE -> SchoolActions.removeMaskedItems(module.model);
         case KeyEvent.VK_TAB ->
              module.workingModeParameter.shiftValue(ke.isShiftDown() ? -1 : 1);
         case KeyEvent.VK_M -> SchoolActions.applySelection(module.model);
         // A uses a fresh RegionSelectionHandler over the component's full bounds, whatever tool
         // is active.
         case KeyEvent.VK_A -> new RegionSelectionHandler(module).selectArea(module.scene.getComponent().getBounds(), false);

         // Keys not listed above reach the active tool only through this default branch.
         default -> module.activeHandler.keyPressed(ke);
      }
   }

   @Override
   public void keyTyped(KeyEvent ke) {
      module.activeHandler.keyTyped(ke);
   }

   @Override
   public void keyReleased(KeyEvent ke) {
      module.activeHandler.keyReleased(ke);
   }
}
