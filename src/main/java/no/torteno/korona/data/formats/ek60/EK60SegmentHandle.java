/*
 * Stands for one EK60 raw file given by path and creates readers of it on demand. Segment info is
 * taken from the index file when that is a regular file; otherwise the raw file is opened and its
 * pings are spanned. Segment data and each ping reader open a new EK60SegmentData, which may use
 * the index file.
 */
package no.torteno.korona.data.formats.ek60;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import no.torteno.korona.data.datagrams.DatagramTypeManager;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.PingReader;
import no.torteno.korona.data.track.SegmentData;
import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.korona.data.track.SegmentInfo;
import no.torteno.korona.data.util.NoticeHandler;
import no.torteno.tools.concurrent.AsyncHandle;

/**
 * An EK60 raw file with its index (.idx) and bottom (.bot) files.
 */
public final class EK60SegmentHandle extends SegmentHandle {

	private final Path file;
	private final DatagramTypeManager types;

	public EK60SegmentHandle(Path file, DatagramTypeManager types) {
		// The segment name comes from the sibling path with an empty extension, while
		// getDisplayName shows the raw file's own name.
		super(EK60Utils.sibling(file, "").getFileName().toString());
		this.file = file;
		this.types = types;
	}

	@Override
	public String getDisplayName() {
		return file.getFileName().toString();
	}

	@Override
	public Path getMainFile() {
		return file;
	}

	@Override
	public List<Path> getFiles() {
		// Lists only the companion files that exist, in raw, index, bottom order.
		return Stream.of(file, EK60Utils.getIdxPath(file), EK60Utils.sibling(file, EK60Utils.BOT_EXTENSION))
				.filter(Files::exists).toList();
	}

	/** From the index file if there is one, else from reading the raw file. */
	@Override
	public SegmentInfo createSegmentInfo() throws IOException {
		Path idx = EK60Utils.getIdxPath(file);
		if (Files.isRegularFile(idx)) {
			return EK60Utils.createSegmentInfo(idx, types);
		}
		// Without an index, the raw file is read with notices dropped and a fresh handle. The
		// try-with-resources block closes the segment's reader once the range is taken.
		try (SegmentData data = createSegmentData(NoticeHandler.ignore(), new AsyncHandle())) {
			return new SegmentInfo(data.getRawFileConfiguration(), PingRange.spanning(data.getPingIndices()));
		}
	}

	@Override
	public SegmentData createSegmentData(NoticeHandler notices, AsyncHandle handle) {
		// Passing true lets the segment take its pings from the index file when one exists.
		return new EK60SegmentData(file, types, notices, handle, true);
	}

	@Override
	public PingReader createPingReader() {
		// Each reader owns a newly opened segment.
		return new PingReader(file, createSegmentData(NoticeHandler.ignore(), new AsyncHandle()));
	}
}
