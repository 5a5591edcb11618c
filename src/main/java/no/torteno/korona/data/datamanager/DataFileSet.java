package no.torteno.korona.data.datamanager;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import no.torteno.korona.data.DataException;
import no.torteno.korona.data.ping.DefaultPingIndex;
import no.torteno.korona.data.ping.ExtrapolatedPingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingMapping;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.WrapAround;
import no.torteno.korona.data.track.SegmentData;
import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.tools.concurrent.AsyncHandle;

import org.jspecify.annotations.Nullable;

/**
 * The opened segments of a data manager as one sequence of pings. The set numbers the pings consecutively from
 * the number of its first ping, and corrects their vessel distances for wraps of the log.
 */
public final class DataFileSet implements PingContainer {

	public static final DataFileSet EMPTY = new DataFileSet(List.of(), List.of());
	private final List<DataFile> dataFiles = new ArrayList<>();
	private final List<PingIndex> pingIndices = new ArrayList<>();
	private final List<PingIndex> segmentIndices = new ArrayList<>();
	private final List<Integer> fileStarts = new ArrayList<>();
	private final PingRange totalRange;

	/** The set of the segments in order; {@code data} holds the opened segment of each handle. */
	public DataFileSet(List<? extends SegmentHandle> handles, List<? extends SegmentData> data) {
		long number = data.stream().flatMap(d -> d.getPingIndices().stream()).findFirst().map(PingIndex::getPingNumber).orElse(0L);
		List<List<PingIndex>> perFile = new ArrayList<>();
		for (SegmentData segment : data) {
			WrapAround wrap = segment.getWrapAround();
			List<PingIndex> indices = new ArrayList<>();
			fileStarts.add(pingIndices.size());
			for (PingIndex p : segment.getPingIndices()) {
				double distance = wrap != null ? wrap.correct(p.getVesselDistance()) : p.getVesselDistance();
				indices.add(new DefaultPingIndex(p.getNTDate(), number++, distance, p.getGeographicalPosition()));
				segmentIndices.add(p);
			}
			pingIndices.addAll(indices);
			perFile.add(indices);
		}
		PingRange range = PingRange.spanning(pingIndices);
		totalRange = range;
		for (int i = 0; i < data.size(); i++) {
			PingIndex end = i + 1 < data.size() && !perFile.get(i + 1).isEmpty() ? perFile.get(i + 1).getFirst() : range.end();
			dataFiles.add(new DataFile(handles.get(i), data.get(i), perFile.get(i), end));
		}
	}

	public List<DataFile> getDataFiles() {
		return dataFiles;
	}

	public boolean isEmpty() {
		return pingIndices.isEmpty();
	}

	/** All pings in order. */
	public List<PingIndex> getPingIndices() {
		return pingIndices;
	}

	public Stream<PingIndex> getPingIndexStream(PingRange range) {
		return pingIndices.stream().filter(range::contains);
	}

	public List<PingIndex> getPingIndices(PingRange range) {
		return getPingIndexStream(range).toList();
	}

	/** From the first ping to just after the last. */
	public PingRange getTotalRange() {
		return totalRange;
	}

	/** The configuration of the first file. */
	public PingConfiguration getPingConfiguration() {
		if (dataFiles.isEmpty()) {
			throw new DataException("No data files");
		}
		return dataFiles.getFirst().getPingConfiguration();
	}

	public <T> @Nullable T getConfigurationItem(Class<T> type) {
		return dataFiles.isEmpty() ? null : getPingConfiguration().getConfigurationItem(type);
	}

	public int getTransducerCount() {
		return getPingConfiguration().getRawFileConfiguration().getTransducerCount();
	}

	private int position(PingIndex index) {
		return isEmpty() ? -1 : (int) (index.getPingNumber() - pingIndices.getFirst().getPingNumber());
	}

	private int fileOf(int position) {
		int file = 0;
		while (file + 1 < fileStarts.size() && fileStarts.get(file + 1) <= position) {
			file++;
		}
		return file;
	}

	public @Nullable DataFile getDataFile(PingIndex index) {
		int p = position(index);
		return p >= 0 && p < pingIndices.size() ? dataFiles.get(fileOf(p)) : null;
	}

	/** Loads a ping of the set. */
	public Ping getPing(PingIndex index) {
		int p = position(index);
		if (p < 0 || p >= pingIndices.size() || index instanceof ExtrapolatedPingIndex) {
			throw new DataException("No ping " + index + " in the data files");
		}
		SegmentData segment = dataFiles.get(fileOf(p)).getSegmentData();
		return new Ping(pingIndices.get(p), segment.loadPingData(segmentIndices.get(p), new AsyncHandle()));
	}

	/** The ping with number {@code pingNumber}, or the end of the set for the number after the last ping. */
	public @Nullable PingIndex getPingIndexOrNull(long pingNumber) {
		int p = isEmpty() ? -1 : (int) (pingNumber - pingIndices.getFirst().getPingNumber());
		return p >= 0 && p < pingIndices.size() ? pingIndices.get(p) : p == pingIndices.size() && p > 0 ? totalRange.end() : null;
	}

	/** The ping with number {@code pingNumber}, or the first or last ping for numbers outside the set. */
	public PingIndex getPingIndexClamped(long pingNumber) {
		if (isEmpty()) {
			throw new DataException("No pings in the data files");
		}
		long first = pingIndices.getFirst().getPingNumber();
		return pingIndices.get(Math.clamp(pingNumber - first, 0, pingIndices.size() - 1));
	}

	public @Nullable PingIndex getPingIndexOrNullExcludingEnd(long pingNumber) {
		PingIndex index = getPingIndexOrNull(pingNumber);
		return index == totalRange.end() ? null : index;
	}

	public PingIndex getPingIndex(long pingNumber) {
		PingIndex index = getPingIndexOrNull(pingNumber);
		if (index == null) {
			throw new DataException("No ping number " + pingNumber + " in the data files");
		}
		return index;
	}

	public @Nullable PingIndex nextOrNull(PingIndex index) {
		int p = position(index) + 1;
		return p >= 1 && p < pingIndices.size() ? pingIndices.get(p) : null;
	}

	public PingIndex nextOrSame(PingIndex index) {
		PingIndex next = nextOrNull(index);
		return next != null ? next : index;
	}

	public @Nullable PingIndex previousOrNull(PingIndex index) {
		int p = position(index) - 1;
		return p >= 0 && p < pingIndices.size() - 1 ? pingIndices.get(p) : null;
	}

	public PingIndex previousOrSame(PingIndex index) {
		PingIndex previous = previousOrNull(index);
		return previous != null ? previous : index;
	}

	/** The ping whose value along {@code mapping} is closest to {@code value}; the set must have pings. */
	@Override
	public PingIndex getClosestPingIndex(double value, PingMapping mapping) {
		int i = lastAtOrBefore(value, mapping);
		if (i < 0) {
			return pingIndices.getFirst();
		}
		if (i + 1 < pingIndices.size() && mapping.valueOf(pingIndices.get(i + 1)) - value < value - mapping.valueOf(pingIndices.get(i))) {
			return pingIndices.get(i + 1);
		}
		return pingIndices.get(i);
	}

	/** The ping whose interval, up to the next ping, holds {@code value}; an extrapolated index outside the set. */
	public PingIndex getContainingPingIndex(double value, PingMapping mapping) {
		int i = lastAtOrBefore(value, mapping);
		PingIndex first = pingIndices.getFirst();
		if (i < 0) {
			return new ExtrapolatedPingIndex(first.getNTDate(), first.getPingNumber() - 1, first.getVesselDistance(), first.getGeographicalPosition());
		}
		if (i == pingIndices.size() - 1 && value >= mapping.valueOf(totalRange.end())) {
			PingIndex end = totalRange.end();
			return new ExtrapolatedPingIndex(end.getNTDate(), end.getPingNumber() + 1, end.getVesselDistance(), end.getGeographicalPosition());
		}
		return pingIndices.get(i);
	}

	/** Position of the last ping whose value is at most {@code value}; -1 if none. */
	private int lastAtOrBefore(double value, PingMapping mapping) {
		if (isEmpty()) {
			throw new DataException("No pings in the data files");
		}
		int low = 0;
		int high = pingIndices.size() - 1;
		int result = -1;
		while (low <= high) {
			int mid = (low + high) >>> 1;
			if (mapping.valueOf(pingIndices.get(mid)) <= value) {
				result = mid;
				low = mid + 1;
			} else {
				high = mid - 1;
			}
		}
		return result;
	}

	/** The vessel distance of a ping as its file has it, before the correction for wraps of the log. */
	public double getVesselDistanceUncorrectedForWrapAround(PingIndex index) {
		int p = position(index);
		return p >= 0 && p < segmentIndices.size() ? segmentIndices.get(p).getVesselDistance() : index.getVesselDistance();
	}
}
