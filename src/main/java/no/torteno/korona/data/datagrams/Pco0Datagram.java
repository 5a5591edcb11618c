/*
 * Parses the XML body of a PCO0 datagram once, when it is read, into a tree of immutable objects:
 * transceivers, each with a transmit part listing its pings and a receive part listing fans and
 * their beams. Numbers and vectors come from element attributes through two shared helpers, so a
 * missing attribute yields zero rather than an error. Lists keep the document order of the child
 * elements.
 */
package no.torteno.korona.data.datagrams;

import java.nio.ByteBuffer;
import java.util.List;

import no.torteno.tools.math.linalg.Vec3;

import org.dom4j.Element;

/**
 * The ping configuration of a fan sonar (PCO0) as XML: for each transceiver the transmitted pings
 * ({@code <TxPingConfig>}) and the receive fans with their beams ({@code <Fan>}, {@code <RxBeam>}).
 * Values are attributes; vectors are three numbers separated by spaces.
 */
public final class Pco0Datagram extends XmlDatagram {

	public static final DatagramType DATAGRAM_TYPE = DatagramType.simple("PCO0", Pco0Datagram::new);
	public final PingConfig pingConfiguration;

	public Pco0Datagram(long ntDate, ByteBuffer buffer) {
		super(ntDate, buffer);
		// getDocument parses the text again on each call, so the tree is built here once and kept
		// in the field.
		pingConfiguration = new PingConfig(getDocument().getRootElement());
	}

	@Override
	public DatagramType getDatagramType() {
		return DATAGRAM_TYPE;
	}

	/**
	 * An absent or blank attribute gives 0; any other text must parse as a float, or
	 * NumberFormatException is thrown. For example, "12.5" gives 12.5f.
	 */
	private static float number(Element e, String name) {
		String value = e.attributeValue(name);
		return value == null || value.isBlank() ? 0f : Float.parseFloat(value);
	}

	private static Vec3 vector(Element e, String name) {
		String value = e.attributeValue(name);
		if (value == null || value.isBlank()) {
			return new Vec3(0f, 0f, 0f);
		}
		// Splits on runs of whitespace or commas, so "1, 0 0" and "1 0 0" both give (1, 0, 0).
		// Fewer than three parts throws ArrayIndexOutOfBoundsException, and parts beyond the third
		// are ignored.
		String[] p = value.trim().split("[\\s,]+");
		return new Vec3(Float.parseFloat(p[0]), Float.parseFloat(p[1]), Float.parseFloat(p[2]));
	}

	/** All transceivers of the ping configuration. */
	public static final class PingConfig {
		public final List<TransceiverConfig> transceiverConfigs;

		PingConfig(Element root) {
			// Only direct children named TransceiverConfig are taken; a root without any gives an
			// empty list.
			transceiverConfigs = root.elements("TransceiverConfig").stream().map(TransceiverConfig::new).toList();
		}
	}

	public static final class TransceiverConfig {
		public final TxConfig txConfig;
		public final RxConfig rxConfig;

		TransceiverConfig(Element e) {
			txConfig = new TxConfig(CommonCon1.element(e, "TxConfig"));
			rxConfig = new RxConfig(CommonCon1.element(e, "RxConfig"));
		}
	}

	public static final class TxConfig {
		public final List<TxPingConfig> txPingConfigs;

		TxConfig(Element e) {
			txPingConfigs = e.elements("TxPingConfig").stream().map(TxPingConfig::new).toList();
		}
	}

	public static final class RxConfig {
		public final List<FanConfig> fans;

		RxConfig(Element e) {
			fans = e.elements("Fan").stream().map(FanConfig::new).toList();
		}
	}

	/** A transmitted ping: name, beam widths (degrees), frequency (Hz), pulse duration (s), steering vector. */
	public static final class TxPingConfig {
		public final String pingName;
		public final float beamWidthX;
		public final float beamWidthY;
		public final float frequency;
		public final float pulseDuration;
		public final double actualBeamBandWidthRx;
		public final Vec3 steeringVectorHcs;
		public final TxPerformance performanceInfo;

		TxPingConfig(Element e) {
			pingName = CommonCon1.attributeValue(e, "pingName");
			beamWidthX = number(e, "beamWidthX");
			beamWidthY = number(e, "beamWidthY");
			frequency = number(e, "frequency");
			pulseDuration = number(e, "pulseDuration");
			// Read as a float and widened to double, so it has no more precision than the other
			// numbers.
			actualBeamBandWidthRx = number(e, "actualBeamBandWidthRx");
			steeringVectorHcs = vector(e, "steeringVectorHcs");
			// txPower is an attribute of the same TxPingConfig element, wrapped in its own object.
			performanceInfo = new TxPerformance(number(e, "txPower"));
		}
	}

	public static final class TxPerformance {
		public final float txPower;

		TxPerformance(float txPower) {
			this.txPower = txPower;
		}
	}

	/** A receive fan: name, noise filter, sample interval (s) and beams. */
	public static final class FanConfig {
		public final String fanName;
		public final int noiseFilter;
		public final double sampleInterval;
		public final List<RxBeam> rxBeams;

		FanConfig(Element e) {
			fanName = CommonCon1.attributeValue(e, "fanName");
			// The cast truncates, so an attribute of "2.7" gives 2.
			noiseFilter = (int) number(e, "noiseFilter");
			sampleInterval = number(e, "sampleInterval");
			rxBeams = e.elements("RxBeam").stream().map(RxBeam::new).toList();
		}
	}

	public static final class RxBeam {
		public final String beamName;
		public final Vec3 steeringVectorHcs;
		public final RxPerformance performanceInfo;

		RxBeam(Element e) {
			// Unlike the names of pings and fans, a missing beam name becomes an empty string
			// here.
			beamName = e.attributeValue("beamName", "");
			steeringVectorHcs = vector(e, "steeringVectorHcs");
			// The performance values are attributes of the RxBeam element itself, not of a child
			// element.
			performanceInfo = new RxPerformance(e);
		}
	}

	public static final class RxPerformance {
		public final float gain;
		public final float equivalentBeamAngle;
		public final float absorptionCoefficient;
		public final float angleSensitivityAlongship;
		public final float angleSensitivityAthwartship;
		public final float saCorrection;

		RxPerformance(Element e) {
			gain = number(e, "gain");
			equivalentBeamAngle = number(e, "equivalentBeamAngle");
			absorptionCoefficient = number(e, "absorptionCoefficient");
			angleSensitivityAlongship = number(e, "angleSensitivityAlongship");
			angleSensitivityAthwartship = number(e, "angleSensitivityAthwartship");
			saCorrection = number(e, "saCorrection");
		}
	}
}
