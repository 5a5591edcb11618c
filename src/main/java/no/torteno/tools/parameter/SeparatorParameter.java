package no.torteno.tools.parameter;

import org.jspecify.annotations.Nullable;

/**
 * A separating line between parameters; it holds no value and is not saved.
 */
public final class SeparatorParameter extends BaseParameter<@Nullable Void> {

	private SeparatorParameter() {
		super(new Name("Separator", ""), null);
		setPersistable(false);
	}

	public static SeparatorParameter line() {
		return new SeparatorParameter();
	}

	@Override
	public @Nullable Void getValue() {
		return null;
	}
}
