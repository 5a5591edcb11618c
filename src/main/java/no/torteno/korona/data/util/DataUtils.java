package no.torteno.korona.data.util;

import java.util.List;
import java.util.OptionalDouble;
import java.util.function.ToIntFunction;

import no.privenix.lsss.api.util.GeoPoint;
import no.torteno.korona.data.datagrams.UnknownDatagram;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.track.SegmentData;

/**
 * Measures of pings and data sets: sample counts and ranges over the channels, heading and ping spacing.
 */
public final class DataUtils {

	private static final double METERS_PER_NMI = 1852.0;

	private DataUtils() {
	}

	private static int max(Ping ping, ToIntFunction<ChannelData> f) {
		return ping.getNonNullChannelDatas().mapToInt(f).max().orElse(0);
	}

	private static int min(Ping ping, ToIntFunction<ChannelData> f) {
		return ping.getNonNullChannelDatas().mapToInt(f).min().orElse(0);
	}

	public static int getMaxCount(Ping ping) {
		return max(ping, ChannelData::getCount);
	}

	public static int getMinCount(Ping ping) {
		return min(ping, ChannelData::getCount);
	}

	/** The largest sample number after the data of a channel: offset plus count. */
	public static int getMaxIndex(Ping ping) {
		return max(ping, c -> c.getOffset() + c.getCount());
	}

	public static int getMinOffset(Ping ping) {
		return min(ping, ChannelData::getOffset);
	}

	public static float getMaxRange(Ping ping) {
		return (float) ping.getNonNullChannelDatas().mapToDouble(ChannelData::getMaxRange).max().orElse(0);
	}

	public static float getMinRange(Ping ping) {
		return (float) ping.getNonNullChannelDatas().mapToDouble(ChannelData::getMinRange).min().orElse(0);
	}

	/** The smallest of the maximum ranges of the channels. */
	public static float getMinMaxRange(Ping ping) {
		return (float) ping.getNonNullChannelDatas().mapToDouble(ChannelData::getMaxRange).min().orElse(0);
	}

	public static boolean hasSamples(Ping ping) {
		return getMaxCount(ping) > 0;
	}

	/** The heading (degrees) of the last NMEA heading sentence (HDT or HDG) of the ping. */
	public static OptionalDouble getHeadingFromNmea(Ping ping) {
		OptionalDouble result = OptionalDouble.empty();
		for (UnknownDatagram d : ping.getPingItems(UnknownDatagram.class).toList()) {
			if (d.getDatagramType().getName().equals("NME0")) {
				var body = d.toByteBuffer();
				String[] f = new String(body.array(), 0, body.limit(), java.nio.charset.StandardCharsets.ISO_8859_1).trim().split("[,*]");
				if ((f[0].endsWith("HDT") || f[0].endsWith("HDG")) && f.length > 1 && !f[1].isEmpty()) {
					try {
						result = OptionalDouble.of(Double.parseDouble(f[1]));
					} catch (NumberFormatException ex) {
						// not a heading
					}
				}
			}
		}
		return result;
	}

	/** The heading of the ping from its NMEA data, else the course from the positions of the pings around it. */
	public static OptionalDouble getHeading(Ping ping, SegmentData segmentData) {
		OptionalDouble nmea = getHeadingFromNmea(ping);
		if (nmea.isPresent()) {
			return nmea;
		}
		List<? extends PingIndex> indices = segmentData.getPingIndices();
		int i = segmentData.pingNumberToIndex(ping.getPingNumber());
		GeoPoint from = i > 0 && i - 1 < indices.size() ? indices.get(i - 1).getGeographicalPosition() : null;
		GeoPoint to = i + 1 < indices.size() ? indices.get(i + 1).getGeographicalPosition() : null;
		from = from != null ? from : ping.getPingIndex().getGeographicalPosition();
		to = to != null ? to : ping.getPingIndex().getGeographicalPosition();
		if (from == null || to == null || from.equals(to)) {
			return OptionalDouble.empty();
		}
		double dx = (to.getLongitude() - from.getLongitude()) * Math.cos(Math.toRadians(from.getLatitude()));
		double dy = to.getLatitude() - from.getLatitude();
		return OptionalDouble.of((Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360);
	}

	/** The distance (m) that a ping covers: half way to the previous ping and half way to the next. */
	public static double getPingWidthMeters(DataFileSet set, PingIndex index) {
		PingIndex previous = set.previousOrNull(index);
		PingIndex next = set.nextOrNull(index);
		double from = previous != null ? previous.getVesselDistance() : index.getVesselDistance();
		double to = next != null ? next.getVesselDistance() : index.getVesselDistance();
		int intervals = (previous != null ? 1 : 0) + (next != null ? 1 : 0);
		return intervals == 0 ? 0 : (to - from) / intervals * METERS_PER_NMI;
	}

	/** The ping of the set nearest to {@code position}; {@code near} if no ping has a position. */
	public static PingIndex geoPosToProjectedPingIndex(GeoPoint position, PingIndex near, DataFileSet set) {
		PingIndex best = near;
		double bestDistance = Double.MAX_VALUE;
		double cosLat = Math.cos(Math.toRadians(position.getLatitude()));
		for (PingIndex p : set.getPingIndices()) {
			GeoPoint g = p.getGeographicalPosition();
			if (g != null) {
				double dx = (g.getLongitude() - position.getLongitude()) * cosLat;
				double dy = g.getLatitude() - position.getLatitude();
				double d = dx * dx + dy * dy;
				if (d < bestDistance) {
					bestDistance = d;
					best = p;
				}
			}
		}
		return best;
	}
}
