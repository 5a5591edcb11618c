/*
 * Names the along-beam size parameter AlongBeamSize.mean on export, taking everything else from
 * AlongBeamSizeParameter.
 */
package no.torteno.school.beamsize;

class AlongBeamSizeMean extends AlongBeamSizeParameter {
	AlongBeamSizeMean(MeanBeamSizeProcessor processor) {
	}

	@Override
	public String getExportName() {
		return "AlongBeamSize.mean";
	}
}
