/*
 * Two choices for where a range cut is tested: at the beam centre or at the beam's extent.
 * toString returns each choice's label.
 */
package no.torteno.promus.plugin.modules.processing;

import no.privenix.lsss.api.util.parameters.ObjectParameterValue;

public enum CutPosition implements ObjectParameterValue {
	SAMPLE_CENTER("Sample center"),
	SAMPLE_EXTENT("Sample extent");
	
	private final String label;
	
	private CutPosition(String label) {
		this.label = label;
	}
	
	@Override
	public String toString() {
		return label;
	}
}
