/*
 * Opens a segment through its idx file. Its idx datagrams serve as ping indices, and it keeps the
 * wrap-around and a placeholder bottom datagram per index. Each index's file offset is resolved to
 * a ping file in the segment's data collection. loadPingData returns an empty PingData that holds
 * only the configuration; the ping contents come through getSegmentFiles. close closes the
 * collection reader.
 */
package no.torteno.echo.ping.idx;

import java.util.ArrayList;
import java.util.List;

import no.torteno.profos.data.DataFileCollection;
import no.torteno.profos.data.SonarFile;
import no.torteno.korona.data.DataException;
import no.torteno.korona.data.datagrams.Bot0Datagram;
import no.torteno.korona.data.datagrams.DatagramTypeManager;
import no.torteno.korona.data.datagrams.Idx0Datagram;
import no.torteno.korona.data.formats.ek60.IdxFile;
import no.torteno.korona.data.formats.missing.MissingBot0Datagram;
import no.torteno.korona.data.ping.PingConfiguration;
import no.torteno.korona.data.ping.PingData;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.WrapAround;
import no.torteno.korona.data.track.SegmentData;
import no.torteno.korona.data.util.NoticeHandler;
import no.torteno.tools.concurrent.AsyncHandle;

import org.jspecify.annotations.Nullable;

/**
 * Implementation of SegmentData which supports IdxFiles
 *
 */
public final class IdxSegmentData extends SegmentData {

    private final DataFileCollection reader;
    private final PingConfiguration pingConfiguration;
    private final List<Idx0Datagram> idx0Datagrams;
    private final List<Bot0Datagram> bot0Datagrams;
    private final @Nullable WrapAround wrapAround;
    private final List<SonarFile> segmentFiles;

    IdxSegmentData(SegmentPaths paths, DatagramTypeManager typeManager, NoticeHandler notices, AsyncHandle handle) {
        IdxFile idxFile = IdxFile.load(paths.getIdxPath(), typeManager, notices);
        pingConfiguration = new PingConfiguration(idxFile.rawFileConfiguration());
        idx0Datagrams = idxFile.idx0Datagrams();
        wrapAround = idxFile.wrapAround();
        // One MissingBot0Datagram is made for each idx entry, so both lists have equal length.
        bot0Datagrams = idx0Datagrams.stream().<Bot0Datagram>map(idx -> new MissingBot0Datagram(idxFile.rawFileConfiguration(), idx)).toList();
        reader = new DataFileCollection(paths.getSegmentPath(), handle);
        List<SonarFile> files = reader.getFileIndex().getPings();
        segmentFiles = new ArrayList<>(idx0Datagrams.size());
        
        // On cancellation, returns with segmentFiles empty while the idx data is already set.
        if (handle.isCancelled()) {
            return;
        }

        for (Idx0Datagram idx : idx0Datagrams) {
            // The offset is read as an index into the file list, matching the loop index
            // IdxFileWriter stores.
            int fileNumber = (int) idx.getFileOffset();
            if (fileNumber >= 0 && fileNumber < files.size()) {
                segmentFiles.add(files.get(fileNumber));
            } else {
                throw new DataException("File index out of range: " + fileNumber);
            }
        }

        // Compares list sizes. For example, 10 files and 8 idx entries give the notice "Unused
        // files: 2".
        int unusedFileCount = files.size() - segmentFiles.size();
        if (unusedFileCount > 0) {
            notices.addNotice("Unused files: " + unusedFileCount);
        }
    }

    @Override
    public void close() {
        reader.close();
    }

    @Override
    public List<? extends PingIndex> getPingIndices() {
        return idx0Datagrams;
    }

    @Override
    public @Nullable WrapAround getWrapAround() {
        return wrapAround;
    }

    @Override
    public List<Bot0Datagram> getBot0Datagrams() {
        return bot0Datagrams;
    }

    @Override
    public PingConfiguration getPingConfiguration() {
        return pingConfiguration;
    }

    @Override
    public PingData loadPingData(PingIndex index, AsyncHandle handle) {
        // The index is ignored; every call returns a new PingData with the shared configuration.
        return new PingData(pingConfiguration);
    }

    public List<SonarFile> getSegmentFiles() {
        return segmentFiles;
    }
}
