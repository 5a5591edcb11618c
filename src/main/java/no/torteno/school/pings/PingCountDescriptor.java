/*
 * Defines the whole-school Pings aspect; newProcessor, createAspect and getAspectNode each build a
 * new PingCountProcessor, so every caller gets its own count.
 */
package no.torteno.school.pings;

import no.torteno.aspects.Aspect;
import no.torteno.aspects.AspectDefinition;
import no.torteno.aspects.AspectNode;
import no.torteno.tools.parameter.Name;

public final class PingCountDescriptor extends AspectDefinition {
	public PingCountDescriptor() {
		super(new Name("Pings"));
	}

	public PingCountProcessor newProcessor() {
		return new PingCountProcessor(this);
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
