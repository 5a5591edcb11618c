package no.torteno.lsss.modules;

import java.util.ArrayList;
import java.util.List;

import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.tools.parameter.Name;

import org.jspecify.annotations.Nullable;

/**
 * The data modules, view modules and overlays that a plugin registers; LSSS creates the modules from it.
 */
public final class ModuleCollection<P extends FeaturePlugin> {

	private final P plugin;
	private final List<Entry> entries = new ArrayList<>();

	public ModuleCollection(P plugin) {
		this.plugin = plugin;
	}

	public P getPlugin() {
		return plugin;
	}

	/** The registrations, in the order they were made. */
	public List<Entry> getEntries() {
		return List.copyOf(entries);
	}

	public DataModules dataModules() {
		return new DataModules();
	}

	public ViewModules viewModules(Where where) {
		return new ViewModules(where);
	}

	/** Registers overlays on the view modules of class {@code owner}. */
	public <M extends BaseViewModule> Overlays<M> overlays(Class<M> owner) {
		return new Overlays<>(owner);
	}

	private void add(Name name, String description, OnStartup onStartup, @Nullable Where where,
			@Nullable Class<? extends BaseViewModule> owner, @Nullable Position position, @Nullable String relativeTo,
			Creator creator) {
		entries.add(new Entry(new ModuleInfo<>(plugin, name, description, onStartup), where, owner, position, relativeTo,
				creator));
	}

	/** Creates a data module. */
	@FunctionalInterface
	public interface DataModuleFactory<P extends FeaturePlugin> {
		BaseDataModule create(ModuleInfo<P> info);
	}

	/** Creates a view module. */
	@FunctionalInterface
	public interface ViewModuleFactory<P extends FeaturePlugin> {
		BaseViewModule create(ModuleInfo<P> info);
	}

	/** Creates an overlay on a view module. */
	@FunctionalInterface
	public interface OverlayFactory<P extends FeaturePlugin, M extends BaseViewModule> {
		BaseOverlay<?> create(ModuleInfo<P> info, M owner);
	}

	/** Creates the module of an entry; {@code owner} is the module an overlay is drawn on. */
	@FunctionalInterface
	interface Creator {
		BaseModule create(ModuleInfo<?> info, @Nullable BaseViewModule owner);
	}

	/**
	 * One registered module: a data module if it has neither a place nor an owner, a view module if it has
	 * a place, an overlay if it has an owner.
	 */
	public record Entry(ModuleInfo<?> info, @Nullable Where where, @Nullable Class<? extends BaseViewModule> owner,
			@Nullable Position position, @Nullable String relativeTo, Creator creator) {

		BaseModule create(@Nullable BaseViewModule ownerModule) {
			return creator.create(info, ownerModule);
		}
	}

	/** Adds data modules. */
	public final class DataModules {

		@SuppressWarnings("unchecked")
		public DataModules add(Name name, String description, DataModuleFactory<P> factory) {
			ModuleCollection.this.add(name, description, OnStartup.ENABLED, null, null, null, null,
					(info, _) -> factory.create((ModuleInfo<P>) info));
			return this;
		}
	}

	/** Adds view modules to one area of the window. */
	public final class ViewModules {

		private final Where where;

		ViewModules(Where where) {
			this.where = where;
		}

		public ViewModules add(Name name, String description, OnStartup onStartup, ViewModuleFactory<P> factory) {
			return add(name, description, onStartup, factory, null, null);
		}

		@SuppressWarnings("unchecked")
		public ViewModules add(Name name, String description, OnStartup onStartup, ViewModuleFactory<P> factory,
				@Nullable Position position, @Nullable String relativeTo) {
			ModuleCollection.this.add(name, description, onStartup, where, null, position, relativeTo,
					(info, _) -> factory.create((ModuleInfo<P>) info));
			return this;
		}
	}

	/** Adds overlays to the view modules of one class. */
	public final class Overlays<M extends BaseViewModule> {

		private final Class<M> owner;

		Overlays(Class<M> owner) {
			this.owner = owner;
		}

		public Overlays<M> add(Name name, String description, OnStartup onStartup, OverlayFactory<P, M> factory) {
			return add(name, description, onStartup, factory, null, null);
		}

		@SuppressWarnings("unchecked")
		public Overlays<M> add(Name name, String description, OnStartup onStartup, OverlayFactory<P, M> factory,
				@Nullable Position position, @Nullable String relativeTo) {
			ModuleCollection.this.add(name, description, onStartup, null, owner, position, relativeTo,
					(info, module) -> factory.create((ModuleInfo<P>) info, owner.cast(module)));
			return this;
		}
	}
}
