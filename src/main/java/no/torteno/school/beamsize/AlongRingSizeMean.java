/*
 * Names the along-ring size parameter AlongRingSize.mean on export, taking everything else from
 * AlongRingSizeParameter.
 */
package no.torteno.school.beamsize;

class AlongRingSizeMean extends AlongRingSizeParameter {
	AlongRingSizeMean(MeanBeamSizeProcessor processor) {
	}

	@Override
	public String getExportName() {
		return "AlongRingSize.mean";
	}
}
