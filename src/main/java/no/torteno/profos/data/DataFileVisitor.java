/*
 * Visits the files directly under one scanned root and turns each recognized file into SonarFile
 * entries appended to the shared segments list. A DAT file becomes one entry. A NetCDF file is
 * opened and adds all its path entries. Any other file is offered to the optional format manager.
 * Opened NetCDF files and segment data go into the owning collection's closeables so the
 * collection closes them later. The shared files set records paths the manager has already
 * handled, including every file a segment claims, so companion files of one segment are not opened
 * again.
 */
package no.torteno.profos.data;

import static java.nio.file.FileVisitResult.CONTINUE;
import static java.nio.file.FileVisitResult.SKIP_SUBTREE;
import static java.nio.file.FileVisitResult.TERMINATE;
import static no.torteno.tools.Utils.endsWithIgnoringCase;

import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;

import lombok.RequiredArgsConstructor;

import no.torteno.korona.data.DataFormatManager;
import no.torteno.korona.data.util.NoticeHandler;
import no.torteno.echo.ping.PathEntry;
import no.torteno.echo.netcdf.raw.BeamNetcdfFile;
import no.torteno.raw1.channel.SegmentPingSource;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.logging.Log;

import org.jspecify.annotations.Nullable;

/**
 * File visitor which collects directory contents for subsequent data
 * extraction.
 */
@RequiredArgsConstructor
class DataFileVisitor extends SimpleFileVisitor<Path> {
    
    final DataFileCollection collection;
    
    final Path root;
    final AsyncHandle handle;
    final List<SonarFile> segments;
    final @Nullable DataFormatManager manager;
    final Set<Path> files;
    
    @Override
    public FileVisitResult preVisitDirectory(Path dir, BasicFileAttributes attrs) {
        // Subdirectories are skipped, so only files directly inside the root are visited; the root
        // itself must be entered for anything to be visited.
        return dir.equals(root) ? CONTINUE : SKIP_SUBTREE;
    }
    
    @Override
    public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) {
        if (handle.isCancelled()) {
            // Cancellation ends the whole walk, not just this file.
            return TERMINATE;
        } else if (endsWithIgnoringCase(file.getFileName().toString(), ".dat")) {
            segments.add(new PathEntry(file));
        } else if (endsWithIgnoringCase(file.getFileName().toString(), DataFileCollection.NC_EXTENSION)) {
            var nc = new BeamNetcdfFile(file);
            collection.closeables.add(nc);
            segments.addAll(nc.getPathEntries());
        } else if (manager != null && files.add(file)) {
            var segment = manager.createSegmentHandle(file);
            // A handle whose main file does not exist adds no entries, though its path stays
            // recorded in files.
            if (segment != null && Files.exists(segment.getMainFile())) {
                files.addAll(segment.getFiles());
                var data = segment.createSegmentData(NoticeHandler.ignore(), handle);
                collection.closeables.add(data);
                var pings = new SegmentPingSource(segment, data);
                segments.addAll(pings.createPingRecords());
            }
        }
        return CONTINUE;
    }
    
    @Override
    public FileVisitResult visitFileFailed(Path file, IOException ex) {
        Log.global.log(Level.WARNING, "Error opening " + file, ex);
        // An unreadable file is logged and the walk goes on.
        return CONTINUE;
    }
    
}
