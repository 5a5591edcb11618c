/*
 * Copies the depth and minimum depth of one chosen channel's depth datagram into a new dep0
 * datagram on the same ping. Pings that already carry a dep0 are left unchanged after a console
 * message.
 */
package no.torteno.promus.bottomdetect;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.data.datagrams.Dep0Datagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.promus.ping.ChannelDepthDatagram;

/**
 * Copies the depth datagram of the configured channel to a dep0 datagram.
 */
final class CloneDep1ToDep0Computation
		extends ConcurrentPingModuleComputation {

	private final CloneDep1ToDep0Module module;

	CloneDep1ToDep0Computation(CloneDep1ToDep0Module module,
							   ComputationContext context, PingSource source) {
		super(module, context, source);
		this.module = module;
	}

	@SuppressWarnings("PackageVisibleField")
	protected void processPing(Ping ping) {
		// An existing dep0 is kept and no second one is added.
		if (ping.getDep0Datagram() != null) {
			System.out.println("problem, already dep0 present before CloneDep1ToDep0");
		} else {
			// When the chosen channel has no depth datagram, nothing is added.
			var channelDatagram = ping.getPerChannelDatagram(ChannelDepthDatagram.class, module.channelParameter.getIntValue());
			if (channelDatagram != null) {
				// The new datagram takes the channel datagram's timestamp.
				var dep0 = new Dep0Datagram(channelDatagram.getNTDate());
				dep0.setDepth(channelDatagram.getDepth());
				dep0.setMinimumDepth(channelDatagram.getMinimumDepth());
				ping.add(dep0);
			}
		}
	}
}
