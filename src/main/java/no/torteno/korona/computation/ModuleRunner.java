package no.torteno.korona.computation;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.Korona;
import no.torteno.korona.computation.display.VisualizerModule;
import no.torteno.korona.computation.misc.TemporaryComputationsConfigurationItem;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.korona.data.DataFormatManager;
import no.torteno.korona.data.datagrams.Cds0Datagram;
import no.torteno.korona.data.formats.ek60.EK60Utils;
import no.torteno.korona.data.formats.ek60.io.FileDatagramWriter;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingReader;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.viewer.KoronaPlaybox;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.xml.XmlUtils;
import no.privenix.remote.analysis.PingAnalysisModule;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * Runs a module setup over data files (synthetic data too) and writes the processed pings, with the datagrams the
 * modules added and the setup as CDS0, to a raw file of the same base name, and the results of the analysis modules
 * over each file to files beside it.
 */
public final class ModuleRunner {
	private final ModuleInfoCollector moduleInfos;
	private final ConfigFileSettings configFileSettings;
	private final DataFormatManager dataFormatManager;
	private final AsyncHandle handle = new AsyncHandle();
	private @Nullable KoronaPlaybox playbox;

	public ModuleRunner(ModuleInfoCollector moduleInfos, ConfigFileSettings configFileSettings, DataFormatManager dataFormatManager) {
		this.moduleInfos = moduleInfos;
		this.configFileSettings = configFileSettings;
		this.dataFormatManager = dataFormatManager;
	}

	/** Shows the processing in a playbox, with the setup's visualizer modules. */
	public void setPlaybox(KoronaPlaybox playbox) {
		this.playbox = playbox;
	}

	/** The handle that cancels the run. */
	public AsyncHandle getAsyncHandle() {
		return handle;
	}

	/** Runs a module setup file (.cds) over the inputs; returns the raw files written to the output folder. */
	public List<Path> run(Path setupFile, List<Path> inputs, Path outputDir) throws IOException {
		return run(XmlUtils.readDocument(setupFile).getRootElement(), inputs, outputDir);
	}

	/** Runs a module setup over the inputs; returns the raw files written to the output folder. */
	public List<Path> run(Element setup, List<Path> inputs, Path outputDir) throws IOException {
		var container = new ModuleContainer(configFileSettings, moduleInfos);
		container.appendXml(setup);
		KoronaPlaybox p = playbox;
		if (p != null) {
			// on the event thread, after the work that the visualizers' views queued there
			GuiUtils.invokeNowOrWait(() -> p.show("Korona playbox", container.getModules(VisualizerModule.class).toList()));
		}
		Files.createDirectories(outputDir);
		List<Path> outputs = new ArrayList<>();
		for (Path input : inputs) {
			var segment = dataFormatManager.getSegmentHandle(input);
			Path output = outputDir.resolve(segment.getBaseName() + EK60Utils.RAW_EXTENSION);
			if (Files.exists(output) && Files.isSameFile(output, input)) {
				throw new IllegalArgumentException("The output " + output + " would replace its input");
			}
			try (PingReader reader = segment.createPingReader(); var writer = new FileDatagramWriter(output)) {
				process(container, setup, reader, outputDir, writer);
			}
			writeAnalysisResults(container, input, outputDir);
			outputs.add(output);
		}
		return outputs;
	}

	private void process(ModuleContainer container, Element setup, PingReader reader, Path outputDir, FileDatagramWriter writer)
			throws IOException {
		var context = new ComputationContext(container, reader, handle, outputDir, playbox);
		// Where modules keep configuration items that they take out of the configuration
		reader.getPingConfiguration().getConfigurationItems()
				.add(new TemporaryComputationsConfigurationItem(reader.getPingConfiguration().getRawFileConfiguration().getNTDate()));
		PingSource source = reader;
		for (BaseModule module : container.getModules()) {
			if (module.active.getBooleanValue()) {
				try {
					var computation = module.createComputation(context, source);
					if (computation != null) {
						source = computation;
					}
				} catch (IgnoreModuleComputationException e) {
					// The module has nothing to do with this data
				}
			}
		}
		PingConfiguration configuration = source.getPingConfiguration().createCopy();
		configuration.getConfigurationItems().add(
				new Cds0Datagram(configuration.getRawFileConfiguration().getNTDate(), XmlUtils.toCompactString(setup)));
		writer.writeConfiguration(configuration);
		for (Ping ping; (ping = next(source)) != null;) {
			writer.writePing(ping);
		}
	}

	/** Writes the results of each active analysis module over an input to {@code <input file>-<analysis name><extension>}. */
	private static void writeAnalysisResults(ModuleContainer container, Path input, Path outputDir) throws IOException {
		for (PingAnalysisModule module : container.getModules(PingAnalysisModule.class).filter(m -> m.active.getBooleanValue()).toList()) {
			String name = module.nameParameter.getValue().isBlank() ? module.getName().persistentName() : module.nameParameter.getValue();
			try (var out = new PrintWriter(Files.newBufferedWriter(outputDir.resolve(input.getFileName() + "-" + name + module.getFileExtension())))) {
				module.writeResults(out);
			}
		}
	}

	private @Nullable Ping next(PingSource source) {
		return source instanceof GeneralPingModuleComputation computation ? computation.nextPing() : ((PingReader) source).readPing(handle);
	}

	/**
	 * Runs a module setup: {@code [--playbox] <setup.cds> <output folder> <input file or folder>...}, with the
	 * modules of the plugins whose licence check lets them be used.
	 */
	public static void main(String[] args) throws IOException {
		List<String> rest = new ArrayList<>(List.of(args));
		boolean showPlaybox = rest.remove("--playbox");
		if (rest.size() < 3) {
			System.err.println("Usage: ModuleRunner [--playbox] <setup.cds> <output folder> <input file or folder>...");
			System.exit(2);
		}
		var korona = new Korona();
		var moduleInfos = ModuleInfoCollector.of(korona.getModulePlugins());
		System.out.println("Module plugins that may be used: " + korona.getModulePlugins().size() + ", with "
				+ moduleInfos.getModuleInfos().size() + " modules");
		var formats = korona.getDataFormatManager();
		var runner = new ModuleRunner(moduleInfos, korona.createConfigFileSettings(), formats);
		if (showPlaybox) {
			runner.setPlaybox(new KoronaPlaybox());
		}
		List<Path> inputs = formats.createSegmentHandles(rest.subList(2, rest.size()).stream().map(Path::of).toList(), runner.getAsyncHandle())
				.stream().map(s -> s.getMainFile()).toList();
		for (Path output : runner.run(Path.of(rest.get(0)), inputs, Path.of(rest.get(1)))) {
			System.out.println("Wrote " + output);
		}
	}
}
