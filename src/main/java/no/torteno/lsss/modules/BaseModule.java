package no.torteno.lsss.modules;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.InterpretationSettings;
import no.torteno.lsss.framework.config.ConfigurationManager;
import no.torteno.lsss.plugins.FeaturePlugin;
import no.torteno.tools.concurrent.ConcurrentObject;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.concurrent.SerialExecutor;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.Configurable;
import no.torteno.tools.parameter.ConfigurableContainer;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.ParameterCollection;
import no.torteno.tools.parameter.gui.ConfigurableGUI;
import no.torteno.tools.parameter.gui.ConfigurableGUIDialog;

import org.dom4j.Element;

/**
 * A module of LSSS (a view, a data module or an overlay): it listens to its sources only while it is
 * enabled, handles their changes in its own serial executor, and saves its parameters.
 */
public abstract class BaseModule extends ConcurrentObject {

	private final ModuleInfo<?> info;
	private final Executor executor;

	protected BaseModule(ModuleInfo<?> info) {
		this(info, new SerialExecutor(Exec.CACHED_THREAD_POOL));
	}

	private BaseModule(ModuleInfo<?> info, Executor executor) {
		super(executor);
		this.info = info;
		this.executor = executor;
	}

	public ModuleInfo<?> getModuleInfo() {
		return info;
	}

	public FeaturePlugin getPlugin() {
		return info.plugin();
	}

	public LSSS getLSSS() {
		return info.plugin().getLSSS();
	}

	public Name getName() {
		return info.name();
	}

	public String getPersistentName() {
		return info.name().persistentName();
	}

	public String getDisplayName() {
		return info.name().displayName();
	}

	public String getDescription() {
		return info.description();
	}

	public InterpretationSettings getInterpretationSettings() {
		return getLSSS().getInterpretationSettings();
	}

	public ConfigurationManager getConfigurationManager() {
		return getLSSS().getConfigurationManager();
	}

	public ModuleManager getModuleManager() {
		return getLSSS().getModuleManager();
	}

	@Override
	public synchronized void setEnabled(boolean enabled) {
		boolean was = isEnabled();
		super.setEnabled(enabled);
		if (was && !enabled)
			onDisable();
	}

	/** Called after the module stopped listening; releases what it shows. */
	protected void onDisable() {
	}

	/** Runs {@code task} in the module's executor, if the module is still enabled then. */
	protected void executeIfEnabled(Runnable task) {
		executor.execute(() -> {
			if (isEnabled())
				task.run();
		});
	}

	/** Looks the module of {@code type} up each time it is asked for. */
	protected <T extends BaseModule> Supplier<T> moduleSupplier(Class<T> type) {
		return () -> getModuleManager().getModule(type);
	}

	public boolean isConfigurable() {
		return false;
	}

	public List<? extends BaseParameter<?>> getParameters() {
		return List.of();
	}

	/** The settings of the module, as saved with the LSSS settings. */
	public Configurable getConfigurable() {
		return new ConfigurableContainer(getName(), List.of(new ParameterCollection(getParameters())));
	}

	public Element toXml() {
		return getConfigurable().toXml();
	}

	public void fromXml(Element moduleElement) {
		getConfigurable().fromXml(moduleElement);
	}

	public JComponent createConfigurationEditor() {
		return new ConfigurableGUI().createComponent(getConfigurable());
	}

	/** A menu item that opens the settings of the module in a dialog. */
	public JMenuItem createConfigureMenuItem() {
		JMenuItem item = new JMenuItem("Configure " + getDisplayName() + "...");
		item.setEnabled(isConfigurable());
		item.addActionListener(e -> new ConfigurableGUIDialog(getLSSS().getFrame(), getDisplayName(), getConfigurable()).setGUI(createConfigurationEditor()).show());
		return item;
	}

	@Override
	public String toString() {
		return getPersistentName();
	}
}
