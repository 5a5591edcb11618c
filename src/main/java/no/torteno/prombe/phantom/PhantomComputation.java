/*
 * Turns each steered ping into a ping whose channels are phantom beams. The constructor builds the
 * phantom list and a copied ping configuration with one channel per phantom in the same order:
 * numBeams BeamPhantoms, then mean, then max when enabled. convertPing copies the source's
 * non-channel items and adds each phantom's power data under channel numbers following that order,
 * so list index plus one is the channel number.
 */
package no.torteno.prombe.phantom;

import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ConcurrentPingModuleComputation;
import no.torteno.korona.computation.misc.TemporaryComputationsConfigurationItem;
import no.torteno.korona.data.datagrams.Bot0Datagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.prombe.datagram.SteeringPingItem;

final class PhantomComputation extends ConcurrentPingModuleComputation {
	private final PhantomModule module;
	private final SteeringPingItem data;
	private final List<PhantomSource> phantoms = new ArrayList<>();
	
	PhantomComputation(final PhantomModule module, final ComputationContext context, final PingSource source) {
		super(module, context, source);
		this.module = module;
		this.data = getRequiredConfigItem(SteeringPingItem.class, "Not PROMBE data");
		
		final PingConfiguration pc = source.getPingConfiguration().createCopy();
		// The first transducer is the template for every phantom channel, with angle offsets
		// zeroed, beam widths set to 1 and gain to 0.
		final var rft = pc.getRawFileConfiguration().getTransducers().getFirst();
		rft.setAngleOffsetAlongship(0f);
		rft.setAngleOffsetAthwartship(0f);
		rft.setBeamWidthAlongship(1f);
		rft.setBeamWidthAthwartship(1f);
		rft.setGainAndGainTable(0f);
		
		if (module.numBeams.getIntValue() == 1) {
			phantoms.add(new BeamPhantom(module.sampleDistance.getFloatValue(), 0f));
		} else {
			// Spreads y from +radius down to −radius; radius 2 with 5 beams gives step 1, so y =
			// 2, 1, 0, −1, −2. One beam is handled apart because this divisor would be zero.
			final var yStep = 2f * module.phantomRadius.getFloatValue() / (module.numBeams.getIntValue() - 1);
			for (int i = 0; i < module.numBeams.getIntValue(); ++i) {
				phantoms.add(new BeamPhantom(module.sampleDistance.getFloatValue(), module.phantomRadius.getFloatValue() - i * yStep));
			}
		}
		
		if (module.includeMean.getBooleanValue()) {
			phantoms.add(new AccumulatingPhantom(module.sampleDistance.getFloatValue(), new MeanAccumulator()));
		}
		if (module.includeMax.getBooleanValue()) {
			phantoms.add(new AccumulatingPhantom(module.sampleDistance.getFloatValue(), new MaxAccumulator(0f)));
		}
		
		final var rfc = pc.getRawFileConfiguration();
		// Old channels are dropped so the new ones follow the phantom list order.
		rfc.clearChannels();
		for (int i = 0; i < module.numBeams.getIntValue(); ++i) {
			rfc.newChannel(rft).setChannelId("PROMBE phantom: y=" + phantoms.get(i).getY());
		}
		if (module.includeMean.getBooleanValue()) {
			rfc.newChannel(rft).setChannelId("PROMBE phantom: average");
		}
		if (module.includeMax.getBooleanValue()) {
			rfc.newChannel(rft).setChannelId("PROMBE phantom: max");
		}
		
		// move the steering item from the configuration items to the
		// temporary computations item, if there is one
		pc.getConfigurationItems().remove(data);
		var tcci = pc.getConfigurationItem(TemporaryComputationsConfigurationItem.class);
		if (tcci != null) {
			tcci.add(data);
		}
		
		setNewPingConfiguration(pc);
	}
	
	@Override
	protected void convertPing(final Ping sourcePing, final Ping targetPing) {
		// Channel data is rebuilt below; every other ping item is carried over.
		sourcePing.getPingItems().stream().filter(p -> !(p instanceof ChannelData)).forEach(targetPing::add);
		
		for (int i = 0; i < module.numBeams.getIntValue(); ++i) {
			final var phantom = phantoms.get(i).getPhantomPowerData(sourcePing, data);
			if (phantom != null) {
				// A null result leaves this channel absent from the target ping, while later
				// phantoms keep their own numbers.
				phantom.setChannel(i + 1);
				targetPing.add(phantom);
			}
		}
		
		if (module.includeMean.getBooleanValue()) {
			final var phantom = phantoms.get(module.numBeams.getIntValue()).getPhantomPowerData(sourcePing, data);
			if (phantom != null) {
				phantom.setChannel(module.numBeams.getIntValue() + 1);
				targetPing.add(phantom);
			}
		}
		
		if (module.includeMax.getBooleanValue()) {
			// With 3 beams and the mean enabled, the max is list index 4 and channel 5.
			final var phantom = phantoms.get(module.numBeams.getIntValue() + (module.includeMean.getBooleanValue() ? 1 : 0)).getPhantomPowerData(sourcePing, data);
			if (phantom != null) {
				phantom.setChannel(module.numBeams.getIntValue() + (module.includeMean.getBooleanValue() ? 1 : 0) + 1);
				targetPing.add(phantom);
			}
		}
	}
	
	@Override
	public Bot0Datagram convertBot0(final Bot0Datagram datagram) {
		// The channel count comes from the phantom list, which matches the channels created in the
		// constructor.
		return new Bot0Datagram(datagram.getNTDate(), phantoms.size());
	}
	
}
