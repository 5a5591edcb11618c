/*
 * Forwards every mouse and key event from the chart component to the edit tool that the module
 * currently holds as its active mode. The field is read again on each event, so a mode switch
 * takes effect at once. Press and release first check for the platform popup trigger. When the
 * trigger fires, they open the school context menu instead of forwarding the event. Four keys are
 * handled here and never reach the mode's keyPressed.
 */
package no.torteno.profos.lsss.omni.mode;

import static no.torteno.profos.schools.view.SchoolActions.applySelection;
import static no.torteno.profos.schools.view.SchoolActions.removeMaskedItems;

import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import no.torteno.school.ui.SchoolPopupMenu;
import no.torteno.tools.swing.MouseAndKeyAdapter;

/**
 * Convenience object for routing input events to the active working mode.
 */
final class ModeInputListener extends MouseAndKeyAdapter {

  private final SchoolModule module;

  ModeInputListener(SchoolModule module) {
    this.module = module;
  }

  @Override
  public void mouseClicked(final MouseEvent e) {
    module.activeMode.mouseClicked(e);
  }

  @Override
  public void mousePressed(MouseEvent e) {
    // AWT reports the popup trigger on press on some platforms and on release on others, so both
    // handlers check for it. A trigger that opens the menu is not passed on to the mode.
    if (!showPopupIfTriggered(e)) {
      module.activeMode.mousePressed(e);
    }
  }

  @Override
  public void mouseReleased(MouseEvent e) {
    if (!showPopupIfTriggered(e)) {
      module.activeMode.mouseReleased(e);
    }
  }

  @Override
  public void mouseEntered(MouseEvent e) {
    module.activeMode.mouseEntered(e);
  }

  @Override
  public void mouseExited(MouseEvent e) {
    module.activeMode.mouseExited(e);
  }

  @Override
  public void mouseDragged(MouseEvent e) {
    module.activeMode.mouseDragged(e);
  }

  @Override
  public void mouseMoved(MouseEvent e) {
    module.activeMode.mouseMoved(e);
  }

  private boolean showPopupIfTriggered(MouseEvent e) {
    if (e.isPopupTrigger()) {
      // A new menu is created for each trigger, anchored at the event point in the source
      // component's coordinates.
      var menu = new SchoolPopupMenu(module.profosModule, module.viewer, e.getPoint());
      menu.getPopupMenu().show(e.getComponent(), e.getX(), e.getY());
      return true;
    }
    return false;
  }

  @Override
  public void keyPressed(KeyEvent e) {
    switch (e.getKeyCode()) {
      case KeyEvent.VK_TAB:
        // change by typing Tab or Shift + Tab
        module.workingMode.shiftValue(e.isShiftDown() ? -1 : +1);
        break;
      case KeyEvent.VK_DELETE:
        removeMaskedItems(module.sonar);
        break;
      case KeyEvent.VK_A:
        // The area passed in is the viewer component's own bounds.
        new SelectTool(module).selectArea(module.viewer.getComponent().getBounds(), false);
        break;
      case KeyEvent.VK_M:
        applySelection(module.sonar);
        break;
      default:
        // Any other key goes to the active mode. keyTyped and keyReleased below are always
        // forwarded, even for the four keys handled above.
        module.activeMode.keyPressed(e);
    }
  }

  @Override
  public void keyTyped(KeyEvent e) {
    module.activeMode.keyTyped(e);
  }

  @Override
  public void keyReleased(KeyEvent e) {
    module.activeMode.keyReleased(e);
  }

}
