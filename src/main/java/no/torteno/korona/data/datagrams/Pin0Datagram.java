package no.torteno.korona.data.datagrams;

import java.nio.ByteBuffer;

/**
 * Ping information of a sonar ping (PIN0): sound velocity at the transducer (m/s), vessel speed (knots)
 * and heading (degrees).
 */
public final class Pin0Datagram extends DatagramPingItem {

	public static final DatagramType DATAGRAM_TYPE = DatagramType.simple("PIN0", Pin0Datagram::new);
	public final double soundVelocity;
	public final double speed;
	public final double heading;

	public Pin0Datagram(long ntDate, double soundVelocity, double speed, double heading) {
		super(ntDate);
		this.soundVelocity = soundVelocity;
		this.speed = speed;
		this.heading = heading;
	}

	public Pin0Datagram(long ntDate, ByteBuffer buffer) {
		this(ntDate, buffer.getDouble(), buffer.getDouble(), buffer.getDouble());
	}

	@Override
	public void write(ByteBuffer buffer) {
		buffer.putDouble(soundVelocity).putDouble(speed).putDouble(heading);
	}

	@Override
	public DatagramType getDatagramType() {
		return DATAGRAM_TYPE;
	}
}
