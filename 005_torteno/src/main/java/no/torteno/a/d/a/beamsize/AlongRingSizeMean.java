package no.torteno.a.d.a.beamsize;

class AlongRingSizeMean extends AlongRingSizeParameter {
	AlongRingSizeMean(MeanBeamSizeProcessor processor) {
	}

	@Override
	public String getExportName() {
		return "AlongRingSize.mean";
	}
}
