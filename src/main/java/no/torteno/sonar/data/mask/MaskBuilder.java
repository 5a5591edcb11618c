/*
 * Builds the starting beam masks for a ping from transducer parameters. Every beam first gets the
 * samples between the blind zone and the sampling range, then samples are removed according to the
 * beam mode. Omni pings lose a blind sector of beams around the heading. Vertical pings lose a
 * blind angle range around 90 degrees and are clipped to a depth band per beam.
 */
package no.torteno.sonar.data.mask;

import no.torteno.korona.util.masking.BeamMask;
import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.AngleRange;
import no.torteno.profos.data.Ping;
import no.torteno.tools.Utils;

public final class MaskBuilder {

	private final BeamMaskSet masks;

	public MaskBuilder(Ping ping, ProfosTransducerParameters parameters) {
		masks = new BeamMaskSet(ping);

		// The start index is rounded up and the end index down, so partly covered samples are left
		// out. lastSample uses firstSample as its lower clamp bound, so it is never smaller, and
		// Math.clamp needs that order to avoid throwing.
		int firstSample = Math.clamp((int) Math.ceil(
				ping.getGrid().distanceToIndex(parameters.blindZone.getFloatValue())
		), 0, masks.getSampleCount());
		int lastSample = Math.clamp((int) Math.floor(
				ping.getGrid().distanceToIndex(parameters.samplingRange.getFloatValue())
		), firstSample, masks.getSampleCount());

		// Every beam gets a mask here, which the later getMask calls rely on.
		for (int i = 0, beamCount = masks.getBeamCount(); i < beamCount; i++) {
			masks.maskAt(i).add(firstSample, lastSample);
		}

		if (ping.getId().isOmni()) {
			clearSector(ping, parameters);
		} else {
			clearAngleRange(ping, parameters);
			clipBeams(ping, parameters);
		}
	}

	private void clearSector(Ping ping, ProfosTransducerParameters parameters) {
		float blindSector = parameters.blindSector.getFloatValue();
		if (blindSector <= 0) {
			return;
		}

		int beamCount = ping.getGrid().getColumnCount();
		AngleRange angles = ping.getAngleRange();
		// Example: 64 beams over 360 degrees give about 0.178 beams per degree. A 45 degree blind
		// sector at heading 0 gives halfSectorBeams 4 and centerBeam 32, so first is 28, last is
		// 37, and beams 28 to 36 are cleared.
		double beamsPerDegree = beamCount / Math.abs(angles.getEnd() - angles.getStart());
		double fullCircleBeams = beamsPerDegree * 360;
		double halfSectorBeams = 0.5 * blindSector * beamsPerDegree;
		// Sector centred at 180 degrees minus the heading
		double centerBeam = ((-ping.getPositionInfo().getSectorHeading() + 180) * beamsPerDegree);
		int first = (int) Math.floor(centerBeam - halfSectorBeams);
		int last = (int) Math.floor(centerBeam + halfSectorBeams) + 1;


		for (int i = first; i < last; i++) {
			// Indexes at or beyond beamCount after Utils.mod fall outside the ping's span and are
			// skipped.
			int beam = (int) Math.floor(Utils.mod(i, fullCircleBeams));
			if (beam < beamCount) {
				masks.getMask(beam).clear();
			}
		}
	}


	private void clearAngleRange(Ping ping, ProfosTransducerParameters parameters) {
		float verticalBlindSector = parameters.verticalBlindSector.getFloatValue();
		if (verticalBlindSector <= 0) {
			return;
		}

		int beamCount = ping.getGrid().getColumnCount();
		AngleRange angles = ping.getAngleRange();
		double beamsPerDegree = beamCount / Math.abs(angles.getEnd() - angles.getStart());
		double halfSectorBeams = 0.5 * verticalBlindSector * beamsPerDegree;
		double centerBeam = (90 - angles.getStart() ) * beamsPerDegree;
		// Example: 100 beams from 0 to 180 degrees and an 18 degree sector give centerBeam 50 and
		// halfSectorBeams 5, so beams 45 to 55 are cleared. max and min are clamped to the beam
		// range.
		int max = Math.max((int) Math.floor(centerBeam - halfSectorBeams), 0);
		int min = Math.min((int) Math.floor(centerBeam + halfSectorBeams) + 1, beamCount);

		for (int i = max; i < min; i++) {
			masks.getMask(i).clear();
		}
	}

	private void clipBeams(Ping ping, ProfosTransducerParameters parameters) {
		float depthOffset = parameters.depthOffset.getFloatValue();
		float minDepth = parameters.verticalMinDepth.getFloatValue() - depthOffset;
		float maxDepth = parameters.verticalMaxDepth.getFloatValue() - depthOffset;
		float resolution = ping.getGrid().getResolution();
		int beamCount = ping.getGrid().getColumnCount();
		int sampleCount = ping.getGrid().getRowCount();

		double stA = Math.toRadians(ping.getAngleRange().getStart());
		double stS = (Math.toRadians(ping.getAngleRange().getEnd()) - stA) / beamCount;

		for (int i = 0; i < beamCount; i++) {
			double beamAngleStart = stA + i * stS;
			double beamAngleEnd = beamAngleStart + stS;
			double sinStart = Math.abs(Math.sin(beamAngleStart));
			double sinEnd = Math.abs(Math.sin(beamAngleEnd));
			// The smaller sine gives the longer range and the larger sine the shorter, so both
			// depth limits hold across the beam's whole width.
			double minRange = minDepth / Math.min(sinStart, sinEnd);
			double maxRange = maxDepth / Math.max(sinStart, sinEnd);

			int firstSample = Math.clamp((int) Math.ceil(minRange / resolution), 0, sampleCount);
			int lastSample = Math.clamp((int) Math.floor(maxRange / resolution), 0, sampleCount);

			BeamMask mask = masks.getMask(i);
			mask.remove(0, firstSample);
			mask.remove(lastSample, sampleCount);
		}
	}

	public BeamMaskSet getMasks() {
		return masks;
	}

	public boolean contains(int beam, int sample) {
		return masks.contains(beam, sample);
	}
}
