package no.torteno.lsss.framework.config.survey.preprocessing;

import java.awt.Component;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;

import no.torteno.korona.Korona;
import no.torteno.korona.computation.ModuleInfoCollector;
import no.torteno.korona.computation.ModuleRunner;
import no.torteno.korona.config.ConfigFileService;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.korona.data.datamanager.DataFile;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.application.AppPreprocessingConf;
import no.torteno.lsss.framework.config.survey.SurveyDirectoryParameter;
import no.torteno.lsss.framework.config.survey.data.DataConf;
import no.torteno.lsss.framework.config.survey.data.DataType;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.parameter.FileParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ParameterCollection;
import no.torteno.tools.parameter.gui.ConfigurableGUI;
import no.torteno.tools.xml.XmlUtils;

import org.jspecify.annotations.Nullable;

/**
 * One preprocessing setup of a plugin: the configuration file settings (.cfs) that name its korona files, and
 * the run of its module setup over the selected raw files into the processed folder with korona's module
 * runner.
 */
public final class PreprocessingSetup {

	private final FeaturePlugin plugin;
	private final LSSS lsss;
	private final DataConf dataConf;
	private final PreprocessingDefinition definition;

	/** The configuration file settings (.cfs) of the survey. */
	public final CfsFileParameter cfsFile;

	PreprocessingSetup(FeaturePlugin plugin, Name name, DataConf dataConf, PreprocessingDefinition definition) {
		this.plugin = plugin;
		this.lsss = plugin.getLSSS();
		this.dataConf = dataConf;
		this.definition = definition;
		cfsFile = new CfsFileParameter(new Name(name.persistentName() + "CfsFile", "Configuration file settings"));
	}

	/** The settings of the files of the plugin's config file services, as the .cfs file sets them. */
	public ConfigFileSettings createConfigFileSettings() throws IOException {
		ConfigFileSettings settings = new ConfigFileSettings(services());
		Path file = cfsFile.getFile();
		if (file != null && Files.exists(file))
			new ParameterCollection(settings).fromXml(XmlUtils.readDocument(file).getRootElement());
		return settings;
	}

	/** The plugin's config file services: those of its context. */
	private List<ConfigFileService> services() {
		Korona korona = lsss.getKorona();
		return korona.getConfigFileServices().stream().filter(s -> s.getContext().equals(definition.context())).toList();
	}

	/** The module setup (.cds) that the settings name. */
	private Path moduleSetup(ConfigFileSettings settings) {
		for (ConfigFileService service : services()) {
			Path file = service.isModuleConfiguration() ? settings.getFile(service.getName()) : null;
			if (file != null)
				return file;
		}
		throw new IllegalStateException("The configuration file settings name no module setup");
	}

	private ModuleRunner createRunner(ConfigFileSettings settings) {
		ModuleInfoCollector modules = new ModuleInfoCollector();
		lsss.getKorona().getModulePlugins().forEach(modules::addPlugin);
		return new ModuleRunner(modules, settings, lsss.getKorona().getDataFormatManager());
	}

	/**
	 * Runs the module setup over {@code files}, or over the selected raw files, into the processed folder, in
	 * the background; the data configuration lists the new files when it is done.
	 */
	public AsyncHandle start(Optional<List<SegmentHandle>> files) {
		List<SegmentHandle> inputs = files.orElseGet(() -> dataConf.getSelectedSegmentHandles(DataType.RAW, false));
		SurveyDirectoryParameter processed = dataConf.getProcessedDir();
		Path output = processed == null ? null : processed.getFile();
		if (output == null) {
			lsss.showError("No folder for the processed files of " + dataConf.getDisplayName());
			return new AsyncHandle();
		}
		ModuleRunner runner;
		Path setup;
		try {
			ConfigFileSettings settings = createConfigFileSettings();
			setup = moduleSetup(settings);
			runner = createRunner(settings);
		} catch (IOException | RuntimeException ex) {
			lsss.showError("Cannot start preprocessing", ex);
			return new AsyncHandle();
		}
		List<Path> paths = inputs.stream().map(SegmentHandle::getMainFile).toList();
		Exec.LONG_RUNNING_THREAD_POOL.execute(() -> {
			try {
				runner.run(setup, paths, output);
			} catch (IOException | RuntimeException ex) {
				lsss.showError("Preprocessing failed", ex);
			}
			dataConf.refresh();
		});
		return runner.getAsyncHandle();
	}

	/** Runs the module setup over the file of {@code ping} into a temporary folder and tells what it wrote. */
	public void showPing(@Nullable Ping ping) {
		if (ping == null)
			return;
		DataFile file = dataConf.getDataSetManager().getDataFileSet().getDataFile(ping.getPingIndex());
		if (file == null) {
			lsss.showError("The ping is not in the files of " + dataConf.getDisplayName());
			return;
		}
		SegmentHandle segment = file.getSegmentHandle();
		Exec.LONG_RUNNING_THREAD_POOL.execute(() -> {
			try {
				ConfigFileSettings settings = createConfigFileSettings();
				Path out = Files.createTempDirectory("lsss-preprocessing");
				List<Path> written = createRunner(settings).run(moduleSetup(settings), List.of(segment.getMainFile()), out);
				javax.swing.SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(lsss.getFrame(),
						"Preprocessing of " + segment.getDisplayName() + " wrote:\n" + written));
			} catch (IOException | RuntimeException ex) {
				lsss.showError("Preprocessing failed", ex);
			}
		});
	}

	/**
	 * The .cfs file of a survey, by default the one the plugin's application settings name; its editor edits
	 * which korona file each of the plugin's services uses.
	 */
	public final class CfsFileParameter extends FileParameter {

		CfsFileParameter(Name name) {
			super(name, null, Mode.FILE, "The configuration file settings (.cfs) of the preprocessing");
		}

		@Override
		public @Nullable Path getFile() {
			Path set = super.getFile();
			if (set != null)
				return set;
			return lsss.getConfigurationManager().getApplicationConfiguration().getAppPreprocessingConf()
					.getSubConfigurationUnits().stream()
					.filter(u -> u instanceof AppPreprocessingConf && u.getPlugin() == plugin)
					.map(u -> ((AppPreprocessingConf) u).defaultCfsFile.getFile()).filter(f -> f != null).findFirst()
					.orElse(definition.defaultCfsFile());
		}

		public boolean exists() {
			Path file = getFile();
			return file != null && Files.exists(file);
		}

		public FileParameter.Editor getEditor() {
			return new FileParameter.Editor() {
				@Override
				public boolean edit(@Nullable Component parent, boolean editable) {
					try {
						ConfigFileSettings settings = createConfigFileSettings();
						ParameterCollection parameters = new ParameterCollection(settings);
						int answer = JOptionPane.showConfirmDialog(parent,
								new JScrollPane(new ConfigurableGUI().createComponent(parameters)),
								getDisplayName(), JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE);
						if (answer != JOptionPane.OK_OPTION || !editable || getFile() == null)
							return false;
						XmlUtils.writeDocument(parameters.toXml(), getFile());
						notifyChanged();
						return true;
					} catch (IOException ex) {
						lsss.showError("Cannot edit " + getFile(), ex);
						return false;
					}
				}

				@Override
				public boolean createNew(@Nullable Component parent) {
					JFileChooser chooser = new JFileChooser();
					if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION)
						return false;
					try {
						Path file = chooser.getSelectedFile().toPath();
						XmlUtils.writeDocument(new ParameterCollection(createConfigFileSettings()).toXml(), file);
						setValue(Optional.of(file));
						return true;
					} catch (IOException ex) {
						lsss.showError("Cannot write " + chooser.getSelectedFile(), ex);
						return false;
					}
				}
			};
		}
	}
}
