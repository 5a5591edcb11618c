package no.torteno.korona.data.ping;

import no.torteno.korona.data.ping.items.PingItem;

/**
 * A ping: its items and configuration, at its place in the data set.
 */
public final class Ping extends PingData {

	private final PingIndex pingIndex;

	/** A ping at {@code pingIndex} with the configuration and items of {@code data}. */
	public Ping(PingIndex pingIndex, PingData data) {
		super(data.getPingConfiguration());
		this.pingIndex = pingIndex;
		for (PingItem item : data.getPingItems()) {
			add(item);
		}
	}

	/** An empty ping at {@code pingIndex}. */
	public Ping(PingIndex pingIndex, PingConfiguration configuration) {
		super(configuration);
		this.pingIndex = pingIndex;
	}

	public PingIndex getPingIndex() {
		return pingIndex;
	}

	/** The items of the ping; a ping holds its data itself. */
	public PingData getPingData() {
		return this;
	}

	public long getNTDate() {
		return pingIndex.getNTDate();
	}

	public long getTimeInMillis() {
		return pingIndex.getTimeInMillis();
	}

	public java.time.Instant getInstant() {
		return pingIndex.getInstant();
	}

	public long getPingNumber() {
		return pingIndex.getPingNumber();
	}

	public double getVesselDistance() {
		return pingIndex.getVesselDistance();
	}

	@Override
	public String toString() {
		return "Ping " + pingIndex;
	}
}
