package no.torteno.korona.util.echogram;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.tools.parameter.FloatParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;

/** The vertical axis of an echogram: depths from minZ at the top to maxZ at the bottom over a height in pixels. */
public final class EchogramZSettings {
	public final FloatParameter minZ = new FloatParameter(new Name("MinZ", "Minimum depth"), 0f, Unit.METER, "Depth at the top of the echogram");
	public final FloatParameter maxZ = new FloatParameter(new Name("MaxZ", "Maximum depth"), 500f, Unit.METER, "Depth at the bottom of the echogram");
	private final int height;

	public EchogramZSettings(int height) {
		this.height = height;
	}

	/** The y position of a depth. */
	public float zToY(float z) {
		return (z - minZ.getFloatValue()) / (maxZ.getFloatValue() - minZ.getFloatValue()) * height;
	}

	/** The y position of a depth at a ping; the axis is the same for all pings. */
	public float depthToY(float depth, PingIndex pingIndex) {
		return zToY(depth);
	}
}
