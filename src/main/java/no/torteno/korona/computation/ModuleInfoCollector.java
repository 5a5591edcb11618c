package no.torteno.korona.computation;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import no.torteno.korona.plugins.ModulePlugin;
import no.torteno.tools.parameter.Name;

import org.jspecify.annotations.Nullable;

/** The modules that module plugins register, by group, with their names, categories and descriptions. */
public final class ModuleInfoCollector {

	/** A registered module: a module setup names it by the persistent name. */
	public record ModuleInfo(Class<? extends BaseModule> type, Name name, Set<ModuleCategory> categories, String description,
			String group) {

		/** A new module of this kind, named by this registration. */
		public BaseModule createModule() {
			try {
				BaseModule module = type.getDeclaredConstructor().newInstance();
				module.setName(name);
				return module;
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException("Cannot create module " + name.persistentName(), e);
			}
		}
	}

	/** The registrations of one group. */
	public final class Group {
		private final String name;

		private Group(String name) {
			this.name = name;
		}

		public Group add(Class<? extends BaseModule> type, Name moduleName, Set<ModuleCategory> categories, String description) {
			infos.add(new ModuleInfo(type, moduleName, Set.copyOf(categories), description, name));
			return this;
		}
	}

	private final List<ModuleInfo> infos = new ArrayList<>();

	/** The modules that the plugins register. */
	public static ModuleInfoCollector of(List<? extends ModulePlugin> plugins) {
		var collector = new ModuleInfoCollector();
		plugins.forEach(collector::addPlugin);
		return collector;
	}

	/** Adds the modules that the plugin registers. */
	public ModuleInfoCollector addPlugin(ModulePlugin plugin) {
		plugin.addModuleInfos(this);
		return this;
	}

	/** The ungrouped modules. */
	public Group top() {
		return new Group("");
	}

	public Group group(String name) {
		return new Group(name);
	}

	public List<ModuleInfo> getModuleInfos() {
		return List.copyOf(infos);
	}

	/** The module registered under a persistent name; null if none. */
	public @Nullable ModuleInfo find(String persistentName) {
		return infos.stream().filter(i -> i.name().persistentName().equals(persistentName)).findFirst().orElse(null);
	}
}
