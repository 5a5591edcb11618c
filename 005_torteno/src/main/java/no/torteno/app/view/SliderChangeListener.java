package no.torteno.app.view;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import no.torteno.app.model.data.BoundingBox;
import no.torteno.app.model.data.PingId;

/**
 * Synchronizes slider interaction with ping navigation in the shared model.
 *
 */
class SliderChangeListener implements ChangeListener {

    final PlaybackPanel host;
    private boolean wasAdjusting;
    final SliderPanel panel;

    SliderChangeListener(final SliderPanel parent, final PlaybackPanel host) {
        this.host = host;
        this.panel = parent;
    }

    @Override
    public void stateChanged(final ChangeEvent e) {
        final PingId pingId = panel.controller.getSelectedSample();

        if (pingId == null) {
            return;
        }

        final BoundingBox dataSet = panel.controller.getMapData();
        // Snap the slider back to the selected ping's position when the user releases it:
        if (wasAdjusting && !panel.slider.getValueIsAdjusting()) {
            // updateSlider() ignores changes while the slider is adjusting,
            // hence we must force a change back to the matching position here:
            SwingUtilities.invokeLater(() -> {
                panel.slider.setValue(dataSet.indexOf(pingId));
            });
        }

        wasAdjusting = panel.slider.getValueIsAdjusting();

        if (dataSet.indexOf(pingId) != panel.slider.getValue()) {
            // We have moved due to slider change
            host.stop();
            final PingId nextSample = dataSet.getPingIds().get(panel.slider.getValue());

            // Jump directly:
            panel.controller.selectSample(nextSample);
        }
    }
}
