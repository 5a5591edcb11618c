package no.torteno.korona.data.formats.ek60;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.Collection;
import java.util.stream.Stream;

import no.torteno.korona.data.datagrams.DatagramTypeManager;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.korona.data.track.SegmentInfo;
import no.torteno.korona.data.util.NoticeHandler;
import no.torteno.tools.concurrent.AsyncHandle;

/**
 * EK60 raw files and their index files.
 */
public final class EK60Utils {

	public static final String RAW_EXTENSION = ".raw";
	public static final String IDX_EXTENSION = ".idx";
	public static final String BOT_EXTENSION = ".bot";

	private EK60Utils() {
	}

	/** The file beside {@code rawFile} with the same name and another extension, as EK60 names them. */
	public static Path sibling(Path rawFile, String extension) {
		String name = rawFile.getFileName().toString();
		int dot = name.lastIndexOf('.');
		return rawFile.resolveSibling((dot > 0 ? name.substring(0, dot) : name) + extension);
	}

	public static Path getIdxPath(Path rawFile) {
		return sibling(rawFile, IDX_EXTENSION);
	}

	/** The configuration and ping range of a segment from its index file. */
	public static SegmentInfo createSegmentInfo(Path idxFile, DatagramTypeManager types) throws IOException {
		if (!Files.isRegularFile(idxFile)) {
			throw new NoSuchFileException(idxFile.toString());
		}
		IdxFile idx = IdxFile.load(idxFile, types, NoticeHandler.ignore());
		return new SegmentInfo(idx.rawFileConfiguration(), PingRange.spanning(idx.idx0Datagrams()));
	}

	/** The EK60 raw file segments among {@code segments} that have no index file. */
	public static Stream<EK60SegmentHandle> getEK60WithMissingIdx(Collection<? extends SegmentHandle> segments) {
		return segments.stream()
				.filter(EK60SegmentHandle.class::isInstance)
				.map(EK60SegmentHandle.class::cast)
				.filter(s -> !Files.exists(getIdxPath(s.getMainFile())));
	}

	/** Reads a raw file and writes its index file. */
	public static void createIdxFile(Path rawFile, DatagramTypeManager types) throws IOException {
		try (EK60SegmentData data = new EK60SegmentData(rawFile, types, NoticeHandler.ignore(), new AsyncHandle(), false)) {
			new IdxFile(data.getRawFileConfiguration(), data.getPingIndices(), null, data.getOtherIdxPingItems()).write(getIdxPath(rawFile));
		}
	}
}
