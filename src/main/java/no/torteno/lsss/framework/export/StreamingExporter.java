package no.torteno.lsss.framework.export;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.parameter.Name;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

import tools.jackson.databind.ObjectWriter;
import tools.jackson.databind.json.JsonMapper;

/**
 * An exporter that can also write its data to any stream, as JSON through Jackson or as text.
 */
public abstract class StreamingExporter extends Exporter {

	private static final ObjectWriter WRITER = JsonMapper.builder().build().writerWithDefaultPrettyPrinter();

	protected StreamingExporter(FeaturePlugin plugin, Name name, String description) {
		super(plugin, name, description);
	}

	/** Writes the data to {@code stream}, JSON through {@code jacksonWriter}. */
	public abstract void exportToStream(AsyncHandle handle, ProgressHandler progressHandler, OutputStream stream,
			ObjectWriter jacksonWriter);

	/** Writes the data to {@code file}. */
	protected void exportToStream(AsyncHandle handle, ProgressHandler progressHandler, ExportFile file) {
		try (OutputStream stream = file.newOutputStream()) {
			exportToStream(handle, progressHandler, stream, WRITER);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/** The file that receives the module setup that processed the exported data. */
	protected ExportFile createCdsFileWrapper() {
		return new ExportFile("ModuleSetup", ".cds");
	}

	/** Writes the module setup (.cds) that processed the data of {@code range}; nothing if there is none. */
	protected void writeModuleSetup(ExportFile file, @Nullable Element moduleSetup, PingRange range) {
		if (moduleSetup == null)
			return;
		try (PrintWriter pw = file.newPrintWriter()) {
			pw.println("<!-- Module setup of the pings from " + formatNTDate(range.begin().getNTDate()) + " -->");
			pw.println(moduleSetup.asXML());
		}
	}
}
