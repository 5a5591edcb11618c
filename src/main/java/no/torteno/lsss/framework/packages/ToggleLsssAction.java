package no.torteno.lsss.framework.packages;

import org.jspecify.annotations.Nullable;

/**
 * An action that switches a setting on and off.
 */
public final class ToggleLsssAction extends LsssAction {

	private volatile boolean value;

	public ToggleLsssAction(String id, String description, boolean value) {
		super(id, description);
		this.value = value;
	}

	public boolean get() {
		return value;
	}

	public void set(boolean value) {
		this.value = value;
		getChangeManager().notifyListeners();
	}

	/** Toggles the setting; an argument "true" or "false" sets it. */
	@Override
	protected void run(@Nullable String argument) {
		set(argument == null ? !value : Boolean.parseBoolean(argument));
	}
}
