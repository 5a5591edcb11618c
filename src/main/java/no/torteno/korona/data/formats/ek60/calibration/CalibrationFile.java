package no.torteno.korona.data.formats.ek60.calibration;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;

import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.tools.logging.Log;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.jspecify.annotations.Nullable;

/**
 * The calibration file of a data folder ({@value #FILE_NAME}): for each transducer type ({@code <type name="omni">})
 * entries that apply from their start time on. It is read again when the file changes.
 */
public final class CalibrationFile {

	public static final String FILE_NAME = "calibration.xml";
	private final @Nullable Path file;
	private @Nullable FileTime readTime;
	/**
	 * Starts as an empty calibration root, so getContent never returns null, even before the first
	 * read.
	 */
	private Content content = new Content(DocumentHelper.createElement("calibration"));

	public CalibrationFile(@Nullable Path file) {
		this.file = file;
	}

	public static CalibrationFile forDirectory(Path directory) {
		return new CalibrationFile(directory.resolve(FILE_NAME));
	}

	/** The content as the file has it now; empty if there is no file or it cannot be read. */
	public synchronized Content getContent() {
		// A missing or non-regular file replaces the content with an empty one on every call.
		if (file == null || !Files.isRegularFile(file)) {
			return content = new Content(DocumentHelper.createElement("calibration"));
		}
		try {
			FileTime time = Files.getLastModifiedTime(file);
			// Reads again only when the modification time differs from the last successful read.
			// readTime starts as null, so the first call with a file always reads.
			if (!time.equals(readTime)) {
				content = new Content(read(file).getRootElement());
				// Set only after a successful parse, so a failed read is tried again on the next
				// call.
				readTime = time;
			}
		} catch (IOException | DocumentException ex) {
			// On a read or parse error the content read before is kept and returned.
			Log.global.log(Level.WARNING, "Error reading calibration file " + file, ex);
		}
		return content;
	}

	static Document read(Path file) throws DocumentException {
		return SAXReader.createDefault().read(file.toFile());
	}

	/** The parsed calibration file. */
	public static final class Content {
		private final Element root;

		Content(Element root) {
			this.root = root;
		}

		/** The entries of the transducer type {@code name}; none if the file has no such type. */
		public Type getType(String name) {
			// The first type whose name matches wins. Names are compared case-sensitively.
			for (Element type : root.elements("type")) {
				if (name.equals(type.attributeValue("name"))) {
					return new Type(type);
				}
			}
			return new Type(null);
		}
	}

	/** The entries of one transducer type, by start time. */
	public static final class Type {
		private final List<CalibrationEntry> entries;

		Type(@Nullable Element element) {
			// Sorted by start time so that getEntry can keep the last match. The sort is stable,
			// so among equal start times the one later in the file wins.
			entries = element == null ? List.of() : element.elements("entry").stream()
					.map(CalibrationEntry::new)
					.sorted(Comparator.comparingLong(CalibrationEntry::getStartMillis))
					.toList();
		}

		/** The last entry that starts at or before {@code timeMillis}; an empty entry if none. */
		public CalibrationEntry getEntry(long timeMillis) {
			CalibrationEntry result = CalibrationEntry.EMPTY;
			// With starts 100, 200 and 300 and a time of 250, the entry starting at 200 is
			// returned. A time before 100 gives EMPTY.
			for (CalibrationEntry entry : entries) {
				if (entry.getStartMillis() <= timeMillis) {
					result = entry;
				}
			}
			return result;
		}

		/** The entry for the time of the configuration of a raw file. */
		public CalibrationEntry getEntry(RawFileConfiguration configuration) {
			return getEntry(configuration.getTimeInMillis());
		}
	}
}
