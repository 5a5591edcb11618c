/*
 * SCD0 datagram holding a transducer pose: an offset vector, a direction vector, a scalar and a
 * 4x4 transform. It is serialised in that order, with the matrix row-wise, and it is also nested
 * inside CID0 datagrams.
 */
package no.torteno.promus.ping;

import java.nio.ByteBuffer;

import no.torteno.korona.data.datagrams.DatagramPingItem;
import no.torteno.korona.data.datagrams.DatagramType;
import no.torteno.korona.data.formats.ek60.io.ByteBufferUtils;
import no.torteno.tools.math.linalg.Matrix4;
import no.torteno.tools.math.linalg.Vec3;

public final class TransducerPoseDatagram extends DatagramPingItem {

	public static final DatagramType DATAGRAM_TYPE =
		DatagramType.simple("SCD0", TransducerPoseDatagram::new);

	private final Vec3 offset;
	private final Vec3 direction;
	private final Matrix4 transform;
	private final double scalar;


	public TransducerPoseDatagram(long ntdt, Vec3 offset, Vec3 direction, double scalar, Matrix4 transform) {
		super(ntdt);
		this.offset = offset;
		this.direction = direction;
		this.transform = transform;
		this.scalar = scalar;
	}
	/**
	 * Reads fields in exactly the order write emits them; changing either order breaks existing
	 * data and CID0 contents.
	 */
	public TransducerPoseDatagram(long ntdt, ByteBuffer buffer) {
		super(ntdt);
		this.offset = ByteBufferUtils.readVec3(buffer);
		this.direction = ByteBufferUtils.readVec3(buffer);
		this.scalar = buffer.getDouble();
		this.transform = Matrix4.readRowWise(buffer);
	}
	@Override
	public void write(ByteBuffer buffer) {
		ByteBufferUtils.writeVec3(buffer, offset);
		ByteBufferUtils.writeVec3(buffer, direction);
		buffer.putDouble(scalar);
		transform.writeRowWise(buffer);

	}
	@Override
	public DatagramType getDatagramType() {
		return DATAGRAM_TYPE;
	}

	public Vec3 getOffset() {
		return offset;
	}

	public Vec3 getDirection() {
		return direction;
	}

	public Matrix4 getTransform() {
		return transform;
	}

	public double getScalar() {
		return scalar;
	}
}
