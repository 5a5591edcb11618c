/*
 * Defines the per-ping OmniSize aspect under the same name as OmniSizeDescriptor; newCalculator,
 * createPerPingAspect and getAspectNode each return a fresh OmniSizeCalculator, so results are
 * never shared between calls.
 */
package no.torteno.school.beamsize;

import no.torteno.aspects.AspectNode;
import no.torteno.aspects.PerPingAspect;
import no.torteno.aspects.PerPingAspectDefinition;
import no.torteno.tools.parameter.Name;

public final class OmniSizeTask extends PerPingAspectDefinition {

	public OmniSizeTask() {
		super(new Name("OmniSize"));
	}

	public OmniSizeCalculator newCalculator() {
		return new OmniSizeCalculator(this);
	}

	@Override
	public PerPingAspect createPerPingAspect() {
		return newCalculator();
	}

	@Override
	public AspectNode getAspectNode() {
		return newCalculator();
	}
}
