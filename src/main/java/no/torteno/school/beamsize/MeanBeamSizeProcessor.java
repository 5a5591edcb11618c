/*
 * Whole-school aspect that averages the per-ping along-beam and along-ring sizes. Its apply walks
 * the per-ping aspects of every sonar file and reads the OmniSizeCalculator results stored there.
 * It then writes the two means into its own parameters, which getParameters exposes and the
 * getters read back. The per-ping calculators must have run before apply, because their stored
 * values are only summed here.
 */
package no.torteno.school.beamsize;

import java.util.List;
import java.util.Map;

import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.SonarFile;
import no.torteno.aspects.Aspect;
import no.torteno.aspects.Aspects;
import no.torteno.aspects.PerPingAspects;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.mask.filter.MaskRegistry;
import no.torteno.profos.schools.model.School;

public final class MeanBeamSizeProcessor extends Aspect {
	private final FloatSchoolParameter beamSize = new AlongBeamSizeMean(this);
	private final FloatSchoolParameter ringSize = new AlongRingSizeMean(this);

	public MeanBeamSizeProcessor(OmniSizeDescriptor descriptor) {
		super(descriptor);
	}

	public float getMeanBeamSize() {
		return beamSize.getValue();
	}

	public float getMeanRingSize() {
		return ringSize.getValue();
	}

	@Override
	public List<? extends BaseSchoolParameter> getParameters() {
		return List.of(beamSize, ringSize);
	}

	@Override
	public void apply(School school, MaskRegistry maskRegistry, PingNavigator mapModel, Aspects aspects) {
		// Sums are kept in double and divided once by the file count, so sizes 2.0, 3.0 and 4.0
		// give 9.0 / 3 = 3.0.
		double beamSizeMean = 0;
		double ringSizeMean = 0;
		int n = 0;
		for (Map.Entry<SonarFile, PerPingAspects> entry : aspects.getPerPingAspects().entrySet()) {
			OmniSizeCalculator sizes = entry.getValue().getAspectOfType(OmniSizeCalculator.class);
			beamSizeMean += sizes.getBeamSize();
			ringSizeMean += sizes.getRingSize();
			n++;
		}
		beamSize.setValue(beamSizeMean/n);
		ringSize.setValue(ringSizeMean/n);
	}
}
