package no.torteno.korona.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

import no.torteno.korona.data.datagrams.DatagramTypeManager;
import no.torteno.korona.data.formats.ek60.EK60SegmentHandle;
import no.torteno.korona.data.formats.ek60.EK60Utils;
import no.torteno.korona.data.formats.synthetic.SyntheticDataFile;
import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.korona.plugins.DatagramService;
import no.torteno.tools.concurrent.AsyncHandle;

import org.jspecify.annotations.Nullable;

/**
 * The data formats that korona reads: EK60 raw files (.raw, with their .idx and .bot files) and synthetic data
 * files (.synthetic). It opens their files as segments of pings.
 */
public final class DataFormatManager {

	private final DatagramTypeManager datagramTypeManager;

	/** A manager with the datagram types of korona and of the datagram plugins that may be used. */
	public DataFormatManager() {
		this(new DatagramTypeManager());
		DatagramService.loadPlugins().forEach(datagramTypeManager::addPlugin);
	}

	public DataFormatManager(DatagramTypeManager datagramTypeManager) {
		this.datagramTypeManager = datagramTypeManager;
	}

	public DatagramTypeManager getDatagramTypeManager() {
		return datagramTypeManager;
	}

	/** The segment of a data file of a known format; null for other files (such as index files). */
	public @Nullable SegmentHandle createSegmentHandle(Path file) {
		String name = file.getFileName().toString().toLowerCase();
		if (name.endsWith(EK60Utils.RAW_EXTENSION)) {
			return new EK60SegmentHandle(file, datagramTypeManager);
		} else if (name.endsWith(SyntheticDataFile.EXTENSION)) {
			return new SyntheticDataFile(file);
		}
		return null;
	}

	/** The segment of a data file; a file of no known format is refused with a {@link DataException}. */
	public SegmentHandle getSegmentHandle(Path file) {
		SegmentHandle segment = createSegmentHandle(file);
		if (segment == null) {
			throw new DataException("Unknown data format: " + file);
		}
		return segment;
	}

	/** The segments of the files of known formats among {@code paths} and in the folders among them, sorted. */
	public List<SegmentHandle> createSegmentHandles(List<Path> paths, AsyncHandle handle) {
		List<SegmentHandle> result = new ArrayList<>();
		for (Path path : paths) {
			if (handle.isCancelled()) {
				break;
			}
			if (Files.isDirectory(path)) {
				try (Stream<Path> files = Files.list(path)) {
					files.sorted().map(this::createSegmentHandle).forEach(s -> {
						if (s != null) {
							result.add(s);
						}
					});
				} catch (IOException ex) {
					throw new DataException("Cannot list " + path + ": " + ex.getMessage(), ex);
				}
			} else {
				SegmentHandle segment = createSegmentHandle(path);
				if (segment != null) {
					result.add(segment);
				}
			}
		}
		result.sort(null);
		return result;
	}

	/** File chooser filters of the formats. */
	public List<FileFilter> getFileFilters() {
		return List.of(new FileNameExtensionFilter("EK60 raw files (*.raw)", "raw"),
				new FileNameExtensionFilter("Synthetic data files (*.synthetic)", "synthetic"));
	}
}
