package no.torteno.tools.parameter;

import java.util.Collection;
import java.util.List;

/**
 * A list of parameters as one configurable, saved as a {@code <parameters>} element.
 */
public final class ParameterCollection extends Configurable {

	private final List<? extends BaseParameter<?>> parameters;

	public ParameterCollection(ParameterContainer container) {
		this(container.getParameters());
	}

	public ParameterCollection(List<? extends BaseParameter<?>> parameters) {
		super(new Name("parameters"));
		this.parameters = parameters;
	}

	@Override
	public Collection<? extends Configurable> getSubConfigurables() {
		return parameters;
	}
}
