/*
 * G grows the selected schools, passing true to grow. Delete removes the selection only while the
 * delete button is enabled, so the key follows the same state as the button.
 */
package no.torteno.promus.lsss.school.gui;

import java.awt.event.KeyEvent;
import java.util.Objects;

import no.torteno.tools.swing.MouseAndKeyAdapter;

class EditKeyListener extends MouseAndKeyAdapter {
    final SchoolEditor owner;
    EditKeyListener(EditMouseHandler mouseOwner, SchoolEditor keyOwner) {
        this.owner = keyOwner;
        // The mouse owner is only null-checked and is not kept.
        Objects.requireNonNull(mouseOwner);
    }

    @Override
    public void keyPressed(KeyEvent keyEvent) {
        switch(keyEvent.getKeyCode()) {
            case KeyEvent.VK_G:
                owner.growTool.grow(owner.schools.getSelectedSchools(), true);
                break;
            case KeyEvent.VK_DELETE:
                if (owner.editPanel.getControls().deleteButton.isEnabled())
                    owner.deleteSelection();
                break;
            default:
        }
    }
}
