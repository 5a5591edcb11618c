/*
 * List school parameter that stores the surface-area graph as two-value float lists;
 * createNewParameter builds each new element as a FloatListSchoolParameter with the given name,
 * units and format, and the parameter reports itself as not a display parameter.
 */
package no.torteno.promus.lsss.morphology;

import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatListSchoolParameter;
import no.torteno.korona.util.schoolparameters.ListSchoolParameter;
import no.torteno.tools.parameter.Name;

class SurfaceGraphParameter extends ListSchoolParameter<FloatListSchoolParameter> {

	SurfaceGraphParameter(SchoolMorphology schoolMorphology, Name name, String units, String format) {
		super(name, units, format);
	}

	protected FloatListSchoolParameter createFloatListParameter(Name name, String units, String format) {
		return new FloatListSchoolParameter(name, units, format);
	}

	@Override
	public boolean isDisplayParameter() {
		return false;
	}

	@Override
	protected BaseSchoolParameter createNewParameter(Name n, String u, String f) {
		return createFloatListParameter(n, u, f);
	}
}
