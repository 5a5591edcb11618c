/*
 * Maps key presses to school actions on the target module: G grows the currently selected schools,
 * passing true as the second argument, and Delete removes a school only while the module's delete
 * button is enabled; any other key does nothing.
 */
package no.torteno.promus.lsss.school.ui;

import java.awt.event.KeyEvent;

import no.torteno.tools.swing.MouseAndKeyAdapter;

class KeyboardShortcutListener extends MouseAndKeyAdapter {

    final PromusSchoolAnalysisModule target;

    KeyboardShortcutListener(final SchoolAnalysisView owner,
            final PromusSchoolAnalysisModule target) {
        this.target = target;
    }

    @Override
    public void keyPressed(KeyEvent e) {
        switch (e.getKeyCode()) {
            case KeyEvent.VK_G:
                target.growController.grow(target.schoolSelection.getSchools(),
                        true);
                break;
            case KeyEvent.VK_DELETE:
                // Only delete when the delete button is available
                if (target.deleteButton.isEnabled()) {
                    target.deleteSchool();
                }
                break;
            default:
                break;
        }
    }

}
