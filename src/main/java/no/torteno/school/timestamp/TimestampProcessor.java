/*
 * Whole-school aspect that records when a school starts and stops. apply takes the first and last
 * sonar files in the key order of the mask registry. It looks up each file's ping through the
 * navigator and formats the two ping times into start and stop date and time parameters.
 */
package no.torteno.school.timestamp;

import java.util.List;
import java.util.Map;
import java.util.NavigableMap;

import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.aspects.Aspect;
import no.torteno.aspects.Aspects;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.mask.filter.MaskRegistry;
import no.torteno.profos.schools.model.School;
import no.torteno.tools.parameter.Name;

final class TimestampProcessor extends Aspect {
	private static final Name startDateName = new Name("StartDate");
	private static final Name startTimeName = new Name("StartTime");
	private static final Name stopDateName = new Name("StopDate");
	private static final Name stopTimeName = new Name("StopTime");

	private final DateStringParameter startDate = new DateStringParameter(startDateName);
	private final TimeStringParameter startTime = new TimeStringParameter(startTimeName);
	private final DateStringParameter stopDate = new DateStringParameter(stopDateName);
	private final TimeStringParameter stopTime = new TimeStringParameter(stopTimeName);

	TimestampProcessor(TimeDescriptor descriptor) {
		super(descriptor);
	}

	@Override
	public List<? extends BaseSchoolParameter> getParameters() {
		return List.of(startDate, startTime, stopDate, stopTime);
	}

	@Override
	public void apply(School school, MaskRegistry maskRegistry, PingNavigator mapModel, Aspects aspects) {
		NavigableMap<SonarFile, ?> masks = maskRegistry.getMasks();
		Map.Entry<SonarFile, ?> startEntry = masks.firstEntry();
		// With no masks the method returns early, and the four parameters keep whatever values
		// they held before.
		if (startEntry == null) {
			return;
		}
		Map.Entry<SonarFile, ?> stopEntry = masks.lastEntry();
		if (stopEntry == null) {
			return;
		}
		// Start and stop come from the lowest and highest keys of the NavigableMap, so a school
		// whose masks come from a single file gets equal start and stop values.
		Ping startPing = mapModel.getPing(startEntry.getKey());
		Ping stopPing = mapModel.getPing(stopEntry.getKey());
		TimeFormatter.setDateAndTime(startPing.getTime(), startDate, startTime);
		TimeFormatter.setDateAndTime(stopPing.getTime(), stopDate, stopTime);
	}
}
