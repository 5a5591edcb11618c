/*
 * Decodes a scan-start header made only of 16-bit words. Raw angle words become degrees and the
 * two gain words become tenths. It maps onto the shared SectorPing view: toPingInfo builds a
 * SampleRange with a fixed sound speed of 1500 and a frequency looked up by index, and getSector
 * chooses an angle range from the sector type.
 */
package no.torteno.echo.ping;

import java.nio.ByteBuffer;

import no.torteno.profos.data.AngleRange;
import no.torteno.profos.data.SampleRange;
import no.torteno.tools.logging.Log;

final class ScanStart extends SectorPing {

	/**
	 * Indexed by frequencyIndex; toPingInfo reports -1 for any index outside these twelve entries.
	 */
	private static final float[] FREQUENCY_TABLE = {
			27000.0f, 23000.0f, 24000.0f, 25000.0f, 26000.0f, 27000.0f, 28000.0f, 29000.0f,
			30000.0f, 20000.0f, 21000.0f, 22000.0f,
	};

	static final int SECTOR_SIZE = 54;
	static final int PING_SIZE = 62;

	short mode;

	short pingCount;
	short sectorType;
	short txSector;
	short sampleCount;
	short frameCount;
	short sampleInterval;

	short beamCount;
	short maxRange;
	short frequencyIndex;
	short pulseMode;

	short filterType;
	float heading;
	float pitch;
	float roll;
	float tilt;

	short spare1;
	short spare2;
	short spare3;

	short spare4;
	short spare5;
	short spare6;

	float gainTx;
	float gainRx;

	short reserved1;
	short reserved2;
	short reserved3;

	/**
	 * Reads twenty-seven 16-bit words, 54 bytes in all, strictly in layout order.
	 */
	ScanStart(ByteBuffer buf) {
		this.mode = buf.getShort();

		this.pingCount = buf.getShort();
		this.sectorType = buf.getShort();
		this.txSector = buf.getShort();
		this.sampleCount = buf.getShort();
		this.frameCount = buf.getShort();
		this.sampleInterval = buf.getShort();

		this.beamCount = buf.getShort();
		this.maxRange = buf.getShort();
		this.frequencyIndex = buf.getShort();
		this.pulseMode = buf.getShort();

		this.filterType = buf.getShort();
		this.heading = toAngle(buf.getShort());
		this.pitch = toAngle(buf.getShort());
		this.roll = toSignedAngle(buf.getShort());
		this.tilt = toAngle(buf.getShort());

		this.spare1 = buf.getShort();
		this.spare2 = buf.getShort();
		this.spare3 = buf.getShort();

		this.spare4 = buf.getShort();
		this.spare5 = buf.getShort();
		this.spare6 = buf.getShort();

		// Unsigned tenths: a raw 123 gives 12.3 and a raw 0xFFFF gives 6553.5.
		this.gainTx = 0.1f * (0xffff & buf.getShort());
		this.gainRx = 0.1f * (0xffff & buf.getShort());

		this.reserved1 = buf.getShort();
		this.reserved2 = buf.getShort();
		this.reserved3 = buf.getShort();
	}

	/**
	 * One raw unit is 180/32768 degrees, so the unsigned 16-bit range spans 0 to just under 360.
	 */
	private static final float SHORT_ANGLE = 180.0f / 0x8000;

	private static float toAngle(short rawValue) {
		return (0xffff & rawValue) * SHORT_ANGLE;
	}

	private static float toSignedAngle(short rawValue) {
		final float angle = toAngle(rawValue);
		// Angles of 90 and above are shifted down by 360. Raw 0xC000 is 270 degrees and becomes
		// -90, while 45 stays 45.
		return (angle < 90) ? angle : (angle - 360);
	}

	@Override
	SampleRange toPingInfo() {
		final float freq = frequencyIndex >= 0 && frequencyIndex < FREQUENCY_TABLE.length ? FREQUENCY_TABLE[frequencyIndex] : -1f;
		// Pitch is passed negated and roll follows it; the sound speed is the constant 1500, not a
		// value from the record.
		return new SampleRange(sectorType, -pitch, roll, 1500.0f, freq);
	}

	private static final AngleRange ANGLE_PORT = new AngleRange(0.0, -90.0);
	private static final AngleRange ANGLE_ASTERN = new AngleRange(0.0, -180.0);

	@Override
	AngleRange getSector() {
		final AngleRange sector;
		switch (sectorType) {
		case 0:
			sector = AngleRange.FULL_CIRCLE;
			break;
		case 2:
			sector = ANGLE_ASTERN;
			break;
		case 4:
			sector = ANGLE_PORT;
			break;
		default:
			// An unknown type is logged and falls back to the full circle instead of failing.
			Log.global.warning("Unknown sector type: " + sectorType);
			sector = AngleRange.FULL_CIRCLE;
		}
		return sector;
	}
}
