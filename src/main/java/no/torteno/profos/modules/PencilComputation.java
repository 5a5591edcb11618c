/*
 * Converts RAW2 multi-beam pings into ordinary per-channel echosounder data. The constructor uses
 * the first ping and the PCO0 calibration to build a new ping configuration. It adds one channel
 * per receive beam in each fan of each selected transmit ping and records a PencilTarget with that
 * fan's first channel number. convertPing then turns each target's Sv grid into one PowerData item
 * per beam, optionally with split-beam electric angles taken from SMSF, SMSB, SMSS and SMSP
 * complex samples. The pco0Datagram field is replaced whenever a ping carries its own PCO0, so
 * later pings use the latest calibration.
 */
package no.torteno.profos.modules;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.computation.IgnoreModuleComputationException;
import no.torteno.korona.computation.broadband.BroadbandToAngles;
import no.torteno.korona.computation.misc.TemporaryComputationsPingItem;
import no.torteno.korona.data.DataException;
import no.torteno.korona.data.datagrams.Bot0Datagram;
import no.torteno.korona.data.datagrams.Pco0Datagram;
import no.torteno.korona.data.datagrams.Pin0Datagram;
import no.torteno.korona.data.datagrams.Raw2Datagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.profos.data.EchoType;
import no.torteno.raw1.channel.BeamGridBuilder;
import no.torteno.raw1.channel.BeamType;
import no.torteno.tools.Utils;

import org.apache.commons.numbers.complex.Complex;
import org.jspecify.annotations.Nullable;

final class PencilComputation extends ConcurrentPingModuleComputation {

	private final PencilModule module;

	/**
	 * This is set from the required config item in the constructor and replaced by
	 * refreshCalibration whenever a ping has its own PCO0.
	 */
	private Pco0Datagram pco0Datagram;

	/**
	 * Filled only in the constructor, in the same order as the channels are created. convertPing
	 * walks it for every ping.
	 */
	private final List<PencilTarget> targets = new ArrayList<>();

	PencilComputation(PencilModule module, ComputationContext context, PingSource source) {
		super(module, context, source);
		this.module = module;

		var oldPingConfiguration = source.getPingConfiguration();
		// A ping is needed here because the transceiver config that defines the channels is looked
		// up per ping.
		var ping = peekPingSourcePing(0);
		if (ping == null) {
			// No ping to read, so there is nothing to convert
			throw new IgnoreModuleComputationException();
		}

		pco0Datagram = getRequiredConfigItem(Pco0Datagram.class, "No PCO0 datagram");

		BeamGridBuilder.warnNoiseFilter(pco0Datagram, oldPingConfiguration.getRawFileConfiguration());

		// The new configuration gets one channel per converted receive beam
		var pingConfiguration = oldPingConfiguration.createCopy();
		var configuration = pingConfiguration.getRawFileConfiguration();
		configuration.clearChannels();
		// The first transducer is the template for the new channels
		var modelSystem = oldPingConfiguration.getRawFileConfiguration().getTransducers().getFirst();

		var rawFile = context.getPingReader().getFile();
		var transceiverConfig = BeamGridBuilder.findTransceiverConfig(pco0Datagram, ping, rawFile);
		// Example: if the first matching fan has 3 receive beams and the second has 4, their
		// targets start at channels 1 and 4 and cover channels 1-3 and 4-7.
		int channelNumber = 1; // Channels are numbered from 1
		for (var txPingConfig : transceiverConfig.txConfig.txPingConfigs) {
			var pingName = txPingConfig.pingName;

			// && binds tighter than ||, so each ping type needs its own enable flag. For example,
			// a ping named "Inspection2" is used only when the Pencil parameter is on.
			boolean isUsed = module.pencilEnabled.getBooleanValue() && (pingName.startsWith("Pencil") || pingName.startsWith("Inspection"))
					|| module.horizontalEnabled.getBooleanValue() && pingName.startsWith("Horizontal")
					|| module.verticalEnabled.getBooleanValue() && pingName.startsWith("Vertical");
			if (!isUsed) {
				// Not a pencil/horizontal/vertical ping, or its type is not selected
				continue;
			}

			// The fans of this ping are found by their name prefix
			for (var fanConfig : transceiverConfig.rxConfig.fans) {
				// A fan belongs to this ping when the fan name starts with the ping name.
				if (!fanConfig.fanName.startsWith(pingName)) {
					continue;
				}

				// Pencil/vertical/horizontal channel found
				var channel = new PencilTarget(channelNumber, pingName);
				targets.add(channel);
				channelNumber += fanConfig.rxBeams.size();

				// One new channel per receive beam
				for (var rxBeamConfig : fanConfig.rxBeams) {
					var converted = configuration.newChannel(modelSystem);
					converted.setBeamWidthAlongship(txPingConfig.beamWidthX);
					converted.setBeamWidthAthwartship(txPingConfig.beamWidthY);
					converted.setFrequency(txPingConfig.frequency);
					// Only the first entry of the pulse duration table is set.
					converted.getPulseDurationTable()[0] = txPingConfig.pulseDuration;

					// The module's angle sensitivities are used where the PCO0 datagram has 0
					converted.setAngleSensitivityAlongship(rxBeamConfig.performanceInfo.angleSensitivityAlongship);
					if (converted.getAngleSensitivityAlongship() == 0f) {
						converted.setAngleSensitivityAlongship(module.angleSensitivityAlongship.getValue());
					}

					converted.setAngleSensitivityAthwartship(rxBeamConfig.performanceInfo.angleSensitivityAthwartship);
					if (converted.getAngleSensitivityAthwartship() == 0f) {
						converted.setAngleSensitivityAthwartship(module.angleSensitivityAthwartship.getValue());
					}

					converted.setEquivalentBeamAngle(rxBeamConfig.performanceInfo.equivalentBeamAngle);
					if (converted.getEquivalentBeamAngle() == 0f) {
						// Estimate the equivalent beam angle from the beam widths
						converted.setEquivalentBeamAngle((float) (10 * Math.log10(converted.getBeamWidthAlongship() * converted.getBeamWidthAthwartship() / 5800f)));
					}
					converted.setGainAndGainTable(rxBeamConfig.performanceInfo.gain);
					// The sa correction is stored against this ping's pulse duration.
					converted.setSaCorrection(txPingConfig.pulseDuration, rxBeamConfig.performanceInfo.saCorrection);
				}
			}
		}

		// This is called only after every channel has been added, so the new configuration is
		// complete when it is installed.
		setNewPingConfiguration(pingConfiguration);
	}

	@Override
	protected void convertPing(Ping oldPing, Ping newPing) {
		// Copy all TemporaryComputationsPingItem objects from the old ping
		Utils.getAllOfType(oldPing.getPingItems(), TemporaryComputationsPingItem.class).forEach(newPing::add);

		// Use the ping's own PCO0 datagram if it has one
		refreshCalibration(oldPing);

		var rawFile = getComputationContext().getPingReader().getFile();

		// The lookup runs per ping and after refreshCalibration, so it uses the newest PCO0
		// available.
		var transceiverConfig = BeamGridBuilder.findTransceiverConfig(pco0Datagram, oldPing, rawFile);

		var pin0Datagram = oldPing.getPingItem(Pin0Datagram.class);
		if (pin0Datagram == null) {
			// Without PIN0 the ping has no sound velocity, so the whole ping fails with a
			// DataException.
			throw new DataException("No PIN0 datagram for ping " + oldPing.getInstant() + " in " + rawFile);
		}

		for (var target : targets) {
			var txPingConfig = BeamGridBuilder.findTxPingConfig(transceiverConfig, target.pingName());
			// A target whose ping or fan is absent from this ping's transceiver config is skipped,
			// and its channels get no data for that ping.
			if (txPingConfig == null) {
				continue;
			}
			var fanConfig = BeamGridBuilder.findFanConfig(transceiverConfig, txPingConfig.pingName);
			if (fanConfig == null) {
				continue;
			}

			var pingGrid = BeamGridBuilder.computeSvGrid(oldPing, pin0Datagram, transceiverConfig, txPingConfig, fanConfig, BeamType.PENCIL, EchoType.Sv);
			var beamCount = pingGrid.getColumnCount();
			// The fan's first RAW2 beam index is the count of beams before it, and it is used to
			// select and re-index that fan's datagrams. Angles stay null when the Angles parameter
			// is off.
			var electricAngles = module.computeAngles.getValue() ? computeElectricAngles(oldPing, BeamGridBuilder.countBeamsBefore(transceiverConfig, fanConfig), beamCount, pingGrid.getRowCount()) : null;

			for (int i = 0; i < beamCount; i++) {
				// One PowerData item per beam
				var data = new PowerData(oldPing.getNTDate());
				// Beam i goes to channel target.channel() + i, matching the constructor's
				// numbering. For example, target channel 4 and i = 2 give channel 6.
				data.setChannel(target.channel() + i);

				data.setSoundVelocity((float) pin0Datagram.soundVelocity);
				data.setSampleInterval((float) fanConfig.sampleInterval);
				data.setAbsorptionCoefficient(fanConfig.rxBeams.get(i).performanceInfo.absorptionCoefficient);
				data.setFrequency(txPingConfig.frequency);
				data.setTransmitPower(txPingConfig.performanceInfo.txPower);
				data.setPulseDuration(txPingConfig.pulseDuration);
				data.setBandWidth((float) txPingConfig.actualBeamBandWidthRx);
				data.setCount(pingGrid.getRowCount());
				// arraycopy throws IndexOutOfBoundsException if the array from getLogSv is shorter
				// than the row count.
				System.arraycopy(pingGrid.getGrid().getRow(i), 0, data.getLogSv(), 0, pingGrid.getRowCount());
				data.setLogSv(data.getLogSv());

				if (electricAngles != null) {
					// Each entry holds 2 × sampleCount floats.
					data.setElectricAngles(electricAngles[i]);
				}

				newPing.add(data);

				// LogTS/LinearTS are not filled
			}
		}
	}

	/**
	 * Returns a [beamCount][2·sampleCount] angle array, or null when no SMSF datagram starts in
	 * the fan's beam range. Datagrams are selected by beamIndexStart alone; for example, offset 10
	 * and beamCount 5 select starts 10 to 14.
	 */
	private static float @Nullable[][] computeElectricAngles(Ping ping, int offsetBeamIndex, int beamCount, int sampleCount) {
		// Collect the SMSF, SMSB, SMSS and SMSP datagrams of this fan's beams
		List<Raw2Datagram> smsfDatagrams = new ArrayList<>();
		List<Raw2Datagram> smsbDatagrams = new ArrayList<>();
		List<Raw2Datagram> smssDatagrams = new ArrayList<>();
		List<Raw2Datagram> smspDatagrams = new ArrayList<>();
		int endBeamIndex = offsetBeamIndex + beamCount;
		ping.getPingItems(Raw2Datagram.class)
				.filter(d -> d.message.beamIndexStart >= offsetBeamIndex && d.message.beamIndexStart < endBeamIndex)
				.forEach(d -> {
					// Datagrams with any other message id are ignored.
					switch (d.message.id) {
						case "SMSF" -> smsfDatagrams.add(d);
						case "SMSB" -> smsbDatagrams.add(d);
						case "SMSS" -> smssDatagrams.add(d);
						case "SMSP" -> smspDatagrams.add(d);
					}
				});

		if (smsfDatagrams.isEmpty()) {
			// No split beam data for this fan
			return null;
		}

		// Samples that no datagram covers stay null in these grids.
		@Nullable Complex[][] smsf = toComplexGrid(new Complex[beamCount][sampleCount], offsetBeamIndex, smsfDatagrams);
		@Nullable Complex[][] smsb = toComplexGrid(new Complex[beamCount][sampleCount], offsetBeamIndex, smsbDatagrams);
		@Nullable Complex[][] smss = toComplexGrid(new Complex[beamCount][sampleCount], offsetBeamIndex, smssDatagrams);
		@Nullable Complex[][] smsp = toComplexGrid(new Complex[beamCount][sampleCount], offsetBeamIndex, smspDatagrams);

		// Two electric angles per sample
		float[][] electricAngles = new float[beamCount][2 * sampleCount];
		for (int beam = 0; beam < beamCount; beam++) {
			@Nullable Complex[] smsfBeam = smsf[beam];
			@Nullable Complex[] smsbBeam = smsb[beam];
			@Nullable Complex[] smssBeam = smss[beam];
			@Nullable Complex[] smspBeam = smsp[beam];
			float[] anglesBeam = electricAngles[beam];

			for (int sample = 0; sample < sampleCount; sample++) {
				var smsfSample = smsfBeam[sample];
				var smsbSample = smsbBeam[sample];
				var smssSample = smssBeam[sample];
				var smspSample = smspBeam[sample];

				// Missing samples give a delta phi of 0
				double deltaPhiFB = smsfSample != null && smsbSample != null ? BroadbandToAngles.computeDeltaPhi(smsfSample, smsbSample) : 0.0;
				double deltaPhiSP = smssSample != null && smspSample != null ? BroadbandToAngles.computeDeltaPhi(smssSample, smspSample) : 0.0;
				// The even slot holds the angle from the SMSS/SMSP pair and the odd slot the angle
				// from the SMSF/SMSB pair, so sample 3 uses slots 6 and 7.
				anglesBeam[2 * sample] = (float) BroadbandToAngles.deltaPhiToElectricalAngle(deltaPhiSP);
				anglesBeam[2 * sample + 1] = (float) BroadbandToAngles.deltaPhiToElectricalAngle(deltaPhiFB);
			}
		}

		return electricAngles;
	}

	/**
	 * Fills the given grid in place and returns that same array. A later datagram overwrites an
	 * earlier one where their samples overlap.
	 */
	private static Complex[][] toComplexGrid(@Nullable Complex[][] output, int offsetBeamIndex, List<Raw2Datagram> datagrams) {
		datagrams.forEach(d -> fillBeamSamples(output, offsetBeamIndex, d.message));
		return output;
	}

	/**
	 * The data array is beam-major, with sampleCount complex samples per beam. Example:
	 * beamIndexStart 12, offset 10 and sampleCount 50 give output beam 3 a beamOffset of 2·1·50 =
	 * 100, so sample index start 100 puts sample 120 at float index 100 + 2·20 = 140.
	 */
	private static void fillBeamSamples(@Nullable Complex[][] output, int offsetBeamIndex, Raw2Datagram.BeamData beamData) {
		float[] data = beamData.data;
		int firstSampleIndex = beamData.sampleIndexStart;
		// long arithmetic keeps a large start plus count from overflowing int.
		long lastSampleIndex = (long) firstSampleIndex + beamData.sampleCount; // Exclusive
		int firstBeamIndex = beamData.beamIndexStart - offsetBeamIndex;
		// Beams past the grid are clipped here, and negative start indices are clipped to 0 by the
		// loops below.
		int lastBeamIndex = (int) Math.min((long) firstBeamIndex + beamData.beamCount, output.length); // Exclusive

		for (int beam = Math.max(firstBeamIndex, 0); beam < lastBeamIndex; beam++) {
			@Nullable Complex[] outputBeam = output[beam];
			long beamOffset = 2L * (beam - firstBeamIndex) * beamData.sampleCount;
			int lastOutputSample = (int) Math.min(lastSampleIndex, outputBeam.length);
			for (int sample = Math.max(firstSampleIndex, 0); sample < lastOutputSample; sample++) {
				// Samples are stored as interleaved real and imaginary parts
				long inBeam = beamOffset + 2L * ((long) sample - firstSampleIndex);
				// If the data array is shorter than the header implies, the rest of this beam is
				// left empty.
				if (inBeam < 0 || inBeam + 1 >= data.length) {
					break;
				}
				outputBeam[sample] = Complex.ofCartesian(data[(int) inBeam], data[(int) inBeam + 1]);
			}
		}
	}

	private void refreshCalibration(Ping ping) {
		// Try to pick the calibration values for the current ping or fall back to the existing value.
		var latestCalibration = ping.getPingItem(Pco0Datagram.class);
		if (latestCalibration != null) {
			pco0Datagram = latestCalibration;
			// The noise filter warning is re-checked for each new calibration.
			BeamGridBuilder.warnNoiseFilter(pco0Datagram, ping.getRawFileConfiguration());
		}
	}

	/**
	 * Only the timestamp is kept from the input, and its depths are not carried over.
	 */
	@Override
	public Bot0Datagram convertBot0(Bot0Datagram in) {
		// One zero depth per channel of the new configuration
		return new Bot0Datagram(in.getNTDate(), new double[getPingConfiguration().getRawFileConfiguration().getTransducerCount()]);
	}
}
