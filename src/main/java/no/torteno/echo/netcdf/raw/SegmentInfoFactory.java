/*
 * Reads segment summary data from a NetCDF file. The configuration is built from the horizontal
 * beam group's start time and mean frequency, with one transducer and placeholder names. The ping
 * range spans the file's ping segments. readSegmentInfo opens and closes its own file, while
 * NetcdfSegmentData calls readConfiguration on a file it keeps open.
 */
package no.torteno.echo.netcdf.raw;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.DataException;
import no.torteno.korona.data.ping.DefaultPingIndex;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.data.ping.items.configuration.RawFileTransducer;
import no.torteno.korona.data.track.SegmentInfo;
import no.torteno.tools.time.NTDate;

final class SegmentInfoFactory {
    private SegmentInfoFactory() {}

    static SegmentInfo readSegmentInfo(Path file) {
        // try-with-resources closes the file even when reading fails.
        try (BeamNetcdfFile netcdf = new BeamNetcdfFile(file)) {
            RawFileConfiguration config = readConfiguration(netcdf);
            PingRange pingRange = pingRangeOf(netcdf.getBeams());
            return new SegmentInfo(config, pingRange);
        }
    }

    private static PingRange pingRangeOf(List<PingSegment> beams) {
        // getFirst and getLast throw NoSuchElementException on an empty list, so a file without
        // segments fails here.
        PingIndex firstIndex = beams.getFirst().getPingIndex();
        PingIndex lastIndex = beams.getLast().getPingIndex();
        // the end of the range lies just after the last ping
        return PingRange.of(
                firstIndex,
                new DefaultPingIndex(
                        NTDate.timeInMillisToNTDate(lastIndex.getTimeInMillis() + 1),
                        lastIndex.getPingNumber() + 1,
                        lastIndex.getVesselDistance(),
                        lastIndex.getGeographicalPosition()
                )
        );
    }

    static RawFileConfiguration readConfiguration(BeamNetcdfFile netcdf) {
        BeamGroup horizontal = netcdf.getHorizontalBeamGroup();
        // Only the horizontal group configures the segment, so files without one are rejected.
        if (horizontal == null) {
            throw new DataException("No horizontal beam group in " + netcdf.getPath());
        }
        RawFileConfiguration config = new RawFileConfiguration(horizontal.getStartTime());
        config.setSurveyName("Netcdf Survey ???");
        config.setTransectName("Netcdf Transect ???");
        config.setSounderName("Netcdf Sounder ???");
        config.setVersion("Netcdf Version ???");
        config.getTransducers().add(createTransducer(horizontal.getFrequency()));
        return config;
    }

    private static RawFileTransducer createTransducer(float frequency) {
        RawFileTransducer transducer = new RawFileTransducer();
        transducer.setFrequency(frequency);
        // The channel id embeds the kHz value the transducer reports after setFrequency.
        transducer.setChannelId("Netcdf: " + transducer.getKHz() + " kHz");
        return transducer;
    }
}
