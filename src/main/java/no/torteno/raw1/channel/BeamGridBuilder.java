package no.torteno.raw1.channel;

import java.nio.file.Path;
import java.util.List;

import no.torteno.profos.data.AngleRange;
import no.torteno.profos.data.EchoType;
import no.torteno.profos.data.PingGrid;
import no.torteno.profos.data.SampleRange;
import no.torteno.profos.data.SonarCache;
import no.torteno.profos.data.TrackPoint;
import no.torteno.beam.transform.BeamCalculations;
import no.torteno.korona.data.DataException;
import no.torteno.korona.data.datagrams.Pco0Datagram;
import no.torteno.korona.data.datagrams.Pin0Datagram;
import no.torteno.korona.data.datagrams.Raw2Datagram;
import no.torteno.korona.data.formats.ek60.calibration.CalibrationEntry;
import no.torteno.korona.data.formats.ek60.calibration.ChannelCalibration;
import no.torteno.korona.data.formats.missing.MissingPingIndex;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.data.track.SegmentData;
import no.torteno.tools.ShouldNotHappenException;
import no.torteno.tools.Utils;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.logging.Log;
import no.torteno.tools.logging.LogOnce;

import org.jspecify.annotations.Nullable;

/**
 * Builds an echo grid for a given echo type and beam type, combining PCO0
 * configuration with PIN0 environmental data and RAW2 sample data.
 *
 * <ol>
 *   <li>Locate the PCO0 transceiver config and the tx ping config matching the
 *       requested beam type (omni, vertical, pencil).</li>
 *   <li>Find the fan belonging to that tx ping.</li>
 *   <li>Compute a per-beam level from sounder parameters and
 *       channel calibration.</li>
 *   <li>Stream the RAW2 sample data, applying attenuation and the per-beam
 *       level, into a PingGrid (rows = beams, columns = sample bins).</li>
 * </ol>
 */
public final class BeamGridBuilder {
	public static final String PENCIL_LABEL = "Pencil";
	public static final String INSPECTION_LABEL = "Inspection";
	public static final String HORIZONTAL_LABEL = "Horizontal";
	public static final String VERTICAL_LABEL = "Vertical";

	private BeamGridBuilder() {
	}

	/**
	 * Create a Ping2 for a given Raw1ModePing and echo type.
	 *
	 * @param modePing The mode-level ping (points to a segment, ping index, and beam type)
	 * @param frozenSoundVelocities Sound velocity cache
	 * @param echoType Target echo type
	 * @return Ping2 entity with grid; an empty one for a missing ping index
	 */
	static no.torteno.profos.data.Ping createBeamSlice(
			Raw1ModePing modePing,
			SonarCache frozenSoundVelocities,
			EchoType echoType) {
		PingIndex pingIndex = modePing.getPingIndex();
		// A missing ping index yields an empty ping: one beam of zero samples, a NaN track point
		// and no data loaded.
		if(pingIndex instanceof MissingPingIndex) {
			return new no.torteno.profos.data.Ping(AngleRange.FULL_CIRCLE,
				modePing,
				pingIndex.getTimeInMillis(),
				SampleRange.empty(),
				null,
				new TrackPoint(null, Double.NaN, Double.NaN),
				new PingGrid(new float[1][0], 0),
				frozenSoundVelocities);
		}
		SegmentData dataSet = modePing.getSurveyFile().getSegmentData();
		Ping ping = dataSet.loadPing(pingIndex, new AsyncHandle());
		// The PCO0 datagram is looked up by the ping's NT date.
		Pco0Datagram pco0 = modePing.getSurveyFile().getDatagramRangeMap().get(pingIndex.getNTDate());
		if(pco0 == null) {
			throw new DataException("No PCO0 datagram for ping " + ping.getInstant() + " in " + modePing.getPath());
		}

		// Runs before the checks below, so the warning is logged even if one of them throws.
		warnNoiseFilter(pco0, dataSet.getRawFileConfiguration());

		// The actual file where data is loaded from.
		Path dataPath = modePing.getPath();

		Pin0Datagram pin0 = ping.getPingItem(Pin0Datagram.class);
		if(pin0 == null) {
			throw new DataException("No PIN0 datagram for ping " + ping.getInstant() + " in " + dataPath);
		}
		// This label is a prefix of tx ping names, e.g. "Horizontal" for omni.
		String voucher = beamTypeLabel(modePing.getBeamType());
		Pco0Datagram.TransceiverConfig trc = findTransceiverConfig(pco0, ping, dataPath);
		Pco0Datagram.TxPingConfig txPingConfig = findTxPingConfig(trc, voucher);
		if(txPingConfig == null) {
			throw new DataException(
				"No tx ping config for prefix " + voucher + " for ping " + ping.getInstant() + " in " + dataPath);
		}
		// The fan is matched by prefix of the tx ping name.
		Pco0Datagram.FanConfig fan = findFanConfig(trc, txPingConfig.pingName);
		if(fan == null) {
			throw new DataException(
				"No fan for " + txPingConfig.pingName + " for ping " + ping.getInstant() + " in " + dataPath);
		}

		PingGrid grid = computeSvGrid(ping, pin0, trc, txPingConfig, fan, modePing.getBeamType(), echoType);

		float azim;
		AngleRange range;
		switch(modePing.getBeamType()) {
			case OMNI:
				// A 360-degree omni fan is centred midway between its first and last rx beam
				// azimuths. Otherwise the start edge is used: steering azimuth -30 and width 120
				// give -(-30) - 60 = -30, normalised to 330.
				if(txPingConfig.beamWidthY == 360) {
					azim = (float)Utils.interpolateDegrees(
						Utils.normalizeAngle0To360(-SteeringAngles.azimuthDegrees(fan.rxBeams.getFirst().steeringVectorHcs)),
						Utils.normalizeAngle0To360(-SteeringAngles.azimuthDegrees(fan.rxBeams.getLast().steeringVectorHcs)),
						0.5);
				} else {
					azim = (float)Utils.normalizeAngle0To360(-SteeringAngles.azimuthDegrees(txPingConfig.steeringVectorHcs) - txPingConfig.beamWidthY / 2);
				}
				range = new AngleRange(0, +txPingConfig.beamWidthY);
				break;
			case VERTICAL:
				azim = (float)Utils.normalizeAngle0To360(-SteeringAngles.azimuthDegrees(txPingConfig.steeringVectorHcs));
				// Vertical fans span a negative angle of the X beam width.
				range = new AngleRange(0, -txPingConfig.beamWidthX);
				break;
			default:
				throw new ShouldNotHappenException(modePing.getBeamType());
		}

		SampleRange samples = new SampleRange(modePing.getBeamType() == BeamType.OMNI ? 0 : 2,
			azim,
			(float)SteeringAngles.elevationDegrees(txPingConfig.steeringVectorHcs),
			(float)pin0.soundVelocity,
			txPingConfig.frequency);

		TrackPoint trackPoint = new TrackPoint(ping.getPingIndex().getGeographicalPosition(), pin0.speed, pin0.heading);

		return new no.torteno.profos.data.Ping(range, modePing, ping.getTimeInMillis(), samples, null, trackPoint, grid, frozenSoundVelocities);

	}

	/**
	 * Warn (once per file) if any fan has a non-zero noise filter.
	 *
	 * @param pco0 PCO0 datagram to inspect
	 * @param sourceFile Which file to report warnings on
	 */
	public static void warnNoiseFilter(Pco0Datagram pco0, RawFileConfiguration sourceFile) {
		// One warning per fan with a non-zero filter; LogOnce is keyed by the file.
		pco0.pingConfiguration.transceiverConfigs.stream()
			.flatMap(trc -> trc.rxConfig.fans.stream())
			.mapToInt(fan -> fan.noiseFilter)
			.filter(x -> x != 0)
			.forEach(noiseFilter -> {
				Path file = sourceFile.getDataFile();
				LogOnce.warning(
					"Noise filter is " + noiseFilter + " for " + file + " (NB: Reported only once per file)",
					file);
			});
	}

	/**
	 * Get voucher label for a given beam type. The label is used to filter the
	 * tx ping names in a PCO0 datagram.
	 *
	 * @param type Beam type
	 * @return Voucher label for a given beamType.
	 */
	static String beamTypeLabel(BeamType type) {
		return switch(type) {
			case OMNI -> HORIZONTAL_LABEL;
			case VERTICAL -> VERTICAL_LABEL;
			case PENCIL -> PENCIL_LABEL;
		};
	}

	/**
	 * Get the first transceiver configuration of a PCO0 datagram. A warning is
	 * logged if there are several such configurations.
	 *
	 * @param pco0 PCO0 datagram
	 * @param ping The ping.
	 * @param dataSourcePath Path of the data file, used in messages
	 * @return First transceiver configuration
	 * @throws DataException if the datagram has no transceiver configuration
	 */
	public static Pco0Datagram.TransceiverConfig findTransceiverConfig(
			Pco0Datagram pco0,
			Ping ping,
			Path dataSourcePath) {
		var trcList = pco0.pingConfiguration.transceiverConfigs;
		if(trcList.isEmpty()) {
			throw new DataException(
				"No transceiver config in PCO0 datagram for ping " + ping.getInstant() + " in " + dataSourcePath);
		}
		if(trcList.size() > 1) {
			Log.global.warning(
				"More than 1 (" + trcList.size() + ") transceiver configs in PCO0 datagram for ping " + ping.getInstant() + " in " + dataSourcePath);
		}
		// Only the first configuration is used, even when there are more.
		return trcList.getFirst();
	}

	/**
	 * Find the first tx ping config whose ping name starts with a given prefix.
	 *
	 * @param trc Transceiver config.
	 * @param pingNamePrefix Prefix of the ping name
	 * @return tx ping config with matching name, or null if none
	 */
	public static Pco0Datagram.@Nullable TxPingConfig findTxPingConfig(
			Pco0Datagram.TransceiverConfig trc,
			String pingNamePrefix) {
		// The first match in list order wins; a prefix can match several names.
		return trc.txConfig.txPingConfigs.stream()
			.filter(x -> x.pingName.startsWith(pingNamePrefix))
			.findFirst()
			.orElse(null);
	}

	/**
	 * Find the first fan config whose fan name starts with a given name.
	 *
	 * @param trc Transceiver config.
	 * @param fanName Fan name
	 * @return fan config with matching name, or null if none
	 */
	public static Pco0Datagram.@Nullable FanConfig findFanConfig(
			Pco0Datagram.TransceiverConfig trc,
			String fanName) {
		return trc.rxConfig.fans.stream()
			.filter(fan -> fan.fanName.startsWith(fanName))
			.findFirst()
			.orElse(null);
	}

	/**
	 * Count number of beams before a given fan.
	 *
	 * @param trc Transceiver config.
	 * @param fan Fan configuration to inspect
	 * @return Number of beams before the given fan
	 */
	public static int countBeamsBefore(Pco0Datagram.TransceiverConfig trc, Pco0Datagram.FanConfig fan) {
		int fanIdx = trc.rxConfig.fans.indexOf(fan);
		// The fan must be in trc's fan list; indexOf gives -1 otherwise, and subList then throws.
		// For example, fans of 10 and 20 beams before it give 30.
		return trc.rxConfig.fans.subList(0, fanIdx)
			.stream()
			.mapToInt(x -> x.rxBeams.size())
			.sum();
	}

	/**
	 * Compute the echo grid (Sv or TS, depending on the echo type).
	 *
	 * For each beam of the fan, a constant level is computed from transmit power,
	 * wavelength, gain, pulse duration, the beam's elevation and the channel
	 * calibration. Each sample's power in dB is then corrected by the
	 * range-dependent attenuation and by that level. Samples are shifted by the
	 * calibrated range offset.
	 *
	 * @param ping Ping (all SMSM data for the fan's beams will be extracted)
	 * @param pin0 Pin0 datagram of the ping
	 * @param trc PCO0 transceiver config
	 * @param txPingConfig PCO0 tx ping config
	 * @param fan PCO0 fan config. Only data of beams in this fan is used.
	 * @param beamType Beam type; omni beams are stored in reverse order
	 * @param echoType Target echo type
	 * @return A 2-dim float grid with 1st dim valued in beam number and 2nd dim valued in sample number.
	 *         Values are in dB for the given beamId and sampleId number.
	 */
	public static PingGrid computeSvGrid(
			Ping ping,
			Pin0Datagram pin0,
			Pco0Datagram.TransceiverConfig trc,
			Pco0Datagram.TxPingConfig txPingConfig,
			Pco0Datagram.FanConfig fan,
			BeamType beamType,
			EchoType echoType) {
		var rawFileConfiguration = ping.getRawFileConfiguration();
		String modeName = switch(beamType) {
			case OMNI -> "omni";
			case VERTICAL -> "vertical";
			case PENCIL -> "pencil";
		};
		CalibrationEntry calibrationEntry = rawFileConfiguration.getCalibrationFile().getContent().getType(modeName)
			.getEntry(rawFileConfiguration);

		int beamsBefore = countBeamsBefore(trc, fan);
		int beamsAfter = beamsBefore + fan.rxBeams.size();

		// Keeps only SMSM datagrams whose first beam lies within this fan.
		List<Raw2Datagram> fwData = ping.getPingItems(Raw2Datagram.class)
			.filter(x -> {
				var beamData = x.message;
				return beamData.id.equals("SMSM")
					&& beamData.beamIndexStart >= beamsBefore && beamData.beamIndexStart < beamsAfter;
			})
			.toList();

		int beamCount = beamsAfter - beamsBefore;
		// Width is the furthest sample end over all datagrams; with none, each beam row has zero
		// samples.
		int sampleCount = fwData.stream()
			.mapToInt(x -> x.message.sampleIndexStart + x.message.sampleCount)
			.max()
			.orElse(0);

		float[][] echoes = new float[beamCount][sampleCount];
		// Samples that no datagram covers stay at negative infinity.
		Utils.fill(echoes, Float.NEGATIVE_INFINITY);

		// Precompute constant echo levels for a given beam:
		double Ptx = txPingConfig.performanceInfo.txPower;
		double c = pin0.soundVelocity;
		// For example, 1500 m/s over 75000 Hz gives a wavelength of 0.02 m.
		double lambda = pin0.soundVelocity / txPingConfig.frequency;

		double[] oblicityLoss = new double[beamCount];
		for(int i = 0; i < beamCount; i++) {
			var rxBeam = fan.rxBeams.get(i);
			// Calibration channels are numbered from 1 within the fan; without an entry, every
			// value falls back to the PCO0 figures.
			var calibration = calibrationEntry.getChannelCalibration(
				i + 1,
				rxBeam.beamName,
				Utils.hzToKHz(txPingConfig.frequency),
				null)
				.orElse(ChannelCalibration.EMPTY);

			double elevation = SteeringAngles.elevationDegrees(rxBeam.steeringVectorHcs);
			double frequency = calibration.profosFrequency.orElse(txPingConfig.frequency);
			double tau = calibration.profosTau.orElse(txPingConfig.pulseDuration);
			// Gain is shifted by the loss difference between the nominal frequency and pulse
			// duration and the calibrated ones.
			double gain = calibration.gain.orElse(rxBeam.performanceInfo.gain)
				+ BeamCalculations.lossAt(txPingConfig.frequency, txPingConfig.pulseDuration)
				- BeamCalculations.lossAt(frequency, tau);

			double EchoConst;
			if(echoType == EchoType.Sv) {
				double equivalentBeamAngle = calibration.equivalentBeamAngle.orElse(rxBeam.performanceInfo.equivalentBeamAngle);
				double cTauEff = calibration.profosTauEff.orElse(txPingConfig.pulseDuration);
				// The 40 log10 cos(elevation) term is 0 dB at 0 degrees and about -12.04 dB at 60
				// degrees.
				EchoConst = 10 * Math.log10(Ptx * Utils.sq(lambda) * c * cTauEff / (32 * Utils.sq(Math.PI)))
					+ gain
					+ 40 * Math.log10(Math.cos(Math.toRadians(elevation)))
					+ equivalentBeamAngle;
			} else {
				EchoConst = 10 * Math.log10(Ptx * Utils.sq(lambda) / (16 * Utils.sq(Math.PI)))
					+ gain
					+ 40 * Math.log10(Math.cos(Math.toRadians(elevation)));
			}
			// Despite the array's name, this holds the whole per-beam constant, which is
			// subtracted from every sample below.
			oblicityLoss[i] = EchoConst;
		}

		// Used for attenuation, see below.
		double rangeStepCzt2 = fan.sampleInterval * c * 0.5d;
		var absorptionCoefficient = fan.rxBeams.getFirst().performanceInfo.absorptionCoefficient;
		// Range exponent 20 for Sv and 40 for TS; the first beam's absorption coefficient is used
		// for the whole fan.
		float[] attenuation = BeamCalculations.attenuationCurve(sampleCount, rangeStepCzt2,
			echoType == EchoType.Sv
				? 20
				: 40,
			absorptionCoefficient);

		// Range offset defaults to 3 m; at 0.075 m per sample that is 40 samples, and earlier
		// samples are dropped.
		float rO = calibrationEntry.getDefaultChannelCalibration().profosRo.orElse(3f);
		int rOs = (int)Math.round(rO / rangeStepCzt2);
		for(Raw2Datagram fwDatagram : fwData) {
			var beamData = fwDatagram.message;
			float[] samples = beamData.data;

			int sfStart = beamData.sampleIndexStart;
			int sfEnd = sfStart + beamData.sampleCount;
			int beamStart = beamData.beamIndexStart - beamsBefore;
			int beamEnd = beamStart + beamData.beamCount;
			// Data holds interleaved real and imaginary values, beam after beam; both are read
			// before any skip so the index stays aligned.
			int data_idx = 0;

			for(int beam = beamStart; beam < beamEnd; ++beam) {
				// Omni beams are stored in reverse order.
				float[] echo = beamType == BeamType.OMNI
					? echoes[beamCount - beam - 1]
					: echoes[beam];
				double loss = oblicityLoss[beam];
				for(int sample = sfStart; sample < sfEnd; ++sample) {
					double real = samples[data_idx++];
					double imag = samples[data_idx++];
					int off = sample - rOs;
					if(off < 0)
						continue;
					// Power is real squared plus imaginary squared; since off < sampleCount it
					// always lies inside the row.
					echo[off] = (float)(10 * Math.log10(real * real + imag * imag) + attenuation[off] - loss);
				}
			}
		}

		// The grid's second value is the range step per sample.
		return new PingGrid(echoes, (float)rangeStepCzt2);
	}
}
