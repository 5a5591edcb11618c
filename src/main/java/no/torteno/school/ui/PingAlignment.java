package no.torteno.school.ui;

import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.framework.InterpretationSettings;

/**
 * How the echogram follows the selected ping: not at all, centred on it when it leaves the echogram, or always
 * centred on it.
 */
public enum PingAlignment {
	NONE("Off", "The echogram does not follow the selected ping"),
	CENTER_WHEN_NEEDED("Center when needed", "Centers the echogram on the selected ping when the ping is outside it"),
	ALWAYS_CENTERED("Always centered", "Keeps the selected ping in the center of the echogram");

	private final String label;
	private final String description;

	PingAlignment(String label, String description) {
		this.label = label;
		this.description = description;
	}

	public String getLabel() {
		return label;
	}

	public String getDescription() {
		return description;
	}

	/** Moves the echogram's ping range, keeping its length, as this alignment asks for the given ping. */
	public void align(InterpretationSettings settings, PingRange range, PingIndex ping) {
		// && binds tighter than ||. NONE never moves the range, and CENTER_WHEN_NEEDED returns
		// only when the ping is already inside it.
		if (this == NONE || this == CENTER_WHEN_NEEDED && range.contains(ping)) {
			return;
		}
		DataFileSet files = settings.getDataFileSet();
		// Integer division centres the window. With ping 500 and a count of 101, the range runs
		// from 450 to 551. Clamping to the data file set can shorten the window near either end.
		long begin = ping.getPingNumber() - range.getPingCount() / 2;
		settings.setPingRange(PingRange.of(files.getPingIndexClamped(begin), files.getPingIndexClamped(begin + range.getPingCount())));
	}
}
