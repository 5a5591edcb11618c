/*
 * Closing the window runs the given button's click, so a window close goes through the same action
 * as pressing the button.
 */
package no.torteno.promus.lsss.school.gui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Objects;

import javax.swing.JButton;

class CloseButtonListener extends WindowAdapter {
    final JButton button;
    CloseButtonListener(SchoolEditor owner,
            final JButton button) {
        this.button = button;
        // The owner is only checked for null and is not kept.
        Objects.requireNonNull(owner);
    }
    @Override
    public void windowClosing(WindowEvent e) {
        button.doClick();
    }
}
