package no.torteno.promus.lsss.beammask;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Starts playing the pings when a play button is pressed: forwards or backwards by the button, at reduced
 * rendering quality for the fast buttons.
 */
final class ReportConfig implements ActionListener {

	private final PlaybackControls controls;
	private final boolean fast;

	ReportConfig(PlaybackControls controls, boolean fast) {
		this.controls = controls;
		this.fast = fast;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		// Only the two forward buttons play forwards; any other source plays backwards.
		controls.ticker.setDirection(source == controls.playGoodButton || source == controls.playFastButton);
		controls.module.followControl.setEnabled(fast);
		// Direction and range must be set first, since the delay is computed from them. When the
		// timer is stopped this leaves the delay unchanged.
		controls.ticker.refreshDelay();
		controls.timer.start();
	}
}
