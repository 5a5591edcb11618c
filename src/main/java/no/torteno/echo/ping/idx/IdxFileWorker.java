/*
 * Writes an idx file for each pending segment in turn. Ping numbering starts from the last ping
 * number recorded in the nearest earlier segment's idx file. An error on one segment is logged and
 * the loop moves on. searchIndex persists across calls and only grows, so pending segments must
 * appear in the same relative order as in owner.segments.
 */
package no.torteno.echo.ping.idx;

import java.io.IOException;
import java.nio.file.Path;
import java.util.Objects;
import java.util.logging.Level;

import no.torteno.korona.data.DataException;
import no.torteno.korona.data.formats.ek60.EK60Utils;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.track.SegmentInfo;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.logging.Log;

/**
 * Writes the idx files of the pending segments of an IdxFileCreator.
 *
 */
final class IdxFileWorker {

    final IdxFileCreator owner;

    IdxFileWorker(IdxFileCreator owner) {
        Objects.requireNonNull(owner);
        this.owner = owner;
    }

    final void writeAll(AsyncHandle handle) {
        for (int i = 0; i < owner.pendingSegments.size(); i++) {
            IdxSegmentHandle segment = owner.pendingSegments.get(i);
            // Cancellation is checked before each segment, so the current file finishes or is
            // discarded by IdxFileWriter.
            if (handle.isCancelled()) {
                return;
            }
            owner.progress.setMainProgress(i, segment.getPaths().getIdxPath().getFileName().toString());
            try {
                long start = lastPingNumberBefore(segment, handle);
                IdxFileWriter.writeIdxFile(segment.getPaths(), start, handle, owner.progress.getSecondaryProgressHandler());
            } catch (Exception ex) {
                Log.global.log(Level.WARNING, "Error creating SH80 idx file for " + segment.getDisplayName(), ex);
            }
        }
    }

    private int searchIndex;
    private long lastPingNumberBefore(IdxSegmentHandle segment, AsyncHandle handle) {
        // Resumes from the previous match instead of rescanning from 0.
        while (owner.segments.get(searchIndex) != segment) {
            searchIndex++;
        }
        // Walks backwards through earlier segments, including idx files written earlier in this
        // run. The first one with a non-empty ping range decides the start.
        for (int i = searchIndex - 1; i >= 0 && !handle.isCancelled(); i--) {
            Path idxPath = owner.segments.get(i).getPaths().getIdxPath();
            try {
                SegmentInfo info = EK60Utils.createSegmentInfo(idxPath, owner.typeManager);
                if (info.pingRange().isEmpty()) {
                    // An idx file with no pings gives no number, so the search continues further
                    // back.
                    continue;
                }
                return info.pingRange().end().getPingNumber();
            } catch (DataException noInfo) {
                // skip segments without usable index information
            } catch (IOException ex) {
                Log.global.log(Level.WARNING, "Error reading index file " + idxPath, ex);
            }
        }
        // Used when no earlier segment has usable index data, or when the search was cancelled.
        return 1;
    }

}
