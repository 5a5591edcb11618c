package no.torteno.korona.data.ping;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.track.SegmentData;
import no.torteno.tools.concurrent.AsyncHandle;

import org.jspecify.annotations.Nullable;

/**
 * Reads the pings of one segment one after another; closing it closes the segment.
 */
public final class PingReader implements PingSource, AutoCloseable {

	private final Path file;
	private final SegmentData segmentData;
	private int next;

	public PingReader(Path file, SegmentData segmentData) {
		this.file = file;
		this.segmentData = segmentData;
	}

	/** The file the pings come from. */
	public Path getFile() {
		return file;
	}

	public SegmentData getSegmentData() {
		return segmentData;
	}

	@Override
	public PingConfiguration getPingConfiguration() {
		return segmentData.getPingConfiguration();
	}

	/** The next ping; null after the last, or when {@code handle} is cancelled. */
	public @Nullable Ping readPing(AsyncHandle handle) {
		List<? extends PingIndex> indices = segmentData.getPingIndices();
		if (next >= indices.size() || handle.isCancelled()) {
			return null;
		}
		return segmentData.loadPing(indices.get(next++), handle);
	}

	@Override
	public void close() {
		segmentData.close();
	}
}
