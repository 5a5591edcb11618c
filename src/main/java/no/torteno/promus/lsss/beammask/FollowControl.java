package no.torteno.promus.lsss.beammask;

import no.torteno.tools.swing.ViewHolder;

/**
 * Lets the 3D view keep up with fast playback and with the editing of the alpha function: while enabled, the volume
 * is drawn at reduced quality.
 */
final class FollowControl {

	private final ViewHolder<BeamMaskViewer> viewHolder;

	FollowControl(ViewHolder<BeamMaskViewer> viewHolder) {
		this.viewHolder = viewHolder;
	}

	void setEnabled(boolean enabled) {
		// Does nothing while no view is open.
		viewHolder.ifView(view -> view.volume.setInteractive(enabled));
	}

	/** Draws the current ping again, at the quality now set. */
	void reset() {
		viewHolder.ifView(BeamMaskViewer::repaint);
	}
}
