package no.torteno.korona.data.formats.synthetic;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import no.privenix.lsss.api.util.GeoPoint;
import no.torteno.korona.data.datagrams.Bot0Datagram;
import no.torteno.korona.data.ping.DefaultPingIndex;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.WrapAround;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.tools.time.NTDate;

import org.jspecify.annotations.Nullable;

/**
 * A segment of pings that a subclass computes instead of reading them. The pings follow a vessel that sails north
 * from {@link #REFERENCE_GEO_POS} at a steady speed; the subclass defines the channels and the Sv samples.
 * Parameters from the synthetic data file: {@code pings} (count), {@code interval} (seconds between pings),
 * {@code speed} (knots) and {@code start} (ISO time of the first ping).
 */
public abstract class SyntheticData extends no.torteno.korona.data.track.SegmentData {

	/** Where the vessel starts. */
	public static final GeoPoint REFERENCE_GEO_POS = new GeoPoint(5.0, 60.0);
	private int pingCount = 100;
	private double interval = 1.0;
	private double speed = 10.0;
	private Instant start = Instant.parse("2020-01-01T00:00:00Z");
	private @Nullable PingConfiguration configuration;
	private final List<DefaultPingIndex> indices = new ArrayList<>();
	private final List<Bot0Datagram> bottoms = new ArrayList<>();

	/** Makes the configuration and ping indices, after the parameters are set. */
	final void init(SyntheticDataFile dataFile) {
		configuration = createPingConfiguration(dataFile);
		indices.clear();
		bottoms.clear();
		for (long n = 0; n < pingCount; n++) {
			DefaultPingIndex index = new DefaultPingIndex(getNTDate(n), n, getVesselDistance(n), getGeographicalPosition(n));
			indices.add(index);
			double[] depths = new double[getTransducerCount()];
			for (int channel = 1; channel <= depths.length; channel++) {
				depths[channel - 1] = getBottomDepth(index, channel);
			}
			bottoms.add(new Bot0Datagram(index.getNTDate(), depths));
		}
	}

	/** The configuration of the pings: by default the raw file configuration of the transducers. */
	protected PingConfiguration createPingConfiguration(SyntheticDataFile dataFile) {
		return new PingConfiguration(SyntheticFactory.createRawFileConfiguration(dataFile));
	}

	protected int getTransducerCount() {
		return 1;
	}

	/** Frequency (Hz) of transducer {@code transducerNumber}, counted from 1. */
	protected float getFrequency(int transducerNumber) {
		return 38000f;
	}

	protected long getNTDate(long pingNumber) {
		return NTDate.timeInMillisToNTDate(start.toEpochMilli() + Math.round(pingNumber * interval * 1000));
	}

	/** Distance sailed at ping {@code pingNumber}, in nautical miles. */
	protected double getVesselDistance(long pingNumber) {
		return speed * pingNumber * interval / 3600;
	}

	/** Position at ping {@code pingNumber}: north of the reference position by the distance sailed. */
	protected GeoPoint getGeographicalPosition(long pingNumber) {
		return new GeoPoint(REFERENCE_GEO_POS.getLongitude(), REFERENCE_GEO_POS.getLatitude() + getVesselDistance(pingNumber) / 60);
	}

	/** Depth of transducer {@code channel} in metres. */
	protected float getTransducerDepth(PingIndex index, int channel) {
		return 5f;
	}

	/** Depth of the bottom under transducer {@code channel} in metres. */
	protected float getBottomDepth(PingIndex index, int channel) {
		return 100f;
	}

	/** Sets the samples of a channel; its settings are already set. */
	protected abstract void defineSampleValues(PowerData powerData, PingIndex index);

	/** Adds other items to a ping after its channels and bottom. */
	protected void addOtherDatagrams(PingIndex index, PingData ping) {
	}

	/** Puts the parameters in {@code parameters}, as a synthetic data file has them. */
	protected void addParameters(Map<String, String> parameters) {
		parameters.put("pings", Integer.toString(pingCount));
		parameters.put("interval", Double.toString(interval));
		parameters.put("speed", Double.toString(speed));
		parameters.put("start", start.toString());
	}

	/** Sets a parameter of the synthetic data file; an unknown key is an {@link IllegalArgumentException}. */
	protected void setParameter(String key, String value) {
		switch (key) {
			case "pings" -> pingCount = Integer.parseInt(value.trim());
			case "interval" -> interval = Double.parseDouble(value.trim());
			case "speed" -> speed = Double.parseDouble(value.trim());
			case "start" -> start = Instant.parse(value.trim());
			default -> throw new IllegalArgumentException("Unknown synthetic data parameter: " + key);
		}
	}

	@Override
	public List<DefaultPingIndex> getPingIndices() {
		return indices;
	}

	@Override
	public @Nullable WrapAround getWrapAround() {
		return null;
	}

	@Override
	public List<Bot0Datagram> getBot0Datagrams() {
		return bottoms;
	}

	@Override
	public PingConfiguration getPingConfiguration() {
		if (configuration == null) {
			throw new IllegalStateException("Synthetic data not made from a file");
		}
		return configuration;
	}

	/** Computes a ping: Sv data for each transducer, the bottom, and the subclass's other items. */
	@Override
	public PingData loadPingData(PingIndex index, no.torteno.tools.concurrent.AsyncHandle handle) {
		PingData data = new PingData(getPingConfiguration());
		for (int channel = 1; channel <= getTransducerCount(); channel++) {
			PowerData powerData = new PowerData(index.getNTDate());
			powerData.setChannel(channel);
			powerData.setFrequency(getFrequency(channel));
			powerData.setTransducerDepth(getTransducerDepth(index, channel));
			powerData.setTransmitPower(1000f);
			powerData.setPulseDuration(0.000512f);
			powerData.setBandWidth(2425f);
			powerData.setSoundVelocity(1500f);
			powerData.setSampleInterval(0.000128f);
			powerData.setAbsorptionCoefficient(0.01f);
			data.add(powerData);
			defineSampleValues(powerData, index);
		}
		int i = pingNumberToIndex(index.getPingNumber());
		if (i < bottoms.size()) {
			data.add(bottoms.get(i));
		}
		addOtherDatagrams(index, data);
		return data;
	}

	@Override
	public void close() {
	}
}
