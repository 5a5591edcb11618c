package no.torteno.tools.parameter;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Parameters shown together under one name, such as a check box and the value it enables. Its value
 * is the list of its parameters, and it tells its subscribers when any of them changes.
 */
public final class MultiParameter<P extends BaseParameter<?>> extends BaseParameter<List<P>> {

	private final List<P> parameters = new CopyOnWriteArrayList<>();

	public MultiParameter(Name name) {
		super(name, null);
	}

	/** Adds {@code parameter} to the group and returns it. */
	public <S extends P> S addParameter(S parameter) {
		parameters.add(parameter);
		parameter.subscribe(_ -> notifyChanged());
		return parameter;
	}

	@Override
	public List<P> getValue() {
		return List.copyOf(parameters);
	}

	@Override
	public Collection<? extends Configurable> getSubConfigurables() {
		return getValue();
	}
}
