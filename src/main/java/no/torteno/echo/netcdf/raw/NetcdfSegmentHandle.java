/*
 * Represents one NetCDF file as a segment: its base name identifies the segment, it is the only
 * and main file, and both segment info and segment data are read from that path. Ping readers are
 * not supported.
 */
package no.torteno.echo.netcdf.raw;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.ping.PingReader;
import no.torteno.korona.data.track.SegmentData;
import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.korona.data.track.SegmentInfo;
import no.torteno.korona.data.util.NoticeHandler;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.io.FileUtils;

public final class NetcdfSegmentHandle extends SegmentHandle {
    private final Path path;

    public NetcdfSegmentHandle(Path path) {
        super(FileUtils.baseName(path));
        this.path = path;
    }

    public String getDisplayName() {
        return path.getFileName().toString();
    }

    @Override
    public Path getMainFile() {
        return path;
    }

    @Override
    public List<Path> getFiles() {
        return List.of(path);
    }

    public SegmentInfo createSegmentInfo() {
        // Opens the file for this call only; the segment data from createSegmentData keeps a
        // separately opened file until closed.
        return SegmentInfoFactory.readSegmentInfo(path);
    }

    @Override
    public SegmentData createSegmentData(NoticeHandler noticeHandler, AsyncHandle handle) {
        return new NetcdfSegmentData(path);
    }

    public PingReader createPingReader() {
        throw new UnsupportedOperationException();
    }
}
