/*
 * Key listener on the volume view. A bare G grows a new school, and a bare S toggles the ping
 * display module's school mask.
 */
package no.torteno.promus.lsss.echoview;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import no.torteno.promus.lsss.beammask.PromusPingDisplayModule;

class ShortcutKeyListener extends KeyAdapter {

  final EchogramContext context;

  ShortcutKeyListener(SelectionView selectionView, EchogramContext context) {
    this.context = context;
  }

  @Override
  public void keyPressed(KeyEvent ke) {
    switch (ke.getKeyCode()) {
      case KeyEvent.VK_G -> {
        // Modifiers must be exactly none, so Ctrl+G or Shift+G does nothing.
        if (ke.getModifiersEx() == 0) {
          context.growNewSchool();
        }
      }
      case KeyEvent.VK_S -> {
        if (ke.getModifiersEx() == 0) {
          context.getModuleManager().getModule(PromusPingDisplayModule.class).useSchoolMask.toggle();
        }
      }
    }
  }
}
