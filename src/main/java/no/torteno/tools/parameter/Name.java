package no.torteno.tools.parameter;

/**
 * The name of a parameter or other configurable item: a persistent name that files and code use,
 * and a display name that users see.
 */
public record Name(String persistentName, String displayName) {

	/** A name whose display name is its persistent name. */
	public Name(String persistentName) {
		this(persistentName, persistentName);
	}

	@Override
	public String toString() {
		return displayName;
	}
}
