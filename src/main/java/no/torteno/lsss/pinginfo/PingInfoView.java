/*
 * Swing view for PingInfoModule: a read-only text area in a scroll pane, whose content the module
 * replaces through showText.
 */
package no.torteno.lsss.pinginfo;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.tools.swing.GuiUtils;

final class PingInfoView extends BaseViewModule.BaseView {

    private final JPanel panel = new JPanel(new BorderLayout());
    private final JTextArea textArea = new JTextArea();

    PingInfoView(PingInfoModule pingInfoModule) {
        super(pingInfoModule);

        textArea.setEditable(false);
        textArea.setMinimumSize(new Dimension(10, 10));
        GuiUtils.neverUpdateCaret(textArea);
        JScrollPane scroll = new JScrollPane(textArea);
        scroll.setPreferredSize(new Dimension(200, 70));
        panel.add(scroll);
        // Deferred to the event queue so that the module fills the text only after this
        // constructor and the field initialisers have finished, and the current ping is shown even
        // if no refresh follows.
        SwingUtilities.invokeLater(pingInfoModule::updateView);
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    void showText(String text) {
        textArea.setText(text);
    }
}
