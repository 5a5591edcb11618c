package no.torteno.lsss.framework.packages;

import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.swing.svg.SvgIcon;

import org.jspecify.annotations.Nullable;

/**
 * A named action of a package, which menus, toolbars and key strokes run, optionally with a text argument.
 */
public abstract class LsssAction {

	private final String id;
	private final String description;
	private final ChangeManager changes = new ChangeManager();
	private volatile @Nullable SvgIcon icon;
	private volatile boolean enabled = true;

	protected LsssAction(String id, String description) {
		this.id = id;
		this.description = description;
	}

	public String getId() {
		return id;
	}

	public String getDescription() {
		return description;
	}

	public LsssAction setIcon(SvgIcon icon) {
		this.icon = icon;
		changes.notifyListeners();
		return this;
	}

	public @Nullable SvgIcon getIcon() {
		return icon;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		changes.notifyListeners();
	}

	/** Tells when the action is enabled or disabled, or its state changes. */
	public ChangeManager getChangeManager() {
		return changes;
	}

	/** Runs the action, if it is enabled. */
	public void execute(@Nullable String argument) {
		if (enabled)
			run(argument);
	}

	protected abstract void run(@Nullable String argument);

	@Override
	public String toString() {
		return id;
	}
}
