package no.torteno.raw1.channel;

import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import no.torteno.profos.data.AngleRange;
import no.torteno.profos.data.EchoType;
import no.torteno.profos.data.PingGrid;
import no.torteno.profos.data.SampleRange;
import no.torteno.profos.data.SonarCache;
import no.torteno.profos.data.TrackPoint;
import no.torteno.korona.data.DataException;
import no.torteno.korona.data.datagrams.Raw1Datagram;
import no.torteno.korona.data.formats.missing.MissingPingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.logging.LogOnce;

/**
 * Utility methods for Raw1 data.
 */
public final class Raw1Utils {

/**
 * Angle range given to pings whose lowest-channel datagram has a non-zero beam mode; beam mode 0
 * gets the full circle.
 */
private static final AngleRange ORIGIN = new AngleRange(0, -180);

private Raw1Utils() {}

/**
 * Builds a display ping from the RAW1 datagrams of the source's ping index. If there are no
 * datagrams, a MissingPingIndex yields an empty placeholder ping; any other index throws
 * DataException.
 */
static no.torteno.profos.data.Ping readPing(Raw1PingSource source, SonarCache cache, EchoType echoType) {
	PingIndex index = source.getPingIndex();
	Ping ping = source.getSurveyFile().getSegmentData().loadPing(index, new AsyncHandle());
	List<Raw1Datagram> list = ping.getPingItems(Raw1ChannelData.class).map(Raw1ChannelData::getDatagram).toList();
	if (list.isEmpty()) {
		if (index instanceof MissingPingIndex) {
			// Return an empty grid for a missing ping
			return new no.torteno.profos.data.Ping(
				AngleRange.FULL_CIRCLE,
				source,
				index.getTimeInMillis(),
				SampleRange.empty(),
				null,
				new TrackPoint(null,Double.NaN,Double.NaN),
				new PingGrid(new float[1][0], 0f),
				cache
			);
		} else {
			throw new DataException("No RAW1 datagrams in ping " + index + " in " + source.getPath());
		}
	}
	// Must run before the beam mode is read below, since it rewrites beamMode in place on every
	// datagram in the list.
	fixBeamMode(list,source.getPath());
	// Geometry comes from the datagram with the lowest channel number. The list is non-empty here,
	// so orElseThrow cannot fire.
	Raw1Datagram datagram = findLowestChannel(list);
	AngleRange angles = datagram.beamMode == 0 ? AngleRange.FULL_CIRCLE : ORIGIN;
	SampleRange sampleRange = beamGeometryOf(ping, datagram);
	TrackPoint trackPoint = positionOf(ping,source);
	// The power grid is built from all datagrams, not only the lowest channel.
	PingGrid grid = new Raw1PowerCalculator(ping.getRawFileConfiguration(), datagram, echoType).toPowerGrid(list);
	return new no.torteno.profos.data.Ping(angles, source, index.getTimeInMillis(), sampleRange, null, trackPoint, grid, cache);
}

/**
 * Returns a predicate to be used for disabling a warning when the beam mode has been changed to a "more correct" value for RAWI ping.
 *
 * @return predicate to be used for disabling warning with logs
 */
public static Predicate<String> beamModeWarningFilter() {
	// Must match the text logged in fixBeamMode exactly; changing either side stops the filter
	// from matching.
	return	s -> s.startsWith("Changing possibly incorrect beam mode for ") && s.endsWith(" (NB: Reported only once per file)");
}

/**
 * Returns a predicate to be used for disabling a warning when the noise filter is enabled for RAWI ping.
 *
 * @return predicate to be used for disabling warning with logs
 */
public static Predicate<String> noiseFilterWarningFilter() {
	// Matches any message starting with "Noise filter is " that ends with the once-per-file
	// suffix.
	return	s -> s.startsWith("Noise filter is ") && s.endsWith(" (NB: Reported only once per file)");
}

/**
 * Fixes incorrect beam mode in RAWI datagrams.
 * The beam mode is set to omni when the first two datagrams have the same tilt, otherwise to vertical.
 *
 * @param list RAW1 datagram list
 * @param path Path to source file
 */
public static void fixBeamMode(List<Raw1Datagram> list, Path path) {
	// With fewer than two datagrams there is no tilt pair to compare, so the beam mode is left as
	// read.
	if (list.size() < 2) {
		return;
	}
	boolean omni = list.get(0).beamMode == 0;
	// Tilts closer than 0.1 count as equal and give omni mode (0), otherwise mode 2. For example,
	// tilts 5.0 and 5.05 give omni.
	boolean omnifix = Math.abs(list.get(0).beamTilt - list.get(1).beamTilt) < 0.1;
	if (omni != omnifix) {
		// The text must keep the prefix and suffix matched by beamModeWarningFilter.
		LogOnce.warning("Changing possibly incorrect beam mode for " + path + " (NB: Reported only once per file)", path);
	}
	int newMode = omnifix ? 0 : 2;
	list.forEach(datagram -> datagram.beamMode = (short)newMode);
}

private static Raw1Datagram findLowestChannel(List<Raw1Datagram> list) {
	return list.stream()
		.min(Comparator.comparingInt(datagram -> datagram.channel))
		.orElseThrow();
}

private static SampleRange beamGeometryOf(Ping ping, Raw1Datagram datagram) {
	return new SampleRange(
		beamModeCode(datagram.beamMode),
		beamHeading(ping,datagram),
		-datagram.beamTilt,
		datagram.soundVelocity,
		datagram.frequency
	);
}

/**
 * Only codes 0 and 2 pass through, and anything else maps to -1. After fixBeamMode has seen two or
 * more datagrams, only 0 or 2 occur.
 */
private static int beamModeCode(short rawBeamModeCode) {
	return switch (rawBeamModeCode) {
		case 0 -> 0;
		case 2 -> 2;
		default -> -1;
	};
}

private static float beamHeading(Ping ping, Raw1Datagram datagram) {
	// The heading is the negated z of the first transducer's direction. Non-omni beams also
	// subtract the datagram's beam bearing.
	float transducerHeading = -ping.getRawFileConfiguration().getTransducers().getFirst().getDir().z();
	if (datagram.beamMode == 0) {
		return transducerHeading;
	} else {
		return transducerHeading - datagram.beamBearing;
	}
}

private static TrackPoint positionOf(Ping ping, Raw1PingSource source) {
	// Always NaN here, as in the missing-ping placeholder.
	double origo = Double.NaN;
	// A missing heading is warned about once per file and replaced by 0.0.
	double heading = DataUtils.getHeading(ping, source.getSurveyFile().getSegmentData()).orElseGet(() -> {
		Path path = source.getPath();
		LogOnce.warning("Missing heading for " + path + " (NB: Reported only once per file)",path);
		return 0.0;
	});
	return new TrackPoint(ping.getPingIndex().getGeographicalPosition(), origo, heading);
}

}
