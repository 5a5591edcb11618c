package no.torteno.echo.ping.idx;

import java.nio.file.Path;
import java.util.List;

import no.torteno.tools.io.FileUtils;

/**
 * Contains path information for an IdxSegmentHandle, using functionality from FileUtils
 *
 */
final class SegmentPaths {

    private final Path segmentPath;

    /**
     * The idx path is derived on each call from this path, so the two always stay paired.
     */
    SegmentPaths(Path segmentPath) {
        this.segmentPath = segmentPath;
    }

    /**
     * The main raw file
     * @return segment file path
     */
    Path getSegmentPath() {
        return segmentPath;
    }

    /**
     * The idx file derived from the main segment path
     * @return segment.01.raw.idx
     */
    Path getIdxPath() {
        // Save as "segment.01.raw.idx" by simply appending ".idx" to the segment path:
        return FileUtils.addSuffix(segmentPath, ".idx");
    }

    /**
     * All file paths for this handle
     * @return a List of segment file path and idx file path
     */
    List<Path> getFilePaths() {
        // The segment path comes first and the idx path second.
        return List.of(segmentPath, getIdxPath());
    }

}
