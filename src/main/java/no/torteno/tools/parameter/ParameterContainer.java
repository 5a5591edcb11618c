package no.torteno.tools.parameter;

import java.util.List;

/**
 * Something that holds a list of parameters.
 */
public interface ParameterContainer {

	List<? extends BaseParameter<?>> getParameters();
}
