/*
 * Holds the settings of one channel's transducer and turns them into and out of a fixed 320-byte
 * record of the configuration datagram. It also looks up the gain and sA correction for a pulse
 * duration. read and write walk the fields in the same order: a 128-byte channel id, an int beam
 * type, fifteen floats, then three five-entry tables, each followed by spare bytes. The gain and
 * sA lookups both go through tableIndex, which picks the pulse-duration entry nearest to the asked
 * duration, so the three tables are always indexed together.
 */
package no.torteno.korona.data.ping.items.configuration;

import java.nio.ByteBuffer;

import no.torteno.korona.data.formats.ek60.io.ByteBufferUtils;
import no.torteno.tools.math.linalg.Vec3;

/**
 * The settings of one transducer (channel) in the configuration datagram (CON0) of an EK60 raw file:
 * 320 bytes with the channel id, frequency, gain, beam, angle and position settings and the tables of
 * pulse lengths with their gains and sA corrections.
 */
public final class RawFileTransducer {

	/**
	 * Each of the three tables has this many entries, and read, write, the copy constructor and
	 * tableIndex all rely on it.
	 */
	static final int TABLE_SIZE = 5;
	private String channelId = "";
	private int beamType = 1;
	private float frequency = 38000f;
	private float gain = 25f;
	private float equivalentBeamAngle = -21f;
	private float beamWidthAlongship = 7f;
	private float beamWidthAthwartship = 7f;
	private float angleSensitivityAlongship = 21.9f;
	private float angleSensitivityAthwartship = 21.9f;
	private float angleOffsetAlongship;
	private float angleOffsetAthwartship;
	private float posX, posY, posZ;
	private float dirX, dirY, dirZ;
	private final float[] pulseDurationTable = {0.000256f, 0.000512f, 0.001024f, 0.002048f, 0.004096f};
	/**
	 * These defaults equal the gain field's 25, so any pulse duration gives a gain of 25 until
	 * changed; the sA corrections start at zero.
	 */
	private final float[] gainTable = {25f, 25f, 25f, 25f, 25f};
	private final float[] saCorrectionTable = new float[TABLE_SIZE];

	public RawFileTransducer() {
	}

	/**
	 * The tables are copied element by element into this object's own arrays, so the copy and o
	 * share no table.
	 */
	public RawFileTransducer(RawFileTransducer o) {
		channelId = o.channelId;
		beamType = o.beamType;
		frequency = o.frequency;
		gain = o.gain;
		equivalentBeamAngle = o.equivalentBeamAngle;
		beamWidthAlongship = o.beamWidthAlongship;
		beamWidthAthwartship = o.beamWidthAthwartship;
		angleSensitivityAlongship = o.angleSensitivityAlongship;
		angleSensitivityAthwartship = o.angleSensitivityAthwartship;
		angleOffsetAlongship = o.angleOffsetAlongship;
		angleOffsetAthwartship = o.angleOffsetAthwartship;
		posX = o.posX;
		posY = o.posY;
		posZ = o.posZ;
		dirX = o.dirX;
		dirY = o.dirY;
		dirZ = o.dirZ;
		System.arraycopy(o.pulseDurationTable, 0, pulseDurationTable, 0, TABLE_SIZE);
		System.arraycopy(o.gainTable, 0, gainTable, 0, TABLE_SIZE);
		System.arraycopy(o.saCorrectionTable, 0, saCorrectionTable, 0, TABLE_SIZE);
	}

	/**
	 * Consumes 320 bytes from the buffer's position: 128 + 4 + 15 × 4 + (20 + 8) + (20 + 8) + (20
	 * + 52). The field order must stay the same as in write.
	 */
	static RawFileTransducer read(ByteBuffer b) {
		RawFileTransducer t = new RawFileTransducer();
		t.channelId = ByteBufferUtils.readCString(b, 128);
		t.beamType = b.getInt();
		t.frequency = b.getFloat();
		t.gain = b.getFloat();
		t.equivalentBeamAngle = b.getFloat();
		t.beamWidthAlongship = b.getFloat();
		t.beamWidthAthwartship = b.getFloat();
		t.angleSensitivityAlongship = b.getFloat();
		t.angleSensitivityAthwartship = b.getFloat();
		t.angleOffsetAlongship = b.getFloat();
		t.angleOffsetAthwartship = b.getFloat();
		t.posX = b.getFloat();
		t.posY = b.getFloat();
		t.posZ = b.getFloat();
		t.dirX = b.getFloat();
		t.dirY = b.getFloat();
		t.dirZ = b.getFloat();
		readTable(b, t.pulseDurationTable, 8);
		readTable(b, t.gainTable, 8);
		readTable(b, t.saCorrectionTable, 52);
		return t;
	}

	/**
	 * Reads five floats, then skips the spare bytes; each spare count must equal the one
	 * writeTable pads with for the same table.
	 */
	private static void readTable(ByteBuffer b, float[] table, int spare) {
		for (int i = 0; i < TABLE_SIZE; i++) {
			table[i] = b.getFloat();
		}
		b.position(b.position() + spare);
	}

	void write(ByteBuffer b) {
		ByteBufferUtils.writeCString(b, channelId, 128);
		b.putInt(beamType);
		// The floats are listed in the order read takes them, so reordering this list breaks
		// reading back what was written.
		for (float v : new float[] {frequency, gain, equivalentBeamAngle, beamWidthAlongship, beamWidthAthwartship,
				angleSensitivityAlongship, angleSensitivityAthwartship, angleOffsetAlongship, angleOffsetAthwartship,
				posX, posY, posZ, dirX, dirY, dirZ}) {
			b.putFloat(v);
		}
		writeTable(b, pulseDurationTable, 8);
		writeTable(b, gainTable, 8);
		writeTable(b, saCorrectionTable, 52);
	}

	private static void writeTable(ByteBuffer b, float[] table, int spare) {
		for (float v : table) {
			b.putFloat(v);
		}
		// Zero bytes fill the spare, keeping the record at the size readTable skips over.
		b.put(new byte[spare]);
	}

	/** Index in the tables of the pulse duration closest to {@code pulseDuration}. */
	private int tableIndex(float pulseDuration) {
		// Nearest-entry search in which the strict comparison keeps the earlier entry on a tie.
		// For example, 0.0007 s lies 0.000188 from 0.000512 and 0.000324 from 0.001024, so the
		// result is index 1.
		int best = 0;
		for (int i = 1; i < TABLE_SIZE; i++) {
			if (Math.abs(pulseDurationTable[i] - pulseDuration) < Math.abs(pulseDurationTable[best] - pulseDuration)) {
				best = i;
			}
		}
		return best;
	}

	/** The gain of the table for the pulse duration, or the transducer gain if the table has none. */
	public float getGainForPulseDuration(float pulseDuration) {
		float g = gainTable[tableIndex(pulseDuration)];
		return g != 0f ? g : gain;
	}

	public float getSaCorrection(float pulseDuration) {
		return saCorrectionTable[tableIndex(pulseDuration)];
	}

	/**
	 * Writes the nearest entry, so a duration not in the table overwrites the correction of the
	 * closest one, and getSaCorrection returns that value for any duration mapping to the same
	 * entry.
	 */
	public void setSaCorrection(float pulseDuration, float saCorrection) {
		saCorrectionTable[tableIndex(pulseDuration)] = saCorrection;
	}

	/** Sets the gain and every gain of the table. */
	public void setGainAndGainTable(float gain) {
		this.gain = gain;
		java.util.Arrays.fill(gainTable, gain);
	}

	/**
	 * The array itself is returned, so changing its entries changes which entry tableIndex picks
	 * for the gain and sA lookups.
	 */
	public float[] getPulseDurationTable() {
		return pulseDurationTable;
	}

	/**
	 * With the default 38000 Hz this gives 38.
	 */
	public float getKHz() {
		return frequency / 1000f;
	}

	/** Direction of the transducer axis in the vessel frame. */
	public Vec3 getDir() {
		return new Vec3(dirX, dirY, dirZ);
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public float getFrequency() {
		return frequency;
	}

	public void setFrequency(float frequency) {
		this.frequency = frequency;
	}

	public float getGain() {
		return gain;
	}

	public float getEquivalentBeamAngle() {
		return equivalentBeamAngle;
	}

	public void setEquivalentBeamAngle(float equivalentBeamAngle) {
		this.equivalentBeamAngle = equivalentBeamAngle;
	}

	public float getBeamWidthAlongship() {
		return beamWidthAlongship;
	}

	public void setBeamWidthAlongship(float beamWidthAlongship) {
		this.beamWidthAlongship = beamWidthAlongship;
	}

	public float getBeamWidthAthwartship() {
		return beamWidthAthwartship;
	}

	public void setBeamWidthAthwartship(float beamWidthAthwartship) {
		this.beamWidthAthwartship = beamWidthAthwartship;
	}

	public float getAngleSensitivityAlongship() {
		return angleSensitivityAlongship;
	}

	public void setAngleSensitivityAlongship(float angleSensitivityAlongship) {
		this.angleSensitivityAlongship = angleSensitivityAlongship;
	}

	public float getAngleSensitivityAthwartship() {
		return angleSensitivityAthwartship;
	}

	public void setAngleSensitivityAthwartship(float angleSensitivityAthwartship) {
		this.angleSensitivityAthwartship = angleSensitivityAthwartship;
	}

	public void setAngleOffsetAlongship(float angleOffsetAlongship) {
		this.angleOffsetAlongship = angleOffsetAlongship;
	}

	public void setAngleOffsetAthwartship(float angleOffsetAthwartship) {
		this.angleOffsetAthwartship = angleOffsetAthwartship;
	}
}
