/*
 * List school parameter whose new elements are IntSchoolParameters, created through
 * createIntParameter.
 */
package no.torteno.promus.lsss.morphology;

import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.IntSchoolParameter;
import no.torteno.korona.util.schoolparameters.ListSchoolParameter;
import no.torteno.tools.parameter.Name;

class IntParameterList extends ListSchoolParameter<IntSchoolParameter> {

    IntParameterList(SchoolCache aParent, Name name, String unit, String format) {
        super(name, unit, format);
    }

    /**
     * The unit and format arguments are not applied; each element is created with an empty unit.
     */
    protected IntSchoolParameter createIntParameter(Name name, String unit, String format) {
        return new IntSchoolParameter(name, "");
    }

    @Override
    protected BaseSchoolParameter createNewParameter(Name name, String unit, String format) {
        return createIntParameter(name, unit, format);
    }

}
