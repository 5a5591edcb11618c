package no.torteno.korona.computation;

/** A module whose settings, or the data they meet, do not let it compute. */
public final class ModuleConfigurationException extends RuntimeException {

	public ModuleConfigurationException(BaseModule module, String message) {
		super(module.getDisplayName() + ": " + message);
	}
}
