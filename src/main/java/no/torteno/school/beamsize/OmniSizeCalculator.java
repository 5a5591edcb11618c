/*
 * Per-ping aspect that measures a school's extent in one ping from its beam masks. apply passes
 * the ping's spacing and angular span to computeSizes, which scans the start/stop index pairs of
 * every mask. The along-beam size is the widest index spread within a mask times the spacing. The
 * along-ring size is an arc length built from how many masks cover each index. Both results stay
 * in the two float parameters until the next call overwrites them.
 */
package no.torteno.school.beamsize;

import java.util.Arrays;
import java.util.List;

import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.Ping;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.aspects.PerPingAspect;
import no.torteno.korona.util.masking.BeamMask;
import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.korona.util.schoolparameters.FloatSchoolParameter;
import no.torteno.profos.schools.model.School;

public final class OmniSizeCalculator extends PerPingAspect {
	private final FloatSchoolParameter beamSize = new AlongBeamSizeParameter();
	private final FloatSchoolParameter ringSize = new AlongRingSizeParameter();

	OmniSizeCalculator(OmniSizeTask task) {
		super(task);
	}

	@Override
	public List<? extends BaseSchoolParameter> getParameters() {
		return List.of(beamSize, ringSize);
	}

	public float getBeamSize() {
		return beamSize.getValue();
	}

	public float getRingSize() {
		return ringSize.getValue();
	}

	@Override
	public void apply(School school, BeamMaskSet beamMaskSet, PingNavigator mapModel, Ping ping,
			ProfosTransducerParameters configurationModel) {
		computeSizes(beamMaskSet, ping.getSpacing(), ping.getAngleRange().getSpan());
	}

	void computeSizes(BeamMaskSet beamMaskSet, double binSize, double angle) {
		// Largest spread between the first and last index of any one mask, so pairs 3,7 and 10,12
		// give 12 - 3 = 9.
		int maxBeams = 0;

		// For each index, holds the lowest and highest mask number covering it; the fill values
		// mark indexes that no mask covers.
		int[] firstBeam = new int[beamMaskSet.getSampleCount()];
		int[] lastBeam = new int[beamMaskSet.getSampleCount()];
		Arrays.fill(firstBeam, Integer.MAX_VALUE);
		Arrays.fill(lastBeam, Integer.MIN_VALUE);

		for (int ireg = 0; ireg < beamMaskSet.getMasks().length; ireg++) {
			BeamMask mask = beamMaskSet.getMasks()[ireg];
			if (mask == null) {
				continue;
			}
			int[] indexes = mask.getCompactBeamMask().getIndexes();
			// A mask with no pairs adds nothing, and reading its first and last index below would
			// fail.
			if (indexes.length == 0) {
				continue;
			}
			maxBeams = Math.max(maxBeams, indexes[indexes.length - 1] - indexes[0]);
			// Indexes come in start/stop pairs
			int p = 0;
			while (p < indexes.length) {
				int start = indexes[p++];
				int stop = indexes[p++];
				for (int ibeam = start; ibeam < stop; ibeam++) {
					// Masks are visited in ascending order, so the last write to lastBeam is
					// already the highest mask number.
					if (ireg < firstBeam[ibeam]) {
						firstBeam[ibeam] = ireg;
					}
					lastBeam[ibeam] = ireg;
				}
			}
		}

		double maxRingSize = 0;
		for (int ibeam = 0; ibeam < lastBeam.length; ibeam++) {
			int last = lastBeam[ibeam];
			// Only indexes that were never covered keep Integer.MIN_VALUE, because mask numbers
			// start at zero.
			if (last < 0) {
				continue;
			}
			int first = firstBeam[ibeam];
			int size = last - first + 1;
			// A full circle may wrap around, so take the shorter way
			if (angle == 360) {
				// With an exact 360-degree span, masks 2 to 5 out of 64 beams give candidates 4
				// and 64 + 2 - 5 + 1 = 62, so 4 is kept.
				size = Math.min(size, beamMaskSet.getBeamCount() + first - last + 1);
			}
			// The count of covering masks is weighted by the index centre, so index 4 covered by 4
			// masks gives 4.5 * 4 = 18.
			maxRingSize = Math.max(maxRingSize, (ibeam + 0.5)*size);
		}
		// A spread of 9 with spacing 0.1 gives 0.9.
		beamSize.setValue(maxBeams*binSize);
		// Converts the weighted count to a length along the arc: 18 with spacing 0.1, a 360 span
		// and 64 beams gives 18 * 0.1 * 2π / 64 ≈ 0.18.
		ringSize.setValue(maxRingSize*binSize*Math.toRadians(angle)/beamMaskSet.getBeamCount());
	}
}
