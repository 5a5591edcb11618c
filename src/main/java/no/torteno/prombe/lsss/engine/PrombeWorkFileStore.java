/*
 * Stores PROMBE work for the current data file set in a "prombe" directory inside the LSSS work
 * directory. One shared XML file holds the school id counter. Each data file gets its own work
 * file holding the ping exclusions and schools in that file's ping range. load clears all state
 * and then reads every work file in parallel, upgrading older formats and suppressing exclusion
 * notifications. getModifiedFiles reports which files save would change by comparing the output to
 * disk. save writes those files, or deletes work files whose data file has nothing left to store.
 */
package no.torteno.prombe.lsss.engine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.stream.Stream;

import no.torteno.korona.data.datamanager.DataFile;
import no.torteno.korona.data.datamanager.DataManager;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.region.WorkFile;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.survey.data.DataConfLSSS;
import no.torteno.lsss.plugins.WorkFileManager;
import no.torteno.lsss.util.PingExclusion;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.engine.output.SchoolManager;
import no.torteno.tools.ProgressHandler;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.io.DirectoryListing;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.logging.Log;
import no.torteno.tools.upgrade.UpgradeEngine;
import no.torteno.tools.xml.XmlUtils;
import no.torteno.tools.xml.XslUpgraderFactory;

import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

public final class PrombeWorkFileStore implements WorkFileManager {

    /**
     * Written as the version attribute of each work file, and used as the target version of the
     * upgrader.
     */
    private static final String workFileVersion = "1";

    /**
     * Reads each loaded work file's version with XmlUtils.getVersion and applies the XSL upgrades
     * from the given resource path until the file reaches workFileVersion.
     */
    static final UpgradeEngine<Element> upgrader = new UpgradeEngine<>(
            "PROMBE work file", workFileVersion, XmlUtils::getVersion,
            new XslUpgraderFactory(
                    "no/torteno/prombe/lsss/resources/workFileUpgrade"));

    private static final String workSubDirName = "prombe";
    private static final String workFileSuffix = ".prombe.work";
    private static final String workDataFileName = "prombeWorkData.xml";
    private static final String dataFileLabelsFile = "prombeDataFileLabels.xml";

    private final LSSS lsss;
    private final DataManager dataManager;
    private final SchoolManager transducerRegistry;
    private final PingExclusion pingExclusion;
    /**
     * Replaced on every load, so callers should fetch it again through getWorkData rather than
     * keep an old reference.
     */
    private SchoolIdCounter workData;

    PrombeWorkFileStore(LSSS lsss, DataManager dm,
            SchoolManager tr, PingExclusion re) {
        this.workData = new SchoolIdCounter();
        this.lsss = lsss;
        this.dataManager = dm;
        this.transducerRegistry = tr;
        this.pingExclusion = re;
    }

    public SchoolIdCounter getWorkData() {
        return workData;
    }

    @Override
    public void load(ProgressHandler progressHandler) {
        // Notifications stay off for the whole load and are turned back on in finally, even if
        // loading throws.
        pingExclusion.setSkipNotify(true);
        try {
            loadWorkData(progressHandler);
        } finally {
            pingExclusion.setSkipNotify(false);
        }
    }

    private void loadWorkData(ProgressHandler progressHandler) {
        // State is cleared before the work directory is checked, so with no work directory the
        // engine ends with no schools, no exclusions and a counter at zero.
        workData = new SchoolIdCounter();
        pingExclusion.clear();
        transducerRegistry.clearSchools();

        Path workDir = getWorkDir();
        if (workDir == null) {
            return;
        }
        DirectoryListing directoryListing = DirectoryListing.
                ofOrEmpty(workDir, new AsyncHandle());
        Path workDataFilePath = workDir.resolve(workDataFileName);
        // If the work data file cannot be read, the failure is only logged and the counter stays
        // at zero.
        if (directoryListing.exists(workDataFilePath)) {
            try {
                workData.loadFromXml(XmlUtils.readDocument(workDataFilePath).
                        getRootElement());
            } catch (IOException ioe) {
                Log.global.
                        log(Level.WARNING, "Error loading file " + workDataFilePath, ioe);
            }
        }
        List<DataFile> dataFiles = dataManager.getDataFileSet().getDataFiles();
        Listener tile = progressHandler.asCountingListener(dataFiles.size());
        // Data files are processed in parallel, and progress is counted for each file whether or
        // not it has a work file. A failure reading one file is logged and that file yields no
        // schools. Exclusions that were read before the failure remain applied.
        List<School> loadedSchools = dataFiles.parallelStream().flatMap(f -> {
            tile.listen();
            Path workFilePath = workFilePath(workDir, f);
            if (directoryListing.exists(workFilePath)) {
                try {
                    Element root = XmlUtils.readDocument(workFilePath).
                            getRootElement();
                    Element upgradedWorkFile = upgrade(root);
                    pingExclusion.fromXml(upgradedWorkFile);
                    Element schools = upgradedWorkFile.element(
                            XmlTags.schoolsTag);
                    if (schools != null) {
                        return transducerRegistry.
                                streamFromXml(schools, workData);
                    }
                } catch (Exception ex) {
                    Log.global.
                            log(Level.WARNING, "Error reading PROMBE work file "
                                    + workFilePath.getFileName(), ex);
                }
            }
            return Stream.empty();
        }).toList();
        // Schools are added in one call after all files are read, rather than from the parallel
        // workers.
        transducerRegistry.addSchools(loadedSchools);
    }

    /**
     * Lists the shared work data file and every per-file work file whose content would differ
     * after save. Returns an empty list when there is no data or no work directory.
     */
    public List<Path> getModifiedFiles(ProgressHandler progressHandler,
            AsyncHandle asyncHandle) {
        if (dataManager.getDataFileSet().isEmpty()) {
            return List.of();
        }
        Path workDir = getWorkDir();
        if (workDir == null) {
            return List.of();
        }
        DirectoryListing workDirListing = DirectoryListing.
                ofOrEmpty(workDir, new AsyncHandle());

        // Synchronized because the parallel loop below adds to it; the order of the paths is not
        // fixed.
        List<Path> paths = Collections.synchronizedList(new ArrayList<>());
        Path workDataFile = workDir.resolve(workDataFileName);
        if (!XmlUtils.equalContent(workData.toWorkElement(), workDataFile)) {
            paths.add(workDataFile);
        }

        List<DataFile> dataFiles = dataManager.getDataFileSet().getDataFiles();
        Listener tile = progressHandler.asCountingListener(dataFiles.size());
        dataFiles.parallelStream().forEach(f -> {
            // Cancellation skips the remaining files, so the returned list may be partial.
            if (asyncHandle.isCancelled()) {
                return;
            }
            tile.listen();
            Element e = toWorkFile(f.getPingRange());
            Path workFilePath = workFilePath(workDir, f);
            boolean exists = workDirListing.exists(workFilePath);
            boolean removed = e == null;
            // With nothing to write, the file counts as changed only if it exists, because save
            // would delete it. Otherwise it counts as changed if it is missing or its content
            // differs. For example, a data file whose last school was removed, and whose work file
            // is still on disk, is listed.
            boolean workFileChanged = removed ? exists
                    : !exists || !XmlUtils.equalContent(e, workFilePath);
            if (workFileChanged) {
                paths.add(workFilePath);
            }
        });

        return paths;
    }

    public void save(ProgressHandler progressHandler, AsyncHandle asyncHandle) {
        // Nothing is written when there is no data or no work directory.
        if (dataManager.getDataFileSet().isEmpty()) {
            return;
        }
        Path workDir = getWorkDir();
        if (workDir == null) {
            return;
        }

        // The counter is written before the per-file work files; a write failure is logged and the
        // work files are still saved.
        Path workFilePath = workDir.resolve(workDataFileName);
        try {
            XmlUtils.writeDocument(workData.toWorkElement(), workFilePath);
        } catch (IOException ioe) {
            Log.global.log(Level.WARNING,
                    "Error writing work data file " + workFilePath, ioe);
        }
        List<DataFile> fs = dataManager.getDataFileSet().getDataFiles();
        Listener tile = progressHandler.asCountingListener(fs.size());
        // Runs in parallel; after cancellation the remaining files are neither written nor
        // deleted.
        fs.parallelStream().forEach(f -> {
            if (asyncHandle.isCancelled()) {
                return;
            }
            tile.listen();
            Path file = workFilePath(workDir, f);
            Element e = toWorkFile(f.getPingRange());
            if (e != null) {
                try {
                    XmlUtils.writeDocument(e, file);
                } catch (IOException ioe) {
                    Log.global.
                            log(Level.WARNING, "Error writing work file " + file, ioe);
                }
            } else {
                // A data file with nothing to store has any stale work file removed.
                try {
                    Files.deleteIfExists(file);
                } catch (IOException ioe) {
                    Log.global.
                            log(Level.WARNING, "Error deleting work file " + file, ioe);
                }
            }
        });
    }

    /**
     * Returns null when neither exclusions nor schools fall in the range. The version attribute is
     * not an element, so it does not count toward the emptiness check.
     */
    private @Nullable Element toWorkFile(PingRange pingRange) {
        Element e = DocumentHelper.createElement(XmlTags.workFileTag).
                addAttribute("version", workFileVersion);
        Element exclusions = pingExclusion.toXml(pingRange);
        if (!exclusions.elements().isEmpty()) {
            e.add(exclusions);
        }
        Element transducers = transducerRegistry.toXml(pingRange);
        if (!transducers.elements().isEmpty()) {
            e.add(transducers);
        }
        if (e.elements().isEmpty()) {
            return null;
        }
        return e;
    }

    /**
     * @return The work directory, or null if there is none.
     */
    public @Nullable Path getWorkDir() {
        // Null when LSSS has no work directory configured; every caller then skips its work.
        Path f = lsss.getConfigurationManager().getDataConf().
                getDir(DataConfLSSS.WORK_SUB_DIR).getFile();
        return f != null ? f.resolve(workSubDirName) : null;
    }

    private static Path workFilePath(Path workDir, DataFile f) {
        // For example, a base name "abc" gives "abc.prombe.work" inside the work directory.
        return workDir.resolve(WorkFile.getWorkFileBaseName(f) + workFileSuffix);
    }

    private static Element upgrade(Element e) {
        return upgrader.upgrade(e);
    }

    public String getDataFileLabelsFileName() {
        return dataFileLabelsFile;
    }

}
