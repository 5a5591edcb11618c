package no.torteno.lsss.framework.export;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.jspecify.annotations.Nullable;

/**
 * A file that an exporter writes: its name and extension; the exporter places it in the export folder.
 */
public final class ExportFile {

	private final String name;
	private final String extension;
	private @Nullable Path path;

	public ExportFile(String name, String extension) {
		this.name = name;
		this.extension = extension;
	}

	public String getName() {
		return name;
	}

	public String getExtension() {
		return extension;
	}

	/** The file, once the exporter placed it. */
	public Path getPath() {
		if (path == null)
			throw new IllegalStateException("Export file " + name + " has no folder yet");
		return path;
	}

	void setPath(Path path) {
		this.path = path;
	}

	public OutputStream newOutputStream() {
		try {
			Files.createDirectories(getPath().toAbsolutePath().getParent());
			return Files.newOutputStream(getPath());
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public PrintWriter newPrintWriter() {
		return new PrintWriter(newOutputStream(), false, StandardCharsets.UTF_8);
	}
}
