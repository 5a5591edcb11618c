/*
 * String school parameter for times, with an export column at least eleven characters wide, the
 * length of an HH:mm:ss.SS value.
 */
package no.torteno.school.timestamp;

import no.torteno.korona.util.schoolparameters.StringSchoolParameter;
import no.torteno.tools.parameter.Name;

final class TimeStringParameter extends StringSchoolParameter {
	TimeStringParameter(Name name) {
		super(name);
	}

	@Override
	public int getMinExportWidth() {
		return 11;
	}
}
