/*
 * A DataConfiguration whose bottom frequency range and minimum depth threshold factor getters each
 * return the constant zero.
 */
package no.torteno.prombe.lsss.engine.core;

import no.torteno.korona.data.datamanager.DataConfiguration;

public final class BottomConfiguration extends DataConfiguration {

	public float getMinFrequencyForBottom() {
		return 0;
	}

	public float getMaxFrequencyForBottom() {
		return 0;
	}

	public float getMinimumDepthThresholdFactor() {
		return 0;
	}
}
