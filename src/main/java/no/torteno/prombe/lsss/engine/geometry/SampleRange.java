package no.torteno.prombe.lsss.engine.geometry;

import no.torteno.prombe.lsss.engine.core.BeamDirection;

/**
 * The depths along one beam of the fan.
 */
public record SampleRange(BeamDirection direction) {

	/** @return the depth of a sample [m] */
	public float depthAt(int sampleIndex) {
		return direction.getSampleDepth(sampleIndex);
	}

	/** @return the depth at a range along the beam [m] */
	public float depthAt(float range) {
		return direction.depthAtRange(range);
	}
}
