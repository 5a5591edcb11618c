/*
 * Wraps one sonar file path as a SonarFile. Loading hands this entry to PingFileParser.readPing,
 * while the parent directory and the file name serve as the path and the label.
 */
package no.torteno.echo.ping;

import java.nio.file.Path;

import no.torteno.profos.data.EchoType;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarCache;
import no.torteno.profos.data.SonarFile;

/**
 * Wrapper class for sonar files on disk.
 */
public final class PathEntry extends SonarFile {

    private final Path path;

    /**
     * Construct new sonar file wrapper.
     *
     * @param path file path
     */
    public PathEntry(Path path) {
        this.path = path;
    }

    @Override
    public Ping load(final SonarCache sonarCache, EchoType type) {
        return PingFileParser.readPing(this, sonarCache, type);
    }

    @Override
    public Path getPath() {
        // Returns the containing directory, not the file itself; getPath2 gives the full file
        // path.
        return path.getParent();
    }

    @Override
    public String getLabel() {
        return path.getFileName().toString();
    }

    public Path getPath2() {
        return path;
    }
}
