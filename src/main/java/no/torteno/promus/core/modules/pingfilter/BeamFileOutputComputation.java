/*
 * Writes selected beams from selected pings to text files, one file per beam. processPing counts
 * every ping and passes every pingInterval-th one, starting with the first, to writeSelectedBeams.
 * writeSelectedBeams maps each channel to a 1-based grid row and column and keeps only channels
 * that fall on the across-ship and along-ship intervals. writeBeamFile then writes the ping
 * number, the beam angles and one line per sample. pingCount is the only state that changes
 * between pings; it is raised after writing, so the first written ping is numbered 0.
 */
package no.torteno.promus.core.modules.pingfilter;

import java.nio.file.Path;

import no.torteno.korona.computation.ComputationContext;
import no.torteno.korona.computation.ModuleConfigurationException;
import no.torteno.korona.computation.SimplePingModuleComputation;
import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.data.ping.PingSource;
import no.torteno.korona.data.ping.items.channel.PowerData;
import no.torteno.promus.ping.BeamGridPingItem;
import no.torteno.tools.Utils;
import no.torteno.tools.io.FileUtils;

final class BeamFileOutputComputation extends SimplePingModuleComputation {

    private final BeamFileOutputModule module;
    private final BeamGridPingItem config;
    private final Path outputPath;
    /**
     * Row width of the beam grid, taken from the config; the channel-to-row and channel-to-column
     * arithmetic depends on it.
     */
    private final int channelsPerBeam;

    /**
     * Counts every ping seen, not only the pings that are written.
     */
    private long pingCount;

    BeamFileOutputComputation(BeamFileOutputModule module, ComputationContext context, PingSource source) {
        super(module, context, source);
        this.module = module;
        this.config = getRequiredConfigItem(BeamGridPingItem.class, "Not PROMUS data");
        var dir = module.outputDir.getFile();
        // An unset directory is rejected when the computation is built, before any ping is
        // processed.
        if (dir == null) {
            throw new ModuleConfigurationException(module, "No output directory");
        }
        this.outputPath = dir;
        this.channelsPerBeam = config.getBeamsPerRow();
    }

    private void writeBeamFile(PowerData data, int f, int s) {
        try (var out = FileUtils.newPrintWriter(
                outputPath.resolve("T" + data.getNTDate() + "F" + f + "S" + s + ".beam"),
                Utils.nativeCharset())) {
            out.println(pingCount);
            var theta = config.beamYRadians(data.getChannel());
            var phi = config.beamXRadians(data.getChannel());
            out.println(theta);
            out.println(phi);
            var phis = Math.sin(phi);
            var i = 0;
            // one line per sample: Sv, vertical offset, time, range
            for (var sv : data.getSv()) {
                var range = i * data.getSampleDistance();
                // Example: at range 10 with phi 0.5236 rad, sin is 0.5, so m is -5.
                var m = -range * phis;
                out.println(sv + " " + (float) m + " " + i * data.getSampleInterval() + " " + range);
                ++i;
            }
        }
    }

    private void writeSelectedBeams(Ping ping) {
        var powerDatas = ping.getNonNullPowerDatas()
                .toList();
        for (var data : powerDatas) {
            var beamNo = data.getChannel();
            var f = beamIndexForChannel(beamNo);
            if ((f - 1) % module.acrossShipBeamInterval.getIntValue() != 0) {
                continue;
            }
            // Example: with 6 channels per row, channel 13 is in row 3, so s = 13 - 12 = 1, the
            // first column.
            var s = beamNo - channelsPerBeam * (f - 1);
            if ((s - 1) % module.alongShipBeamInterval.getIntValue() != 0) {
                continue;
            }
            writeBeamFile(data, f, s);
        }
    }

    // 1-based row of the beam grid that contains the 1-based channel
    private int beamIndexForChannel(int channel) {
        // Example: with 6 channels per row, channel 7 gives 6 / 6 + 1 = 2, and channel 6 gives 5 /
        // 6 + 1 = 1.
        return (channel - 1) / channelsPerBeam + 1;
    }

    @Override
    protected void processPing(Ping ping) {
        // With the default interval of 10, pings 0, 10, 20 and so on are written.
        if (pingCount % module.pingInterval.getIntValue() == 0) {
            writeSelectedBeams(ping);
        }
        // The count is raised after writing, so each file header holds the 0-based index of its
        // ping.
        ++pingCount;
    }

}
