/*
 * Detects the bottom on each ping from a chosen set of PROMBE beams and writes a bottom range for
 * every channel. The constructor fixes the detection beams and builds an Algorithms instance from
 * the module's level and depth settings. processPing then runs EK500-style detection on those
 * beams, projects the result onto each beam by the cosine of its angle from the first detection
 * beam, backsteps the ranges and replaces any BottomRangesSubDatagram already on the ping.
 */
package no.torteno.prombe.module.bottom;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.datagrams.subdatagrams.range.BottomRangesSubDatagram;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.ChannelData;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.korona.util.bottomdetection.Algorithms;
import no.torteno.prombe.datagram.SteeringPingItem;

final class BottomDetectionComputation extends SimplePingModuleComputation {

    BottomDetectionComputation(BottomModule module, ComputationContext context, PingSource pingSource) {
        super(module, context, pingSource);
        this.settings = module;
        this.config = getRequiredConfigItem(SteeringPingItem.class, "Not PROMBE data");
        this.channels = new TreeSet<>(config.getOverriddenBeams());
        // With no overridden beams, detection falls back to the single beam that the steering item
        // maps to 270 degrees.
        if (channels.isEmpty()) {
            int ver = config.beamOfAngle(270f);
            this.channels.add(ver);
        }
        // Each detection beam starts with Float.MAX_VALUE as its maximum range; unset min and max
        // depth settings fall back to 0 and Float.MAX_VALUE.
        var initialMaxRanges = new HashMap<Integer, Float>();
        for (Integer i : channels) {
            initialMaxRanges.put(i, Float.MAX_VALUE);
        }
        this.algorithms = new Algorithms(
                ChannelData::rangeToSampleIndex,
                ChannelData::getSampleRange,
                ChannelData::depthToSampleIndex,
                module.minLevel.getFloatValue(),
                module.minDepth.getValue().orElse(0f),
                module.maxDepth.getValue().orElse(Float.MAX_VALUE),
                initialMaxRanges, -1
        );
    }

    private final BottomModule settings;
    private final SteeringPingItem config;
    private final Set<Integer> channels;
    private final Algorithms algorithms;

    @Override
    protected void processPing(Ping ping) {
        List<PowerData> powers = ping.getNonNullPowerDatas()
                .filter(pd -> channels.contains(pd.getChannel()))
                .toList();
        // A ping with no power data for any detection beam is left unchanged.
        if (!powers.isEmpty()) {
            int sa = ping.getRawFileConfiguration().getTransducerCount();
            float bottom = algorithms.findBottomByEK500(powers);
            float verAngle = config.angleOfBeam(powers.getFirst().getChannel());
            Map<PowerData, Float> ranges = new LinkedHashMap<>();
            ping.getNonNullPowerDatas().forEach(pd -> {
                int ch = pd.getChannel();
                // Example: a bottom value of 50 on a beam 60 degrees from the reference beam gives
                // 50 / cos 60° = 100, while the reference beam keeps 50.
                float cosa = (float) Math.cos(Math.toRadians(config.angleOfBeam(ch) - verAngle));
                ranges.put(pd, bottom / cosa);
            });
            var backstepped = algorithms.backstepRanges(ranges, sa, settings.backstep.getFloatValue());
            ping.removeAll(BottomRangesSubDatagram.class);
            ping.add(new BottomRangesSubDatagram(ping.getNTDate(), backstepped.channelRanges()));
        }
    }
}
