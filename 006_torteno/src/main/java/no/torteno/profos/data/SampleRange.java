package no.torteno.profos.data;

public record SampleRange(int index,
						  float depthStart,
						  float depthEnd,
						  float angleStart,
						  float angleEnd) {

	public static SampleRange empty() {
		return new SampleRange(-1, 0, 0, 0, 0);
	}

	public int getIndex() {
		return index;
	}

	public float getDepthStart() {
		return depthStart;
	}

	public float getDepthEnd() {
		return depthEnd;
	}

	public float getAngleStart() {
		return angleStart;
	}

	public float getAngleEnd() {
		return angleEnd;
	}
}
