package no.torteno.korona.data.track;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.ping.PingReader;
import no.torteno.korona.data.util.NoticeHandler;
import no.torteno.tools.concurrent.AsyncHandle;

/**
 * A segment of data (a file with the files that belong to it, such as its .idx file) that can be opened.
 * Handles sort by base name.
 */
public abstract class SegmentHandle implements Comparable<SegmentHandle> {

	private final String baseName;

	protected SegmentHandle(String baseName) {
		this.baseName = baseName;
	}

	public String getBaseName() {
		return baseName;
	}

	public abstract String getDisplayName();

	/** The file that holds the data. */
	public abstract Path getMainFile();

	/** All files of the segment. */
	public abstract List<Path> getFiles();

	/** The configuration and ping range, read from an index where there is one. */
	public abstract SegmentInfo createSegmentInfo() throws IOException;

	/** Opens the segment; problems that do not stop the reading go to {@code notices}. */
	public abstract SegmentData createSegmentData(NoticeHandler notices, AsyncHandle handle);

	/** A reader of the pings of the segment one after another. */
	public abstract PingReader createPingReader();

	@Override
	public int compareTo(SegmentHandle other) {
		int c = baseName.compareTo(other.baseName);
		return c != 0 ? c : getMainFile().compareTo(other.getMainFile());
	}

	@Override
	public String toString() {
		return getDisplayName();
	}
}
