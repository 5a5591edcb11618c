/*
 * Strategy that yields an optional value for a sample position, given beam-grid data, ping and
 * beam.
 */
package no.torteno.promus.phantom;

import java.util.Optional;

import no.torteno.korona.data.ping.Ping;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.math.linalg.Vec3;

interface PhantomValue {
	Optional<Float> evaluate(Vec3 samplePos, BeamGridPingItem promus, Ping ping, PhantomBeam beam);
}
