package no.torteno.school.ui;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;

/**
 * Class listening for escape presses on dialogs and closing them.
 *
 */
class DialogEscapeListener extends KeyAdapter {

    final JDialog dialog;

    DialogEscapeListener(JDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void keyTyped(KeyEvent e) {
        // VK_ESCAPE equals the ESC character code 0x1B, so the typed char can be compared
        // directly.
        if (e.getKeyChar() == KeyEvent.VK_ESCAPE) {
            dialog.dispose();
        }
    }
}
