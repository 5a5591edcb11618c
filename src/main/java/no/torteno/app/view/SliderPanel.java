/*
 * Keeps a slider and a label in step with the model: selection changes move the slider to the
 * selected ping's index in the file sequence, and map changes rewrite the label. Slider drags flow
 * back through SliderChangeListener, and wheel turns over either component step the host.
 */
package no.torteno.app.view;

import java.awt.BorderLayout;
import java.awt.event.MouseWheelListener;
import java.util.Optional;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.ToolTipManager;

import no.torteno.profos.data.PingSelection;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;

import org.jspecify.annotations.Nullable;

/**
 * Slider and selected-ping label for the active map.
 *
 */
final class SliderPanel {

    final MapViewModel controller;
    private final JPanel panel = new JPanel(new BorderLayout());
    private final JLabel pingLabel = new JLabel("", SwingConstants.CENTER);
    final JSlider slider = new JSlider();

    SliderPanel(final PlaybackPanel host) {
        this.controller = host.getModel();
        final var model = controller;

        model.getSelectionChanges().addListener((final Optional<SonarFile> event) -> {
            updateSlider(event.orElse(null));
        });

        model.getMapChanges().addListener((final Optional<PingSelection> event) -> {
            updateLabel(event.orElse(null));
        });

        // Allow tooltips to be shown on the label:
        ToolTipManager.sharedInstance().registerComponent(pingLabel);

        // Handle slider change events:
        slider.addChangeListener(new SliderChangeListener(this, host));

        final MouseWheelListener sampleStepper = e -> host.stepBy(e.getWheelRotation());
        slider.addMouseWheelListener(sampleStepper);
        pingLabel.addMouseWheelListener(sampleStepper);

        // Sets the state shown before any event arrives: the label reads No data and the slider
        // sits at 0.
        updateLabel((PingSelection) null);
        updateSlider((SonarFile) null);

        panel.add(pingLabel, BorderLayout.NORTH);
        panel.add(slider);
    }

    private void updateLabel(final @Nullable PingSelection map) {
        final String name;
        if (map != null) {
            final String nn = formatIndex(map.second());
            // Reads e.g. Ping (5, -) / 200 followed by the first ping's qualified name, using the
            // 1-based numbers of the second and third pings.
            name = "Ping (" + nn + ", " + formatIndex(map.third()) + ") / " + controller.getMapData().getPings().size() + "    " + map.first().getId().getQualifiedName();
        } else {
            name = "No data";
        }

        pingLabel.setText(name);
    }

    private static String formatIndex(final @Nullable Ping sample) {
        // Number 0 prints as 1; a null ping prints as a dash.
        return sample != null ? Integer.toString(sample.getId().getNumber() + 1) : "-";
    }

    private void updateSlider(final @Nullable SonarFile selectedSample) {
        // Model updates are ignored during a drag so the thumb stays under the user;
        // SliderChangeListener snaps it back on release.
        if (slider.getValueIsAdjusting()) {
            return;
        }

        slider.setValue(selectedSample != null ? controller.getMapData().indexOf(selectedSample) : 0);
    }

    JSlider getSlider() {
        return slider;
    }

    JComponent getPanel() {
        return panel;
    }
}
