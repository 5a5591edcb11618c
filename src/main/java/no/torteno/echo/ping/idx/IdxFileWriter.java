/*
 * Builds a segment's idx file by loading each ping file through a SonarCache. The first ping that
 * loads provides the configuration datagrams. Each loaded ping then adds an Idx0Datagram with a
 * consecutive ping number and its file's position in the list. Output goes to a ".tmp" sibling,
 * which replaces the idx file only if the run was not cancelled; otherwise it is deleted.
 * segmentsMissingIdx picks the handles whose idx file is absent.
 */
package no.torteno.echo.ping.idx;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import no.torteno.profos.data.DataFileCollection;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarCache;
import no.torteno.profos.data.SonarFile;
import no.torteno.korona.data.datagrams.Idx0Datagram;
import no.torteno.korona.data.formats.ek60.io.FileDatagramWriter;
import no.torteno.korona.data.ping.items.configuration.RawFileConfiguration;
import no.torteno.korona.data.ping.items.configuration.RawFileTransducer;
import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.Utils;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.io.FileUtils;
import no.torteno.tools.logging.Log;

public final class IdxFileWriter {

    private IdxFileWriter() {

    }

    /**
     * Lets IOExceptions from deleting and moving escape without being declared.
     */
    @SneakyThrows
    static void writeIdxFile(SegmentPaths paths, long startingPingNumber, AsyncHandle handle, ProgressHandler progress) {
        Path idxPath = paths.getIdxPath();
        Path tempPath = FileUtils.addSuffix(idxPath, ".tmp");
        // Created at the first loaded ping. If no ping loads, nothing is written and any existing
        // idx file stays untouched.
        FileDatagramWriter writer = null;
        double communicationTime = 0.0;
        SonarCache cache = new SonarCache();

        try (DataFileCollection pingFiles = new DataFileCollection(paths.getSegmentPath(), handle)) {
            List<? extends SonarFile> files = pingFiles.getFileIndex().getPings();
            long pingNumber = startingPingNumber;
            for (int i = 0; i < files.size() && !handle.isCancelled(); i++) {
                SonarFile file = files.get(i);

                Ping ping;
                try {
                    ping = cache.load(file);
                } catch (IOException exc) {
                    Log.global.log(Level.WARNING, "Error loading sonar data: " + file, exc);
                    // A failed file uses up no ping number, but i still advances, so later offsets
                    // remain indices into files.
                    continue;
                }

                if (writer == null) {
                    writer = new FileDatagramWriter(tempPath);
                    writer.writeDatagrams(buildConfiguration(ping).toDatagrams());
                }

                // The final argument is the file's index in the list; IdxSegmentData maps it back
                // to the same file.
                Idx0Datagram datagram = new Idx0Datagram(ping.getNtTime(), pingNumber, communicationTime, ping.getPosition().getPosition(), i);
                pingNumber++;
                writer.writeDatagram(datagram);

                // The fraction runs from 0 to 1; five files report 0, 0.25, 0.5, 0.75 and 1.0.
                progress.setProgress((double) i / (files.size() - 1));
            }
        }

        if (writer != null) {
            // Closed before the temporary file is deleted or moved.
            writer.close();

            if (handle.isCancelled()) {
                Files.deleteIfExists(tempPath);
            } else {
                // The old idx file is removed first, then the temporary file takes its name.
                Files.deleteIfExists(idxPath);
                FileUtils.move(tempPath, idxPath);
            }
        }

    }

    private static RawFileConfiguration buildConfiguration(Ping ping) {
        RawFileConfiguration config = new RawFileConfiguration(ping.getNtTime());
        config.setSurveyName("SH80 Survey ???");
        config.setTransectName("SH80 Transect ???");
        config.setSounderName("SH80 Sounder ???");
        config.setVersion("SH80 Version ???");
        config.getTransducers().add(buildTransducer(ping));
        return config;
    }

    
    private static RawFileTransducer buildTransducer(Ping ping) {
        RawFileTransducer trans = new RawFileTransducer();
        trans.setFrequency(ping.getPositionInfo().getFrequency());
        // The channel id uses the kHz value derived from the frequency set on the line above.
        trans.setChannelId("SH80: " + trans.getKHz() + " kHz");
        return trans;
    }

    public static Stream<IdxSegmentHandle> segmentsMissingIdx(Collection<? extends SegmentHandle> segments) {
        // Checks file existence at call time.
        return Utils.getAllOfType(segments, IdxSegmentHandle.class).filter(s -> !Files.exists(s.getPaths().getIdxPath()));
    }

}
