package no.torteno.app.view;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import no.torteno.profos.data.FileSequence;
import no.torteno.profos.data.SonarFile;

/**
 * Synchronizes slider interaction with ping navigation in the shared model.
 *
 */
class SliderChangeListener implements ChangeListener {

    final PlaybackPanel host;
    /**
     * Records whether the slider was being dragged at the previous change event, so that a release
     * can be detected.
     */
    private boolean wasAdjusting;
    final SliderPanel panel;

    SliderChangeListener(final SliderPanel parent, final PlaybackPanel host) {
        this.host = host;
        this.panel = parent;
    }

    @Override
    public void stateChanged(final ChangeEvent e) {
        final SonarFile pingId = panel.controller.getSelectedSample();

        // With no selected ping there is no position to keep in step.
        if (pingId == null) {
            return;
        }

        final FileSequence dataSet = panel.controller.getMapData();
        // Snap the slider back to the selected ping's position when the user releases it:
        if (wasAdjusting && !panel.slider.getValueIsAdjusting()) {
            // updateSlider() ignores changes while the slider is adjusting,
            // hence we must force a change back to the matching position here:
            SwingUtilities.invokeLater(() -> {
                // This runs after the handler returns, so the change event fired by the reset is
                // not nested inside this one.
                panel.slider.setValue(dataSet.indexOf(pingId));
            });
        }

        wasAdjusting = panel.slider.getValueIsAdjusting();

        // A mismatch means the user moved the slider. Playback stops before the jump so that it
        // cannot move the selection on again.
        if (dataSet.indexOf(pingId) != panel.slider.getValue()) {
            // We have moved due to slider change
            host.stop();
            final SonarFile nextSample = dataSet.getPings().get(panel.slider.getValue());

            // Jump directly:
            panel.controller.selectSample(nextSample);
        }
    }
}
