/*
 * Whole-school aspect that reports how many entries the school's mask registry holds, as the
 * integer parameter Pings with an empty unit.
 */
package no.torteno.school.pings;

import java.util.List;

import no.torteno.profos.data.PingNavigator;
import no.torteno.aspects.Aspect;
import no.torteno.aspects.Aspects;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.IntSchoolParameter;
import no.torteno.mask.filter.MaskRegistry;
import no.torteno.profos.schools.model.School;
import no.torteno.tools.parameter.Name;

public final class PingCountProcessor extends Aspect {
	private static final Name pingsName = new Name("Pings");
	private final IntSchoolParameter pingCount = new IntSchoolParameter(pingsName, "");

	public PingCountProcessor(PingCountDescriptor descriptor) {
		super(descriptor);
	}

	public int getPingCount() {
		return pingCount.getValue();
	}

	@Override
	public List<? extends BaseSchoolParameter> getParameters() {
		return List.of(pingCount);
	}

	@Override
	public void apply(School school, MaskRegistry maskRegistry, PingNavigator mapModel, Aspects aspects) {
		// The count is the size of the registry's mask map, one entry per sonar file key, so an
		// empty registry gives 0; the other arguments are not used.
		pingCount.setValue(maskRegistry.getMasks().size());
	}
}
