package no.torteno.tools.parameter;

/**
 * A heading between groups of parameters; it holds no value of its own and is not saved.
 */
public final class HeaderParameter extends BaseParameter<String> {

	public HeaderParameter(String text) {
		super(new Name(text), null);
		setPersistable(false);
	}

	/** The heading text. */
	@Override
	public String getValue() {
		return getDisplayName();
	}
}
