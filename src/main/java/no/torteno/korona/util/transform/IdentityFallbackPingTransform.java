package no.torteno.korona.util.transform;

import no.torteno.korona.data.ping.Ping;
import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.Vec3;

/** A {@link PingTransform} around the ping's position that leaves pings without a heading unturned. */
public final class IdentityFallbackPingTransform extends PingTransform {

	public IdentityFallbackPingTransform(Ping ping) {
		super(ping);
	}

	@Override
	protected Matrix3 fallbackHeadingCalculation(Ping ping) {
		return Matrix3.createRotation(0, new Vec3(0, 0, 1));
	}
}
