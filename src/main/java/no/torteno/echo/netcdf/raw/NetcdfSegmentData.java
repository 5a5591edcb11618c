/*
 * Opens a NetCDF file at construction and exposes it as segment data. It holds the file's ping
 * segments and one ping index per run of consecutive segments with the same index. It also holds a
 * ping configuration built from the horizontal beam group and a placeholder bottom datagram per
 * ping index. The file stays open until close is called. loadPingData returns a fresh PingData for
 * the configuration without reading the file, and there is no wrap-around.
 */
package no.torteno.echo.netcdf.raw;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import no.torteno.korona.data.datagrams.Bot0Datagram;
import no.torteno.korona.data.formats.missing.MissingBot0Datagram;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.WrapAround;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.data.track.SegmentData;
import no.torteno.tools.concurrent.AsyncHandle;

import org.jspecify.annotations.Nullable;

public final class NetcdfSegmentData extends SegmentData {
    private final BeamNetcdfFile netcdfFile;
    private final List<PingSegment> beams;
    private final List<PingIndex> pingIndices = new ArrayList<>();
    private final PingConfiguration pingConfiguration;
    private final List<Bot0Datagram> bot0Datagrams;

    NetcdfSegmentData(Path file) {
        netcdfFile = new BeamNetcdfFile(file);
        beams = netcdfFile.getBeams();
        // consecutive beams of the same ping share one index
        for (PingSegment beam : beams) {
            // Indices are compared by reference and only against the last one added, so a run
            // collapses only when its segments hold the same PingIndex object.
            if (pingIndices.isEmpty() || pingIndices.getLast() != beam.getPingIndex()) {
                pingIndices.add(beam.getPingIndex());
            }
        }
        // Throws DataException when the file has no horizontal beam group.
        RawFileConfiguration rawConfig = SegmentInfoFactory.readConfiguration(netcdfFile);
        pingConfiguration = new PingConfiguration(rawConfig);
        bot0Datagrams = pingIndices.stream()
                .<Bot0Datagram>map(p -> new MissingBot0Datagram(rawConfig, p))
                .toList();
    }

    public List<PingSegment> getBeams() {
        return beams;
    }

    @Override
    public List<? extends PingIndex> getPingIndices() {
        return pingIndices;
    }

    public @Nullable WrapAround getWrapAround() {
        return null;
    }

    public List<Bot0Datagram> getBot0Datagrams() {
        return bot0Datagrams;
    }

    public void close() {
        netcdfFile.close();
    }

    public PingConfiguration getPingConfiguration() {
        return pingConfiguration;
    }

    public PingData loadPingData(PingIndex ping, AsyncHandle handle) {
        return new PingData(pingConfiguration);
    }
}
