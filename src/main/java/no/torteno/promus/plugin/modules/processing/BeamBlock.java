/*
 * Tracks a rectangle of beams and rows, plus a replaceable list of echo line entries. extendRows
 * and extendBeams widen the rectangle so it covers every value passed in. The counts are
 * inclusive: a block made at beam 3 and then extended to beam 5 has a beamCount of three.
 */
package no.torteno.promus.plugin.modules.processing;

import java.util.ArrayList;
import java.util.List;

final class BeamBlock {
	private List<EchoLineEntry> items = new ArrayList<>();
	private int minBeam, maxBeam;
	private int minRow, maxRow;
	
	BeamBlock(int beam, int row) {
		minBeam = beam;
		maxBeam = beam;
		minRow = row;
		maxRow = row;
	}
	
	final List<EchoLineEntry> items() {
		return items;
	}
	
	private void setItems(List<EchoLineEntry> items) {
		this.items = items;
	}
	
	final void extendRows(int row) {
		minRow = Math.min(minRow, row);
		maxRow = Math.max(maxRow, row);
	}
	
	final void extendBeams(int beam) {
		minBeam = Math.min(minBeam, beam);
		maxBeam = Math.max(maxBeam, beam);
	}
	
	final int rowCount() {
		return maxRow - minRow + 1;
	}
	
	final int beamCount() {
		return maxBeam - minBeam + 1;
	}
}
