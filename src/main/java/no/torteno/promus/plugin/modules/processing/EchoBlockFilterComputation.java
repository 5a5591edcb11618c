package no.torteno.promus.plugin.modules.processing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.datagrams.subdatagrams.echoline.EchoLineData;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.promus.ping.BeamGridPingItem;

/**
 * Removes the echo lines of blocks that are too small: lines that overlap in range in neighbouring beams of the beam
 * grid form a block, and a block narrower or lower (in beams) than the module's minimum is dropped.
 */
final class EchoBlockFilterComputation extends SimplePingModuleComputation {
	private final EchoBlockFilterModule module;
	private final BeamGridPingItem beams;

	EchoBlockFilterComputation(EchoBlockFilterModule module, ComputationContext context, PingSource pingSource) {
		super(module, context, pingSource);
		this.module = module;
		this.beams = getRequiredConfigItem(BeamGridPingItem.class, "Not PROMUS data");
	}

	@Override
	protected void processPing(Ping ping) {
		final List<EchoLineData> datas = ping.getNonNullChannelDatas()
			.filter(EchoLineData.class::isInstance).map(EchoLineData.class::cast).toList();
		final List<EchoLineEntry> entries = new ArrayList<>();
		// Maps each channel to the positions of its lines in entries, so a neighbouring beam's
		// lines are found without scanning every entry.
		final Map<Integer, List<Integer>> entriesOfBeam = new HashMap<>();
		for (EchoLineData data : datas) {
			for (EchoLineData.EchoLine line : data.getEchoLines()) {
				entriesOfBeam.computeIfAbsent(data.getChannel(), _ -> new ArrayList<>()).add(entries.size());
				entries.add(new EchoLineEntry(line, data.getChannel()));
			}
		}
		// Join overlapping lines of the beam to the right and the beam below
		final int[] parent = new int[entries.size()];
		for (int i = 0; i < parent.length; i++) {
			parent[i] = i;
		}
		for (int i = 0; i < entries.size(); i++) {
			final int beam = entries.get(i).beam();
			// Only the beam to the right and the beam below are checked; each pair is still seen
			// once, from its left or upper beam.
			for (int neighbour : new int[] {beams.nextInRow(beam), beams.nextRow(beam)}) {
				for (int j : entriesOfBeam.getOrDefault(neighbour, List.of())) {
					if (overlap(entries.get(i).line(), entries.get(j).line())) {
						// Links the two roots, so a chain of pairwise overlaps ends up as one
						// block.
						parent[find(parent, i)] = find(parent, j);
					}
				}
			}
		}
		final Map<Integer, BeamBlock> blocks = new HashMap<>();
		for (int i = 0; i < entries.size(); i++) {
			final EchoLineEntry entry = entries.get(i);
			final int column = beams.columnOf(entry.beam()), row = beams.rowOf(entry.beam());
			// Blocks are keyed by the final root, so this must run after all joins; the first
			// member seen seeds the block's column and row.
			final BeamBlock block = blocks.computeIfAbsent(find(parent, i), _ -> new BeamBlock(column, row));
			block.extendBeams(column);
			block.extendRows(row);
			block.items().add(entry);
		}
		final Set<EchoLineData.EchoLine> removed = new HashSet<>();
		for (BeamBlock block : blocks.values()) {
			if (block.beamCount() < module.minimumBlockWidth.getIntValue()
				|| block.rowCount() < module.minimumBlockHeight.getIntValue()) {
				block.items().forEach(entry -> removed.add(entry.line()));
			}
		}
		for (EchoLineData data : datas) {
			final List<EchoLineData.EchoLine> kept = data.getEchoLines().stream().filter(l -> !removed.contains(l)).toList();
			// The data is replaced only when at least one of its lines was removed.
			if (kept.size() < data.getEchoLines().size()) {
				ping.remove(data);
				ping.add(new EchoLineData(data, kept));
			}
		}
	}

	private static boolean overlap(EchoLineData.EchoLine a, EchoLineData.EchoLine b) {
		// Ranges are half-open: a line at 10 with 5 samples covers 10..14, so a line starting at
		// 15 does not overlap it.
		return a.startSample() < b.startSample() + b.sv().length && b.startSample() < a.startSample() + a.sv().length;
	}

	private static int find(int[] parent, int i) {
		while (parent[i] != i) {
			// Path halving points each visited index at its grandparent, which keeps later lookups
			// short.
			parent[i] = parent[parent[i]];
			i = parent[i];
		}
		return i;
	}
}
