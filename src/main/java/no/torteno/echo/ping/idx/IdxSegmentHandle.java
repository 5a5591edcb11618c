package no.torteno.echo.ping.idx;

import java.nio.file.Path;
import java.util.List;

import no.torteno.korona.data.datagrams.DatagramTypeManager;
import no.torteno.korona.data.formats.ek60.EK60Utils;
import no.torteno.korona.data.ping.PingReader;
import no.torteno.korona.data.track.SegmentData;
import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.korona.data.track.SegmentInfo;
import no.torteno.korona.data.util.NoticeHandler;
import no.torteno.tools.concurrent.AsyncHandle;

/**
 * Class representing an idx-file (and its corresponding main segment file) for the
 * sake of detecting and loading it along with other files:
 * segment.01.raw
 * segment.01.raw.idx
 *
 * Note that IdxSegmentHandle does not contain .idx files without corresponding source files.
 *
 */
public final class IdxSegmentHandle extends SegmentHandle {

    private final SegmentPaths paths;
    private final DatagramTypeManager typeManager;

    /**
     * Create a segment handle for an idx file
     * @param segmentPath path to the sonar data file
     * @param typeManager types of datagram to read from the .idx file
     */
    public IdxSegmentHandle(Path segmentPath, DatagramTypeManager typeManager) {
        // The base name is the file name of the segment file, for example "segment.01.raw", and it
        // is also the display name.
        super(segmentPath.getFileName().toString());
        this.paths = new SegmentPaths(segmentPath);
        this.typeManager = typeManager;
    }

    /**
     * Access the paths related to <code>this</code>
     * @return SegmentPaths
     */
    SegmentPaths getPaths() {
        return paths;
    }

    @Override
    public String getDisplayName() {
        return getBaseName();
    }

    @Override
    public Path getMainFile() {
        return paths.getSegmentPath();
    }

    @Override
    public List<Path> getFiles() {
        return paths.getFilePaths();
    }

    @Override
    public SegmentInfo createSegmentInfo() throws java.io.IOException {
        // The segment info comes from the .idx file alone. The segment file is not read here.
        return EK60Utils.createSegmentInfo(paths.getIdxPath(), typeManager);
    }

    @Override
    public SegmentData createSegmentData(NoticeHandler notices, AsyncHandle handle) {
        // Each call loads the idx file again and opens a new reader. The returned data must be
        // closed to release that reader.
        return new IdxSegmentData(paths, typeManager, notices, handle);
    }

    @Override
    public PingReader createPingReader() {
        // This handle has no ping reader, so this call always throws.
        throw new UnsupportedOperationException();
    }

}
