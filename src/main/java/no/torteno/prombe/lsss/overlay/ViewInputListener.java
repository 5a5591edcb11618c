package no.torteno.prombe.lsss.overlay;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.util.List;

import javax.swing.SwingUtilities;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.grow.ChannelSample;
import no.torteno.prombe.lsss.engine.output.School;

/**
 * Mouse input of the 2D ping view: a click selects the school under the mouse (with Ctrl, toggles it), the wheel
 * steps through the pings.
 */
final class ViewInputListener extends MouseAdapter {

	private final SchoolView view;

	ViewInputListener(SchoolView view) {
		this.view = view;
	}

	@Override
	public void mouseClicked(MouseEvent e) {
		// Only left clicks change the selection; the popup menu and zoom are handled by other
		// listeners.
		if (!SwingUtilities.isLeftMouseButton(e))
			return;
		PrombeEngine engine = view.engine;
		PingIndex index = engine.getIndexTracker().getCurrentPingIndex();
		ChannelSample sample = view.host.findSample(e.getPoint());
		School school = index == null || sample == null ? null : engine.getTransducerRegistry().findSchool(index, sample);
		// Clicking where there is no school yields an empty list, so a plain click clears the
		// selection.
		List<School> selection = school == null ? List.of() : List.of(school);
		if (e.isControlDown())
			engine.getSelectionHandler().toggleSelection(selection);
		else
			engine.getSelectionHandler().replaceSelection(selection);
	}

	@Override
	public void mouseWheelMoved(MouseWheelEvent e) {
		// The wheel rotation is passed on as a relative ping step, so turning toward the user
		// moves to later pings.
		view.host.selectPing(e.getWheelRotation());
	}
}
