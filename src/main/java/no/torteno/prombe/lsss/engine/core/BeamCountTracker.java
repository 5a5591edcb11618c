/*
 * Keeps a beam count that starts at 1 and announces each real change through its ChangeManager.
 * Whenever a newly selected ping carries a SteeringPingItem, the count is capped at that ping's
 * beam count. The count can be lowered this way but never raised, so only an explicit setBeamCount
 * call increases it.
 */
package no.torteno.prombe.lsss.engine.core;

import no.torteno.prombe.datagram.SteeringPingItem;
import no.torteno.tools.listening.ChangeManager;

public final class BeamCountTracker {

	private int beamCount = 1;
	private final ChangeManager changeManager = new ChangeManager();

	public BeamCountTracker(CurrentPingSelector selector) {
		selector.getPingChangeManager().addListener(ping -> ping.ifPresent(p -> {
			var beams = p.getPingConfiguration().getConfigurationItem(SteeringPingItem.class);
			if (beams != null) setBeamCount(Math.min(beamCount, beams.getBeamCount()));
		}));
	}

	public int getBeamCount() {
		return beamCount;
	}

	public void setBeamCount(int beamCount) {
		// Setting the same value is a no-op, so listeners fire only on a real change.
		if (this.beamCount == beamCount) return;
		this.beamCount = beamCount;
		changeManager.notifyListeners();
	}

	public ChangeManager getChangeManager() {
		return changeManager;
	}
}
