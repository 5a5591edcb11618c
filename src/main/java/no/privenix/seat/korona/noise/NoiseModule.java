/*
 * Connects noise computation to the ping computation framework by creating a NoiseComputation
 * bound to this module, the context and the parent source.
 */
package no.privenix.seat.korona.noise;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModule;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.PingSource;

public final class NoiseModule extends SimplePingModule {
  /**
   * Each call builds a new computation, so computations for different parent sources share no
   * object.
   */
  @Override
  public SimplePingModuleComputation createComputation(ComputationContext computationContext, PingSource parent) {
    return new NoiseComputation(this, computationContext, parent);
  }
}
