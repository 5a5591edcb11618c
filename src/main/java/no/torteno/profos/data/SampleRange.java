package no.torteno.profos.data;

/**
 * Sector settings of a ping: sector type (0 omni, 2 vertical), sector heading and tilt (degrees), sound speed (m/s)
 * and frequency (Hz).
 */
public record SampleRange(int type,
						  float sectorHeading,
						  float tilt,
						  float soundSpeed,
						  float frequency) {

	/**
	 * Type -1 matches neither omni (0) nor vertical (2). It serves as the sector settings of
	 * placeholder pings.
	 */
	public static SampleRange empty() {
		return new SampleRange(-1, 0, 0, 0, 0);
	}

	public int getType() {
		return type;
	}

	public float getSectorHeading() {
		return sectorHeading;
	}

	public float getTilt() {
		return tilt;
	}

	public float getSoundSpeed() {
		return soundSpeed;
	}

	public float getFrequency() {
		return frequency;
	}
}
