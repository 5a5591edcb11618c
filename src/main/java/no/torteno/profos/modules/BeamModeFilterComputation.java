/*
 * Pulls input pings one at a time and passes on only those whose RAW1 beam mode matches the
 * module's chosen type. Pings without RAW1 data are dropped. Kept pings are renumbered
 * consecutively from 1, so the output has no gaps.
 */
package no.torteno.profos.modules;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.GeneralPingModuleComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.profos.data.BeamMode;
import no.torteno.raw1.channel.Raw1ChannelData;
import no.torteno.raw1.channel.Raw1Utils;

import org.jspecify.annotations.Nullable;

final class BeamModeFilterComputation extends GeneralPingModuleComputation {

	private final BeamModeFilter module;
	/**
	 * Holds the next number to assign. For example, if inputs 1 to 5 arrive and only 2 and 4
	 * match, they leave as pings 1 and 2.
	 */
	private long pingCounter = 1;

	BeamModeFilterComputation(BeamModeFilter module, ComputationContext context, PingSource source) {
		super(module, context, source);
		this.module = module;
	}

	@Override
	protected @Nullable Ping generateOutput() {
		// Non-matching pings are skipped inside this loop. It ends only when a ping matches or the
		// input returns null, which ends the output.
		for (;;) {
			var inputPing = inputPing();
			if (inputPing == null) {
				return null;
			}

			if (matchesTypeToKeep(inputPing)) {
				// Fix the ping number only
				inputPing.getPingIndex().setPingNumber(pingCounter++);
				return inputPing;
			}
		}
	}

	private boolean matchesTypeToKeep(Ping pingWithRaw1) {
		var raw1Datagrams = pingWithRaw1.getPingItems(Raw1ChannelData.class)
				.map(Raw1ChannelData::getDatagram)
				.toList();
		if (raw1Datagrams.isEmpty()) {
			return false;
		}
		// The datagrams go through fixBeamMode with the raw file before beamMode is read. Only the
		// first datagram decides the mode: 0 means omni and any other value means vertical.
		Raw1Utils.fixBeamMode(raw1Datagrams, getComputationContext().getPingReader().getFile());
		var beamMode = (raw1Datagrams.getFirst().beamMode == 0) ? BeamMode.OMNI : BeamMode.VERTICAL;

		return beamMode == module.typeToKeep.getValue();
	}
}
