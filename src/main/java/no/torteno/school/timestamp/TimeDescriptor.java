/*
 * Defines the whole-school Time aspect; newProcessor, createAspect and getAspectNode each build a
 * new TimestampProcessor for the caller.
 */
package no.torteno.school.timestamp;

import no.torteno.aspects.Aspect;
import no.torteno.aspects.AspectDefinition;
import no.torteno.aspects.AspectNode;
import no.torteno.tools.parameter.Name;

public final class TimeDescriptor extends AspectDefinition {
	public TimeDescriptor() {
		super(new Name("Time"));
	}

	public TimestampProcessor newProcessor() {
		return new TimestampProcessor(this);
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
