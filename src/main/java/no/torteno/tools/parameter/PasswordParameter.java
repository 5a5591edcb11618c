package no.torteno.tools.parameter;

/**
 * A secret text parameter: editors hide it, and it is never saved.
 */
public final class PasswordParameter extends StringParameter {

	public PasswordParameter(Name name) {
		super(name);
		setPersistable(false);
	}
}
