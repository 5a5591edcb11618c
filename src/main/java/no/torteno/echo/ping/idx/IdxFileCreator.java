/*
 * Picks the IdxSegmentHandles out of a mixed segment collection and keeps those whose idx file
 * does not exist yet. It also sets up a progress view sized to that count. runWithDialog shows the
 * progress in a WorkerDialog and runs IdxFileWorker.writeAll, which reads this object's fields
 * directly.
 */
package no.torteno.echo.ping.idx;

import java.util.Collection;
import java.util.List;

import javax.swing.JComponent;

import no.torteno.korona.data.datagrams.DatagramTypeManager;
import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.tools.Utils;
import no.torteno.tools.swing.ProgressView;
import no.torteno.tools.swing.WorkerDialog;

/**
 * Creates idx index files for the IdxSegmentHandles that lack one
 *
 */
public final class IdxFileCreator {

    final DatagramTypeManager typeManager;
    final List<IdxSegmentHandle> segments;
    final List<IdxSegmentHandle> pendingSegments;
    final ProgressView progress;

    public IdxFileCreator(DatagramTypeManager typeManager, Collection<? extends SegmentHandle> segments) {
        this.typeManager = typeManager;
        this.segments = Utils.getAllOfType(segments, IdxSegmentHandle.class).toList();
        // Evaluated once here, so idx files that appear later do not shrink the pending list.
        pendingSegments = IdxFileWriter.segmentsMissingIdx(this.segments).toList();
        progress = new ProgressView("Creating idx files...", pendingSegments.size()).useSecondaryProgress().showRemainingTime();
    }
    
    public void runWithDialog(JComponent parent) {
        WorkerDialog dialog = new WorkerDialog(parent, progress.getComponent());
        IdxFileWorker worker = new IdxFileWorker(this);
        dialog.start(worker::writeAll);
    }

}
