package no.torteno.promus.lsss.engine.state;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.listening.ChangeManager;

/**
 * The beam of the PROMUS ping that the numerical view shows: its horizontal fan (row) and vertical fan (column),
 * both from 0, kept within the beams of the current ping.
 */
public final class GridState {
	private final ChangeManager changeManager = new ChangeManager();
	private volatile int horizontalFan;
	private volatile int verticalFan;

	public GridState(PingSource pings) {
		pings.getChangeManager().addListener(() -> {
			Ping ping = pings.getCurrentPing();
			BeamGridPingItem beams = ping == null ? null : ping.getPingConfiguration().getConfigurationItem(BeamGridPingItem.class);
			if (beams != null && (horizontalFan >= beams.getRowCount() || verticalFan >= beams.getBeamsPerRow())) {
				horizontalFan = Math.min(horizontalFan, beams.getRowCount() - 1);
				verticalFan = Math.min(verticalFan, beams.getBeamsPerRow() - 1);
				changeManager.notifyListeners();
			}
		});
	}

	public int getHorizontalFan() {
		return horizontalFan;
	}

	public void setHorizontalFan(int horizontalFan) {
		this.horizontalFan = horizontalFan;
		changeManager.notifyListeners();
	}

	public int getVerticalFan() {
		return verticalFan;
	}

	public void setVerticalFan(int verticalFan) {
		this.verticalFan = verticalFan;
		changeManager.notifyListeners();
	}

	public ChangeManager getChangeManager() {
		return changeManager;
	}
}
