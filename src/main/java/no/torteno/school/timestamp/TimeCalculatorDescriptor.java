/*
 * Defines the per-ping Time aspect; newCalculator, createPerPingAspect and getAspectNode each
 * build a new TimeCalculator, so instances are not shared.
 */
package no.torteno.school.timestamp;

import no.torteno.aspects.AspectNode;
import no.torteno.aspects.PerPingAspect;
import no.torteno.aspects.PerPingAspectDefinition;
import no.torteno.tools.parameter.Name;

public final class TimeCalculatorDescriptor extends PerPingAspectDefinition {
	public TimeCalculatorDescriptor() {
		super(new Name("Time"));
	}

	public TimeCalculator newCalculator() {
		return new TimeCalculator(this);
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
