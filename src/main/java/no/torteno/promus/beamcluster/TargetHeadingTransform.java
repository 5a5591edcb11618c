/*
 * Transform stored for the reference ping and used in cluster matching; its fallback heading is a
 * rotation about the vertical axis by 180 minus the owner's shipHeading, read when called.
 */
package no.torteno.promus.beamcluster;

import java.util.Objects;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.util.transform.PingTransform;
import no.torteno.tools.math.linalg.Matrix3;
import no.torteno.tools.math.linalg.Vec3;

class TargetHeadingTransform extends PingTransform {

  final BeamClusterComputation owner;

  TargetHeadingTransform(BeamClusterComputation owner, Ping ping) {
    super(ping);

    this.owner = Objects.requireNonNull(owner);
  }

  @Override
  protected Matrix3 fallbackHeadingCalculation(Ping r) {
    return Matrix3.createRotation(180 - owner.shipHeading, new Vec3(0, 0, 1));
  }

}
