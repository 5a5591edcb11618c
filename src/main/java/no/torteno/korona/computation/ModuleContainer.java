package no.torteno.korona.computation;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import no.torteno.korona.Korona;
import no.torteno.korona.config.ConfigFileSettings;
import no.torteno.tools.parameter.ParameterCollection;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * The modules of a module setup in processing order, from its XML (.cds file or CDS0 datagram): a "moduleSetup"
 * element of "module" elements, each named by its registered persistent name and holding its parameters.
 */
public final class ModuleContainer {
	public static final String ROOT = "moduleSetup";
	private static final String MODULE = "module";
	private static final String NAME = "name";

	private final ConfigFileSettings configFileSettings;
	private final ModuleInfoCollector moduleInfos;
	private final List<BaseModule> modules = new ArrayList<>();

	/** A container of the modules of korona's module plugins. */
	public ModuleContainer(Korona korona, ConfigFileSettings configFileSettings) {
		this(configFileSettings, ModuleInfoCollector.of(korona.getModulePlugins()));
	}

	/** A container of the modules that the collector holds. */
	public ModuleContainer(ConfigFileSettings configFileSettings, ModuleInfoCollector moduleInfos) {
		this.configFileSettings = configFileSettings;
		this.moduleInfos = moduleInfos;
	}

	public ModuleInfoCollector getModuleInfos() {
		return moduleInfos;
	}

	/** Adds the modules of a module setup element, after those already held. */
	public void appendXml(Element root) {
		for (Element element : root.elements(MODULE)) {
			String name = element.attributeValue(NAME);
			var info = moduleInfos.find(name);
			if (info == null) {
				throw new IllegalArgumentException("Unknown module " + name + " (is its plugin available?)");
			}
			BaseModule module = addModule(info);
			Element parameters = element.element(new ParameterCollection(module).getPersistentName());
			if (parameters != null) {
				new ParameterCollection(module).fromXml(parameters);
			}
		}
	}

	/** Adds a new module of a registration, with its default parameters, at the end. */
	public BaseModule addModule(ModuleInfoCollector.ModuleInfo info) {
		BaseModule module = info.createModule();
		module.setConfigFileSettings(configFileSettings);
		modules.add(module);
		return module;
	}

	/** The module setup element of the modules. */
	public Element toXml() {
		Element root = DocumentHelper.createElement(ROOT);
		for (BaseModule module : modules) {
			root.addElement(MODULE).addAttribute(NAME, module.getName().persistentName())
					.add(new ParameterCollection(module).toXml());
		}
		return root;
	}

	public List<BaseModule> getModules() {
		return modules;
	}

	public <T> Stream<T> getModules(Class<T> type) {
		return modules.stream().filter(type::isInstance).map(type::cast);
	}

	/** The first module of a type; null if there is none. */
	public <T> @Nullable T getModule(Class<T> type) {
		return getModules(type).findFirst().orElse(null);
	}
}
