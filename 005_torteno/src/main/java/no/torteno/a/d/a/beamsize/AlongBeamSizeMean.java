package no.torteno.a.d.a.beamsize;

class AlongBeamSizeMean extends AlongBeamSizeParameter {
	AlongBeamSizeMean(MeanBeamSizeProcessor processor) {
	}

	@Override
	public String getExportName() {
		return "AlongBeamSize.mean";
	}
}
