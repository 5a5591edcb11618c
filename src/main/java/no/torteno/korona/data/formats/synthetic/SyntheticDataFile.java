/*
 * Loads a synthetic data file, a properties file whose "class" key names a SyntheticData class and
 * whose other keys become that class's parameters, and serves it as a segment of one file.
 * createSegmentData hands this handle to SyntheticFactory, which makes a new SyntheticData,
 * applies the parameters and stores the result back through setSyntheticData. getSyntheticData
 * therefore throws until createSegmentData has run once. createSegmentInfo and createPingReader
 * each go through createSegmentData, so each makes new data and replaces the stored one. write
 * goes the other way, storing the class name and the parameters of a live object.
 */
package no.torteno.korona.data.formats.synthetic;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import no.torteno.korona.data.DataException;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.PingReader;
import no.torteno.korona.data.track.SegmentData;
import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.korona.data.track.SegmentInfo;
import no.torteno.korona.data.util.NoticeHandler;
import no.torteno.tools.concurrent.AsyncHandle;

import org.jspecify.annotations.Nullable;

/**
 * A synthetic data file ({@value #EXTENSION}): properties that name the {@link SyntheticData} class
 * ({@code class}) and set its parameters (all other keys).
 */
public final class SyntheticDataFile extends SegmentHandle {

	public static final String EXTENSION = ".synthetic";
	private final Path file;
	private final String className;
	/**
	 * Parameters without the class key, in ascending key order because they are copied from a
	 * TreeMap; getParameters hands out this map itself, not a copy.
	 */
	private final Map<String, String> parameters = new LinkedHashMap<>();
	/**
	 * Null until the factory has made data from this file; each later creation replaces it.
	 */
	private @Nullable SyntheticData syntheticData;

	/** Reads the file; a file without a class is a {@link DataException}. */
	public SyntheticDataFile(Path file) {
		// The base name is the file name without the extension, so "sea.synthetic" gives "sea";
		// other names are kept whole.
		super(baseName(file));
		this.file = file;
		Properties properties = new Properties();
		try (Reader in = Files.newBufferedReader(file)) {
			properties.load(in);
		} catch (IOException ex) {
			throw new DataException("Cannot read synthetic data file " + file + ": " + ex.getMessage(), ex);
		}
		// A missing key yields "", so a missing class and a blank class both end in the exception
		// below.
		className = properties.getProperty("class", "");
		if (className.isBlank()) {
			throw new DataException("No synthetic data class in " + file);
		}
		new TreeMap<>(properties).forEach((k, v) -> {
			if (!k.equals("class")) {
				parameters.put(k.toString(), v.toString());
			}
		});
	}

	private static String baseName(Path file) {
		String name = file.getFileName().toString();
		return name.endsWith(EXTENSION) ? name.substring(0, name.length() - EXTENSION.length()) : name;
	}

	/** Writes a synthetic data file for the class and parameters of {@code data}. */
	public static void write(Path file, SyntheticData data) throws IOException {
		Map<String, String> values = new LinkedHashMap<>();
		// The object fills in its own parameters, which are stored after the class key.
		data.addParameters(values);
		Properties properties = new Properties();
		properties.setProperty("class", data.getClass().getName());
		values.forEach(properties::setProperty);
		try (Writer out = Files.newBufferedWriter(file)) {
			properties.store(out, "Synthetic data");
		}
	}

	public String getClassName() {
		return className;
	}

	public Map<String, String> getParameters() {
		return parameters;
	}

	/** The synthetic data made last from this file. */
	public SyntheticData getSyntheticData() {
		// Only set once createSegmentData has run through SyntheticFactory.
		if (syntheticData == null) {
			throw new IllegalStateException("No synthetic data made from " + file);
		}
		return syntheticData;
	}

	void setSyntheticData(SyntheticData syntheticData) {
		this.syntheticData = syntheticData;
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
		return List.of(file);
	}

	@Override
	public SegmentInfo createSegmentInfo() {
		// Builds complete new synthetic data only to read its configuration and the span of its
		// ping indices.
		SegmentData data = createSegmentData(NoticeHandler.ignore(), new AsyncHandle());
		return new SegmentInfo(data.getRawFileConfiguration(), PingRange.spanning(data.getPingIndices()));
	}

	@Override
	public synchronized SegmentData createSegmentData(NoticeHandler notices, AsyncHandle handle) {
		return SyntheticFactory.createSyntheticData(this);
	}

	@Override
	public PingReader createPingReader() {
		// The reader gets its own new segment data; closing the reader closes that data.
		return new PingReader(file, createSegmentData(NoticeHandler.ignore(), new AsyncHandle()));
	}
}
