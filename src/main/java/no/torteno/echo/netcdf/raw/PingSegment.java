/*
 * One ping of one beam group, seen as a SonarFile. Loading delegates to PingBuilder, the path is
 * the owning file's path, and label and ordering come from the segment number. It also carries the
 * channel number and the ping index that groups segments into pings.
 */
package no.torteno.echo.netcdf.raw;

import java.nio.file.Path;

import no.torteno.profos.data.EchoType;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarCache;
import no.torteno.profos.data.SonarFile;
import no.torteno.korona.data.ping.PingIndex;

final class PingSegment extends SonarFile {
    private final BeamGroup beamGroup;
    private final int segmentNumber;
    private final int channelNumber;
    private final PingIndex pingIndex;

    PingSegment(BeamGroup beamGroup, int segmentNumber, int channelNumber, PingIndex pingIndex) {
        this.beamGroup = beamGroup;
        this.segmentNumber = segmentNumber;
        this.channelNumber = channelNumber;
        this.pingIndex = pingIndex;
    }

    @Override
    public Ping load(SonarCache cache, EchoType ping) {
        return PingBuilder.createPingData(this, cache, ping);
    }

    @Override
    public Path getPath() {
        return beamGroup.getFile().getPath();
    }

    @Override
    public String getLabel() {
        return Integer.toString(segmentNumber);
    }

    @Override
    protected int compareLabel(SonarFile o) {
        // Casts the other file, so comparing against a different SonarFile type throws
        // ClassCastException.
        return Integer.compare(segmentNumber, ((PingSegment) o).segmentNumber);
    }

    BeamGroup getBeamGroup() {
        return beamGroup;
    }

    int getChannelNumber() {
        return channelNumber;
    }

    @Override
    public PingIndex getPingIndex() {
        return pingIndex;
    }
}
