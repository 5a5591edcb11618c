/*
 * Represents one horizontal grid interval. It tracks the first and last ping, a geographic
 * position and the depth cells, and writes all of these out as one JSON file. The position comes
 * from the first ping in the interval that has one. writeJson fills a Survey object from the span
 * of pings, the transducer frequency and the module settings, then writes it to the computation's
 * output directory; on an I/O failure it logs a warning instead of throwing.
 */
package no.privenix.seat.grid;

import java.io.IOException;
import java.nio.file.Path;
import java.time.Instant;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.tools.Utils;
import no.torteno.tools.logging.Log;
import no.torteno.tools.misc.JsonUtils;
import no.privenix.lsss.api.util.GeoPoint;
import no.privenix.seat.korona.survey.Survey;

import org.jspecify.annotations.Nullable;

final class GridRecord {
	final PingIndex firstPing;
	private @Nullable GeoPoint position;
	private PingIndex lastPing;

	/**
	 * A TreeMap keeps the cells ordered by key, so the JSON cell list follows key order.
	 */
	final Map<Integer, GridCell> cells;
	final Set<Integer> cellKeys;

	final GridComputation computation;

	GridRecord(final GridComputation computation, final Ping ping) {
		this.computation = Objects.requireNonNull(computation);
		this.cells = new TreeMap<>();
		this.cellKeys = new HashSet<>();
		this.firstPing = ping.getPingIndex();
		this.position = firstPing.getGeographicalPosition();
		this.lastPing = firstPing;
	}

	final void addPing(final PingIndex pingIndex) {
		// Moves the end of the interval to this ping; the position is set only while it is still
		// missing.
		lastPing = pingIndex;
		if (position == null) {
			position = pingIndex.getGeographicalPosition();
		}
	}

	final void writeJson() {
		final Path file = computation.getComputationContext().getPingReader().getFile();
		final Instant instant = firstPing.getInstant();
		final Survey dto = new Survey();
		dto.file = file.getFileName().toString();
		dto.time = instant.toString();
		dto.vesselDistance = Utils.round(firstPing.getVesselDistance(), 100000.0);
		dto.pingNumber = firstPing.getPingNumber();
		// NaN coordinates mean that no ping in the interval had a position.
		dto.longitude = position != null ? Utils.round(position.getLongitude(), 1E08) : Double.NaN;
		dto.latitude = position != null ? Utils.round(position.getLatitude(), 1E08) : Double.NaN;
		// The difference of ping numbers, so a record spanning pings 100 to 159 reports 59.
		dto.pingCount = (int) (lastPing.getPingNumber() - firstPing.getPingNumber());
		// Converts milliseconds to seconds; for example, 60500 ms gives 60.5.
		dto.duration = (lastPing.getTimeInMillis() - firstPing.getTimeInMillis()) / 1000.0f;
		dto.distance = (float) Utils.round(lastPing.getVesselDistance() - firstPing.getVesselDistance(), 100000.0);
		// transducerNumber counts from one, so 1 is subtracted to index the transducer list.
		dto.frequency = computation.getPingConfiguration().getRawFileConfiguration()
				.getTransducers().get(computation.transducerNumber - 1).getFrequency();
		dto.verticalResolution = computation.module.verticalGridSize.getFloatValue();
		dto.cells = cells.values().stream().flatMap((cell) -> cell.toSummary().stream()).toList();

		// The name is the source file name, a dash, the first ping's time formatted as
		// yyyy-MM-dd_HHmmss in UTC, and .json.
		final Path destination = computation.outputDirectory.resolve(file.getFileName() + "-"
				+ GriddingModule.timestampFormat.format(instant) + ".json");
		try {
			JsonUtils.writeValue(destination, dto, computation.module.prettyPrint.getBooleanValue());
		} catch (final IOException e) {
			Log.global.log(Log.SILENT_WARNING, "Error writing " + destination, e);
		}
	}
}
