/*
 * Defines the whole-school OmniSize aspect; newProcessor, createAspect and getAspectNode each
 * build a separate MeanBeamSizeProcessor, so no two of them share computed values.
 */
package no.torteno.school.beamsize;

import no.torteno.aspects.Aspect;
import no.torteno.aspects.AspectDefinition;
import no.torteno.aspects.AspectNode;
import no.torteno.tools.parameter.Name;

public final class OmniSizeDescriptor extends AspectDefinition {
	public OmniSizeDescriptor() {
		super(new Name("OmniSize"));
	}

	public MeanBeamSizeProcessor newProcessor() {
		return new MeanBeamSizeProcessor(this);
	}

	@Override
	public Aspect createAspect() {
		return newProcessor();
	}

	@Override
	public AspectNode getAspectNode() {
		return newProcessor();
	}
}
