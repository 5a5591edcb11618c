/*
 * Turns RAW1 datagrams into calibrated Sv or Sp values. The constructor fixes shared state from
 * one reference datagram: the calibration entry for its beam mode, the channel count, a sample
 * shift and an absorption table. toChannelPower turns one datagram into a row of sampleCount
 * values. toPowerGrid puts each row in a channel slot and fills empty slots, so every grid row has
 * the same length.
 */
package no.torteno.raw1.channel;

import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import no.torteno.beam.transform.BeamCalculations;
import no.torteno.profos.data.EchoType;
import no.torteno.profos.data.PingGrid;
import no.torteno.korona.data.datagrams.Raw1Datagram;
import no.torteno.korona.data.formats.ek60.calibration.CalibrationEntry;
import no.torteno.korona.data.formats.ek60.calibration.ChannelCalibration;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.data.ping.items.configuration.RawFileTransducer;
import no.torteno.tools.Utils;
import no.torteno.tools.logging.LogOnce;

/**
 * Converts between raw RAW1 data ({@link Raw1Datagram}) to power data ({@link PingGrid}).
 */
final class Raw1PowerCalculator {

private final RawFileConfiguration configuration;
private final Raw1Datagram datagram;
private final EchoType valueType;
private final CalibrationEntry calibration;
private final int channelCount;
private final int offsetSamples;
private final int sampleCount;
private final float [] absorptionTable;

Raw1PowerCalculator(RawFileConfiguration configuration, Raw1Datagram datagram, EchoType valueType) {
	this.configuration = configuration;
	this.datagram = datagram;
	this.valueType = valueType;
	// Beam mode 0 selects the omni calibration type; every other mode selects the vertical one.
	String mode = datagram.beamMode == 0 ? "omni" : "vertical";
	calibration = configuration.getCalibrationFile().getContent().getType(mode).getEntry(configuration);
	channelCount = configuration.getTransducers().size();
	// Turns the calibration's profosRo, or 3 when absent, into a whole number of samples; for
	// example, 3 over a sample distance of 0.5 gives 6.
	offsetSamples = Math.round(calibration.getDefaultChannelCalibration().profosRo.orElse(3f) / datagram.getSampleDistance());
	// Rows run from index 0 to the reference datagram's offset plus count, so later samples in
	// other datagrams are cut off.
	sampleCount = Math.max(0, datagram.offset + datagram.count);
	// The attenuationCurve parameter is 20 for Sv and 40 for Sp, and the table is indexed by
	// output sample.
	float absorptionParam = valueType == EchoType.Sv ? 20f : 40f;
	absorptionTable = BeamCalculations.attenuationCurve(sampleCount, datagram.getSampleDistance(), absorptionParam, datagram.absorptionCoefficient);
}

/**
 * Gather data frames into a ping grid.
 *
 * @param list Raw1 datagrams
 * @return corresponding ping grid
 */
PingGrid toPowerGrid(List<Raw1Datagram> list) {
	float [][] channelPower = new float[channelCount][];
	for (Raw1Datagram datagram : list) {
		int channel;
		// Omni datagrams are placed by bearing; the others are placed by their 1-based channel
		// number.
		if (datagram.beamMode == 0) {												// omni?
			channel = beamIndexOf(datagram.beamBearing, channelCount);
		} else {
			channel = datagram.channel - 1;
		}
		channelPower[channel] = toChannelPower(datagram);
	}
	for (int i = 0; i < channelPower.length; ++i) {
		// A channel with no datagram becomes a row of negative infinity, so the grid never holds a
		// null row.
		if (channelPower[i] == null) {												// missing beam?
			channelPower[i] = new float[sampleCount];
			Arrays.fill(channelPower[i], Float.NEGATIVE_INFINITY);
		}
	}
	// The sample distance comes from the constructor's reference datagram, not from the loop
	// variable.
	return new PingGrid(channelPower, datagram.getSampleDistance());
}

/**
 * Transforms beam data into channel power.
 *
 * @param datagram raw data
 * @return channel power by applying calibration
 */
float [] toChannelPower(Raw1Datagram datagram) {
	short channel = datagram.channel;
	// The transducer list is 0-based, while datagram channels start at 1.
	RawFileTransducer transducer = configuration.getTransducers().get(channel - 1);
	ChannelCalibration channelCalibration = calibration.getChannelCalibration(transducer, channel).orElse(ChannelCalibration.EMPTY);
	double transmitPower = datagram.transmitPower;						// reported transmit power (may be incorrect...)
	// A power of 0 would make the log term negative infinity, so a fixed value replaces it.
	if (transmitPower == 0) {
		transmitPower = 4633.0;											// fallback transmit power
		Path dataFile = configuration.getDataFile();
		LogOnce.warning("Changing transmit power from 0 to " + transmitPower + "  for " + dataFile + " (NB: Reported only once per file)", dataFile);
	}
	// These checks only log warnings, once per file; they change no values.
	if (	datagram.beamMode == 0									// only check omni beam mode
		&&	channelCalibration.profosBeamWithMode.isPresent()
		&&	channelCalibration.profosBeamWithMode.get() != datagram.beamWidthMode
	) {
		Path dataFile = configuration.getDataFile();
		LogOnce.warning("Beam width mode (" + datagram.beamWidthMode + ") != calibration (" + channelCalibration.profosBeamWithMode.get() + ") for " + dataFile + " (NB: Reported only once per file)", dataFile);
	}
	if (datagram.noiseFilter != 0) {
		Path dataFile = configuration.getDataFile();
		LogOnce.warning("Noise filter is " + datagram.noiseFilter + " for " + dataFile + " (NB: Reported only once per file)", dataFile);
	}
	if (	channelCalibration.profosFrequency.isPresent()
		&&	channelCalibration.profosFrequency.get() != datagram.frequency
	) {
		Path dataFile = configuration.getDataFile();
		LogOnce.warning("Frequency (" + Utils.toString(datagram.frequency) + ") != calibration (" + Utils.toString(channelCalibration.profosFrequency.get()) + ") for " + dataFile + " (NB: Reported only once per file)", dataFile);
	}
	double soundVelocity = datagram.soundVelocity;						// sound velocity
	double wavelength = soundVelocity / datagram.frequency;				// assumes calibration frequency == active frequency, if not, the wavelength may be wrong
	double beamTilt = datagram.beamTilt;								// beam tilt
	// Calibration values win when present. The gain offset adds the loss at the datagram's
	// frequency and pulse length and subtracts the loss at the calibration's, so the two cancel
	// when they match.
	double frequency = channelCalibration.profosFrequency.orElse(datagram.frequency);
	double pulseLength = channelCalibration.profosTau.orElse(datagram.pulseLength);
	double gainOffset =		channelCalibration.gain.orElse(datagram.gainTx + datagram.gainRx)
						+	BeamCalculations.lossAt(datagram.frequency, datagram.pulseLength)
						-	BeamCalculations.lossAt(frequency, pulseLength);
	double constantDb;
	if (valueType == EchoType.Sv) {										// constant term for Sv
		double equivalentBeamAngle = channelCalibration.equivalentBeamAngle.orElse(datagram.equivalentBeamAngle);
		double tauEff = channelCalibration.profosTauEff.orElse(datagram.pulseLength);
		constantDb =	10 * Math.log10(transmitPower * Utils.sq(wavelength) * soundVelocity * tauEff / (32 * Utils.sq(Math.PI)))
					+	gainOffset
					+	40 * Math.log10(Math.cos(Math.toRadians(beamTilt)))
					+	equivalentBeamAngle;
	} else {															// constant term for Sp
		// The Sp term leaves out sound velocity, pulse length and equivalent beam angle, and
		// divides by 16 instead of 32.
		constantDb =	10 * Math.log10(transmitPower * Utils.sq(wavelength) / (16 * Utils.sq(Math.PI)))
					+	gainOffset
					+	40 * Math.log10(Math.cos(Math.toRadians(beamTilt)));
	}
	float [] power = datagram.computePower();
	float [] result = new float[sampleCount];
	// Input sample i goes to output index i + shift. For example, offset 10 with offsetSamples 4
	// gives shift 6, so output 0 to 5 are empty. A negative shift instead drops the first -shift
	// input samples.
	int shift = datagram.offset - offsetSamples;
	int start = Math.max(0, -shift);
	int end = Math.min(power.length, sampleCount - shift);
	int out = start + shift;
	Arrays.fill(result, 0, out, Float.NEGATIVE_INFINITY);
	for (int i = start; i < end; ++i, ++out) {
		result[out] = (float)(power[i] + absorptionTable[out] - constantDb);
	}
	// Output indices past the last copied sample, up to sampleCount, are also set to negative
	// infinity.
	Arrays.fill(result, out, result.length, Float.NEGATIVE_INFINITY);
	return result;
}

/**
 * Sectors are 360/count degrees wide and counted against the bearing. For example, with count 4
 * and bearing 45, -45/90 floors to -1 before Utils.mod.
 */
private static int beamIndexOf(double bearing, int count) {
	return Utils.mod((int)Math.floor(-bearing / (360.0 / count)), count);
}

}
