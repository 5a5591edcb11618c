/*
 * Deletes the dep0 datagram from each ping that carries exactly one. When there are several, only
 * a console message is printed and all of them remain.
 */
package no.torteno.promus.bottomdetect;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.data.datagrams.Dep0Datagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;

/**
 * Removes dep0 datagrams.
 *
 */
final class RemoveDep0Computation extends ConcurrentPingModuleComputation {

	RemoveDep0Computation(RemoveDep0Module module,
						  ComputationContext context,
						  PingSource source) {
		super(module, context, source);
	}

	protected void processPing(Ping ping) {
		// The count selects the case: zero does nothing, one removes it, more only prints.
		long count = ping.getPingItems(Dep0Datagram.class).count();
		if (count > 1) {
			System.out.println("todo: more than one dep0 datagram");
		} else if (count == 1) {
			ping.removeAll(Dep0Datagram.class);
		}
	}
}
