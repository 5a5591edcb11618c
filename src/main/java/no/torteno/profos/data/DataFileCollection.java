package no.torteno.profos.data;

import java.io.Closeable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import lombok.SneakyThrows;

import no.torteno.korona.data.DataFormatManager;
import no.torteno.tools.concurrent.AsyncHandle;

import org.jspecify.annotations.Nullable;

/**
 * Scans and parses a collection of DAT or NetCDF source inputs.
 */
public final class DataFileCollection implements AutoCloseable {
    
    /**
     * Dat file extension.
     */
    private static final String DAT_EXTENSION = ".dat";
    
    /**
     * NetCDF extension.
     */
    public static final String NC_EXTENSION = ".nc";
    
    /**
     * Readers opened while scanning, kept open until close() is called; package-private so the
     * visitor can add to it.
     */
    final List<Closeable> closeables = new ArrayList<>();

    /**
     * Sorted sequence of the scanned files.
     */
    private final FileSequence fileIndex;

    /**
     * Creates an empty instance.
     */
    public DataFileCollection() {
        this.fileIndex = new FileSequence();
    }
    
    /**
     * Extracts metadata from a single dat or nc file.
     *
     * @param file dat or nc file
     * @param handle async operation handler, for cancellation
     */
    public DataFileCollection(Path file, AsyncHandle handle) {
        this(List.of(file), null, handle);
    }
    
    /**
     * Extracts metadata from the given paths, which are expected to contain
     * Profos data files in the DAT or NetCDF formats.
     *
     * @param paths input paths (dat/nc files or directories)
     * @param manager data format manager for other file formats, or null
     * @param handle async operation handler, for cancellation
     */
    public DataFileCollection(List<Path> paths, @Nullable DataFormatManager manager, AsyncHandle handle) {
        List<SonarFile> segments = new ArrayList<>();
        // Shared across all roots, so a file already claimed by a segment is not opened again.
        var files = new HashSet<Path>();
        for (var path : paths) {
            // On cancellation the instance ends up empty, and everything opened so far is closed.
            if (handle.isCancelled()) {
                this.fileIndex = new FileSequence();
                close();
                return;
            }
            scanPath(path, files, segments, manager, handle);
        }
        // Sort segments by name and label
        segments.sort((s, t) -> {
            int r = s.getName().compareTo(t.getName());
            if (r != 0) {
                return r;
            }
            return s.compareLabel(t);
        });
        this.fileIndex = new FileSequence(segments);
        // Initialize sort keys for segments
        this.fileIndex.reindex();
    }

    /**
     * Returns the file sequence.
     *
     * @return file sequence
     */
    public FileSequence getFileIndex() {
        return fileIndex;
    }
    
    /**
     * Closes the resources opened while scanning.
     */
    @Override
    @SneakyThrows
    public void close() {
        // A failure from any close propagates unchecked through SneakyThrows and ends the loop.
        for (var closeable : closeables) {
            closeable.close();
        }
    }
    
    @SneakyThrows
    private void scanPath(Path root, Set<Path> files, List<SonarFile> segments,
            @Nullable DataFormatManager manager, AsyncHandle handle) {
        // Only entries directly inside root are visited, and a file root is visited on its own;
        // IOException from the walk escapes unchecked.
        Files.walkFileTree(root, new DataFileVisitor(this, root, handle, segments, manager, files));
    }
    
}
