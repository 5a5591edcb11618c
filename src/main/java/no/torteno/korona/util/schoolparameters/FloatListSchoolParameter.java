package no.torteno.korona.util.schoolparameters;

import no.torteno.tools.parameter.Name;

/** A list of float school parameters of one unit and format. */
public final class FloatListSchoolParameter extends ListSchoolParameter<FloatSchoolParameter> {

	public FloatListSchoolParameter(Name name, String unit, String format) {
		super(name, unit, format);
	}

	/**
	 * This makes every element of the list a float parameter.
	 */
	@Override
	protected BaseSchoolParameter<?> createNewParameter(Name name, String unit, String format) {
		return new FloatSchoolParameter(name, unit, format);
	}
}
