/*
 * Swing panel with a read-only scrolling text area for the ping summary and a slider below it for
 * choosing the channel. Moving the slider writes the channel number to the engine's
 * BeamCountTracker. showInfo sets the text, sets the slider maximum to the ping's beam count when
 * a steering item is present, and reloads the slider value from the tracker.
 */
package no.torteno.prombe.lsss.pinginfo;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;

import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.prombe.lsss.engine.core.BeamCountTracker;
import no.torteno.tools.swing.GuiUtils;

import org.jspecify.annotations.Nullable;

final class PingInfoView extends BaseViewModule.BaseView {
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JTextArea textArea = new JTextArea();
    /**
     * The four-argument JSlider constructor is orientation, min, max, value. So this is a
     * horizontal slider limited to 1..1 at value 1 until showInfo raises the maximum.
     */
    private final JSlider channelSlider = new JSlider(0, 1, 1, 1);

    private final BeamCountTracker channelControl;

    PingInfoView(PingInfoModule pingInfoModule) {
        super(pingInfoModule);

        textArea.setEditable(false);
        textArea.setMinimumSize(new Dimension(10, 10));
        GuiUtils.neverUpdateCaret(textArea);
        JScrollPane scrollPane = new JScrollPane(textArea);
        scrollPane.setPreferredSize(new Dimension(200, 70));
        panel.add(scrollPane);
        panel.add(channelSlider, BorderLayout.SOUTH);
        channelSlider.setToolTipText("Channel number");

        this.channelControl = pingInfoModule.getEngine().getPingRegistry();
        channelSlider.addChangeListener((ChangeEvent c) -> channelControl.setBeamCount(channelSlider.getValue()));
        // Called last, after the controls and the slider listener exist, so a new view shows the
        // cached text at once.
        pingInfoModule.updateView();
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    void showInfo(String text, @Nullable SteeringPingItem angles) {
        textArea.setText(text);
        if (angles != null) {
            channelSlider.setMaximum(angles.getBeamCount());
        }
        // While the user is still dragging, the tracker value is not pushed back, so the slider
        // does not jump under the mouse.
        if (!channelSlider.getValueIsAdjusting()) {
            channelSlider.setValue(channelControl.getBeamCount());
        }
    }
}
