/*
 * Summarizes a run of pings, from a first ping to the latest one set, and writes it with the
 * statistics of its grid cells as one JSON file. The position comes from the first ping that has
 * one. The written ping count, duration and distance are differences between the last and first
 * pings.
 */
package no.privenix.seat.grid;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.configuration.RawFileTransducer;
import no.torteno.tools.Utils;
import no.torteno.tools.logging.Log;
import no.torteno.tools.misc.JsonUtils;
import no.privenix.lsss.api.util.GeoPoint;
import no.privenix.plugins.seat.modules.grid.json.PingRecord;

import org.jspecify.annotations.Nullable;

final class GridPingSummary {
	final GridRun owner;
	final PingIndex firstPing;
	private @Nullable GeoPoint position;
	private PingIndex lastPing;
	final Map<Integer, GridCell> cells;
	final Set<Integer> pingNumbers;

	GridPingSummary(GridRun owner, Ping firstPing) {
		this.owner = owner;
		cells = new TreeMap<>();
		pingNumbers = new HashSet<>();
		this.firstPing = firstPing.getPingIndex();
		position = this.firstPing.getGeographicalPosition();
		lastPing = this.firstPing;
	}

	final void setLastPing(PingIndex ping) {
		lastPing = ping;
		// Keeps the earliest known position, so later pings fill it in only while none is known.
		if (position == null) {
			position = lastPing.getGeographicalPosition();
		}
	}

	final void writeJson() {
		Path path = owner.getComputationContext().getPingReader().getFile();
		Instant time = firstPing.getInstant();
		PingRecord record = new PingRecord();

		record.file = path.getFileName().toString();
		record.time = time.toString();
		record.vesselDistance = Utils.round(firstPing.getVesselDistance(), 100000d);
		record.pingNumber = firstPing.getPingNumber();

		// Without any position, both coordinates are written as NaN.
		record.longitude = position != null ? Utils.round(position.getLongitude(), 100000000d) : Double.NaN;
		record.latitude = position != null ? Utils.round(position.getLatitude(), 100000000d) : Double.NaN;

		// Counts the difference in ping numbers, e.g. a first ping of 10 and a last ping of 15
		// give 5.
		record.pingCount = (int) (lastPing.getPingNumber() - firstPing.getPingNumber());
		// Converts milliseconds to seconds, e.g. 2500 ms gives 2.5.
		record.duration = (lastPing.getTimeInMillis() - firstPing.getTimeInMillis()) / 1000f;
		record.distance = (float) Utils.round(lastPing.getVesselDistance() - firstPing.getVesselDistance(), 100000d);
		// transducerNumber is one-based, while the transducer list is zero-based.
		var transducer = owner.getPingConfiguration().getRawFileConfiguration().getTransducers().get(owner.transducerNumber - 1);
		record.frequency = ((RawFileTransducer) transducer).getFrequency();
		record.verticalResolution = owner.resources.verticalResolution.getFloatValue();
		// Cells come in the key order of the TreeMap, and cells whose stats are empty are left
		// out.
		record.cells = cells.values().stream()
				.flatMap(cell -> cell.toStats().stream())
				.toList();
		Path destinationFile = owner.outputDir.resolve(path.getFileName() + "-" + CategorizationGriddingModule.fileTimeFormat.format(time) + ".json");
		try {
			JsonUtils.writeValue(destinationFile, record, owner.resources.prettyPrint.getBooleanValue());
		} catch (IOException e) {
			Log.global.log(Log.SILENT_WARNING, "Error writing " + destinationFile, e);
		}
	}
}
