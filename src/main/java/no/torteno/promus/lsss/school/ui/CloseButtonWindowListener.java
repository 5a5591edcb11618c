/*
 * Routes a window close request through the close button, so closing the window runs the same
 * action listeners as clicking that button.
 */
package no.torteno.promus.lsss.school.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;

class CloseButtonWindowListener extends WindowAdapter {

    final JButton btnClose;

    CloseButtonWindowListener(final PromusSchoolAnalysisModule module, JButton closeButton) {
        this.btnClose = closeButton;
    }

    @Override
    public void windowClosing(WindowEvent e
    ) {
        btnClose.doClick();
    }
}
