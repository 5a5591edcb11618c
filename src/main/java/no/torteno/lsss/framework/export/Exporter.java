package no.torteno.lsss.framework.export;

import java.io.PrintWriter;
import java.nio.file.Path;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.List;

import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.Name;

/**
 * Writes data of a plugin to files in the export folder; the export dialog lists the exporters that plugins
 * create and runs the one chosen.
 */
public abstract class Exporter {

	private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyyMMdd'T'HHmmss")
			.withZone(ZoneOffset.UTC);
	/** NT time (100 ns ticks since 1601) at the start of 1970. */
	private static final long NT_EPOCH = 116_444_736_000_000_000L;

	private final FeaturePlugin plugin;
	private final Name name;
	private final String description;
	private Path dir = Path.of(".");
	private ExportSettings settings = new ExportSettings();

	protected Exporter(FeaturePlugin plugin, Name name, String description) {
		this.plugin = plugin;
		this.name = name;
		this.description = description;
	}

	public Name getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public FeaturePlugin getPlugin() {
		return plugin;
	}

	public LSSS getLSSS() {
		return plugin.getLSSS();
	}

	/** The parameters of this exporter that the export dialog shows. */
	protected List<? extends BaseParameter<?>> getSettingsParameters() {
		return List.of();
	}

	public List<? extends BaseParameter<?>> getParameters() {
		return getSettingsParameters();
	}

	/** Writes the files. */
	protected abstract void doExport(AsyncHandle handle, ProgressHandler progressHandler);

	/** Writes the files into {@code dir}, named as {@code settings} say. */
	public void export(Path dir, ExportSettings settings, AsyncHandle handle, ProgressHandler progressHandler) {
		this.dir = dir;
		this.settings = settings;
		doExport(handle, progressHandler);
	}

	/** Places each file in the export folder as {@code <prefix><name><suffix><extension>}. */
	protected void initExportFiles(String suffix, ExportFile... files) {
		for (ExportFile file : files)
			file.setPath(dir.resolve(settings.getPrefix() + file.getName() + suffix + file.getExtension()));
	}

	/** Places each file in the export folder, its name telling the time of the first ping of {@code range}. */
	protected void initExportFiles(PingRange range, ExportFile... files) {
		initExportFiles("_" + formatNTDate(range.begin().getNTDate()), files);
	}

	protected static String formatNTDate(long ntDate) {
		return TIME.format(Instant.ofEpochMilli((ntDate - NT_EPOCH) / 10_000));
	}

	/** Writes the comment lines that start every text export: the format version, the exporter and the time. */
	protected void writeStandardHeader(PrintWriter pw, String version) {
		pw.println("# " + name.displayName() + " export, format version " + version);
		pw.println("# Written by LSSS at " + Instant.now());
		pw.println("# " + description);
	}

	protected void writeColumnNames(PrintWriter pw, List<String> names) {
		writeValues(pw, names);
	}

	protected void writeValues(PrintWriter pw, List<String> values) {
		pw.println(String.join("\t", values));
	}

	@Override
	public String toString() {
		return name.displayName();
	}
}
