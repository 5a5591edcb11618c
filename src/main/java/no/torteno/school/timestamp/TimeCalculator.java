/*
 * Per-ping aspect that writes the ping's timestamp into Date and Time string parameters through
 * TimeFormatter.
 */
package no.torteno.school.timestamp;

import java.util.List;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.Ping;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.aspects.PerPingAspect;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.profos.schools.model.School;
import no.torteno.tools.parameter.Name;

final class TimeCalculator extends PerPingAspect {
	private static final Name dateName = new Name("Date");
	private static final Name timeName = new Name("Time");

	private final DateStringParameter date = new DateStringParameter(dateName);
	private final TimeStringParameter time = new TimeStringParameter(timeName);

	TimeCalculator(TimeCalculatorDescriptor descriptor) {
		super(descriptor);
	}

	@Override
	public List<? extends BaseSchoolParameter> getParameters() {
		return List.of(date, time);
	}

	@Override
	public void apply(School school, BeamMaskSet beamMaskSet, PingNavigator mapModel, Ping ping,
			ProfosTransducerParameters configurationModel) {
		// Delegates to isApplicable for its side effect of filling both parameters; the flag it
		// returns is not used here.
		isApplicable(ping, mapModel);
	}

	@Override
	public boolean isApplicable(Ping ping, PingNavigator mapModel) {
		// Every ping is accepted, and the check itself stores the date and time, so the parameters
		// reflect the last ping checked.
		TimeFormatter.setDateAndTime(ping.getTime(), date, time);
		return true;
	}
}
