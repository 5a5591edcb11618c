/*
 * Fixed, named group of configurables, whose members the base class saves to and loads from XML.
 */
package no.torteno.tools.parameter;

import java.util.Collection;
import java.util.List;

/**
 * A named group of configurables.
 */
public final class ConfigurableContainer extends Configurable {

	private final List<? extends Configurable> items;

	public ConfigurableContainer(Name name, Collection<? extends Configurable> items) {
		super(name);
		// List.copyOf takes a snapshot, so later changes to the given collection are not seen, and
		// a null element throws NullPointerException.
		this.items = List.copyOf(items);
	}

	@Override
	public Collection<? extends Configurable> getSubConfigurables() {
		return items;
	}
}
