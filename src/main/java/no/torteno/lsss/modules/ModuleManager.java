package no.torteno.lsss.modules;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.logging.Log;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * All modules of LSSS, in display order, with the window area of each view module; it creates the
 * modules that plugins register and saves their state with the LSSS settings.
 */
public final class ModuleManager {

	private final List<BaseModule> modules = new ArrayList<>();
	private final Map<BaseModule, Where> places = new HashMap<>();
	private final Map<BaseModule, OnStartup> startup = new HashMap<>();
	private final ChangeManager enabledChanges = new ChangeManager();

	/** Creates the modules that {@code collection} registers: data and view modules first, then the overlays. */
	public synchronized void addModules(ModuleCollection<? extends FeaturePlugin> collection) {
		List<ModuleCollection.Entry> overlays = new ArrayList<>();
		for (ModuleCollection.Entry entry : collection.getEntries()) {
			if (entry.owner() != null) {
				overlays.add(entry);
				continue;
			}
			BaseModule module = entry.create(null);
			insert(module, entry.position(), entry.relativeTo());
			if (entry.where() != null)
				places.put(module, entry.where());
			startup.put(module, entry.info().onStartup());
		}
		for (ModuleCollection.Entry entry : overlays) {
			for (BaseViewModule owner : getModules(entry.owner())) {
				BaseModule overlay = entry.create(owner);
				insert(overlay, entry.position(), entry.relativeTo());
				startup.put(overlay, entry.info().onStartup());
			}
		}
	}

	private void insert(BaseModule module, @Nullable Position position, @Nullable String relativeTo) {
		int index = -1;
		for (int i = 0; i < modules.size() && relativeTo != null; i++) {
			if (modules.get(i).getPersistentName().equals(relativeTo))
				index = position == Position.BEFORE ? i : i + 1;
		}
		modules.add(index < 0 ? modules.size() : index, module);
	}

	/** The module of {@code type}; throws if there is none. */
	public synchronized <T> T getModule(Class<T> type) {
		for (BaseModule module : modules) {
			if (type.isInstance(module))
				return type.cast(module);
		}
		throw new IllegalStateException("No module " + type.getSimpleName());
	}

	public synchronized <T> List<T> getModules(Class<T> type) {
		return modules.stream().filter(type::isInstance).map(type::cast).toList();
	}

	public synchronized List<BaseModule> getModules() {
		return List.copyOf(modules);
	}

	/** The view modules shown in {@code where}, in display order. */
	public synchronized List<BaseViewModule> getViewModules(Where where) {
		return modules.stream().filter(m -> places.get(m) == where).map(BaseViewModule.class::cast).toList();
	}

	/** The overlays drawn on {@code host}, in drawing order. */
	public synchronized List<BaseOverlay<?>> getOverlays(BaseViewModule host) {
		List<BaseOverlay<?>> result = new ArrayList<>();
		for (BaseModule module : modules) {
			if (module instanceof BaseOverlay<?> overlay && overlay.getHost() == host)
				result.add(overlay);
		}
		return result;
	}

	/** Enables or disables a module, and tells it: the window then shows or hides its view. */
	public void setEnabled(BaseModule module, boolean enabled) {
		module.setEnabled(enabled);
		enabledChanges.notifyListeners();
	}

	/** Tells when a module is enabled or disabled through {@link #setEnabled}. */
	public ChangeManager getEnabledChanges() {
		return enabledChanges;
	}

	/** Enables each module as saved in {@code element}, or as registered if it was not saved. */
	public void enableModules(@Nullable Element element) {
		for (BaseModule module : getModules()) {
			Element saved = element == null ? null : find(element, module.getPersistentName());
			boolean enabled = module instanceof BaseDataModule || (saved != null
					? Boolean.parseBoolean(saved.attributeValue("enabled"))
					: startup.get(module) == OnStartup.ENABLED);
			if (saved != null && saved.element("settings") != null) {
				try {
					module.fromXml(saved.element("settings").elements().getFirst());
				} catch (RuntimeException ex) {
					Log.global.warning("Could not load the settings of " + module + ": " + ex);
				}
			}
			module.setEnabled(enabled);
		}
	}

	/** The state and settings of every module. */
	public Element toXml() {
		Element root = DocumentHelper.createElement("modules");
		for (BaseModule module : getModules()) {
			Element e = root.addElement("module").addAttribute("name", module.getPersistentName());
			e.addAttribute("enabled", Boolean.toString(module.isEnabled()));
			e.addElement("settings").add(module.toXml());
		}
		return root;
	}

	private static @Nullable Element find(Element root, String name) {
		return root.elements("module").stream().filter(e -> name.equals(e.attributeValue("name"))).findFirst()
				.orElse(null);
	}

	/** Disables every module. */
	public void disableAll() {
		getModules().forEach(m -> m.setEnabled(false));
	}
}
