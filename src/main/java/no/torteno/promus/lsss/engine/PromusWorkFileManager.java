/*
 * Loads and saves PROMUS work data for the current survey: one global XML file holding school id
 * counters, plus one work file per data file holding ping exclusions, per-file geometry data and
 * schools for that file's ping range. Loading clears the school store, ping exclusions and
 * counter. It then reads all work files in parallel, swaps each loaded school for an equal
 * instance already held, assigns data file sets, and repairs duplicate object numbers and ids
 * before storing the schools and notifying listeners. Saving builds each per-file element and
 * writes it, or deletes the file when nothing is built. getModifiedFiles runs the same comparison
 * without writing.
 */
package no.torteno.promus.lsss.engine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;
import java.util.logging.Level;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import no.torteno.korona.data.datamanager.DataFile;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.region.WorkFile;
import no.torteno.lsss.LSSS;
import no.torteno.lsss.framework.config.survey.data.DataConfLSSS;
import no.torteno.lsss.framework.config.survey.data.DataType;
import no.torteno.lsss.plugins.WorkFileManager;
import no.torteno.lsss.util.PingExclusion;
import no.torteno.promus.lsss.engine.state.GeometrySettings;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.promus.lsss.growth.School;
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

/**
 * Manages the loading and saving of PROMUS work files.
 */
public final class PromusWorkFileManager implements WorkFileManager {

  /**
   * Written as the version attribute of every work file root, and the version the upgrader brings
   * older roots up to.
   */
  private static final String version = "1";

  /**
   * Reads a root's version with XmlUtils.getVersion and upgrades older work files using XSL
   * resources under the given classpath prefix.
   */
  static final UpgradeEngine<Element> upgrader = new UpgradeEngine<>(
      "PROMUS work file",
      version,
      XmlUtils::getVersion,
      new XslUpgraderFactory("no/torteno/promus/lsss/resources/workFileUpgrade")
  );

  public static final String workSubDir = "promus";

  private static final String workFileSuffix = ".promus.work";

  private static final String workDataFileName = "promusWorkData.xml";

  private final static String dataFileLabelsFile = "promusDataFileLabels.xml";

  private static final String workFileElement = "promusWorkFile";

  private final LSSS lsss;

  private final GeometrySettings fileState;

  private final GrowthContext schoolStore;

  private final PingExclusion pingExclusion;

  /**
   * Replaced by a fresh counter on every load, so a reference obtained from getWorkData before a
   * load is no longer the one saved.
   */
  private SchoolIdCounter workData = new SchoolIdCounter();

  PromusWorkFileManager(LSSS lsss, GeometrySettings fileState, GrowthContext schoolStore, PingExclusion pingExclusion) {
    this.lsss = lsss;
    this.fileState = fileState;
    this.schoolStore = schoolStore;
    this.pingExclusion = pingExclusion;
  }

  public SchoolIdCounter getWorkData() {
    return workData;
  }

  // --- loading ---

  @Override
  public void load(ProgressHandler handler) {
    // Notifications are switched off while exclusions are cleared and refilled file by file; the
    // finally block turns them back on even if loading throws.
    pingExclusion.setSkipNotify(true);
    try {
      loadWorkFiles(handler);
    } finally {
      pingExclusion.setSkipNotify(false);
    }
  }

  /**
   * Builds the school list from disk, replacing all current schools; the school store is notified
   * once, at the end.
   */
  private void loadWorkFiles(ProgressHandler handler) {
    // collect old school instances as a map
    Map<School, School> schoolMaps = schoolStore.getSchools().stream()
        .collect(Collectors.toConcurrentMap(
            Function.identity(),
            Function.identity(),
            (school, duplicate) -> {
              // Equal schools collapse to one map entry; the first instance is kept and the other
              // is only logged.
              Log.global.warning("Duplicate PROMUS school: " + duplicate);
              return school;
            }
        ));

    // - reset

    workData = new SchoolIdCounter();

    // The reset happens before the work directory check, so with no configured directory the
    // stores are left empty.
    pingExclusion.clear();

    schoolStore.clear();

    //----------

    Path workDir = getWorkDir();

    if (workDir == null) {
      return;
    }

    // All existence checks below go through this single listing of the work directory.
    DirectoryListing folderListing = DirectoryListing.ofOrEmpty(workDir, new AsyncHandle());

    // -- work data file (id counters etc) --

    Path workDataFile = workDir.resolve(workDataFileName);
    // Without this file the counter stays at its fresh state; raiseTo in resolveDuplicates still
    // lifts it past loaded ids.
    if (folderListing.exists(workDataFile)) {
      try {
        Element rootElement = XmlUtils.readDocument(workDataFile).getRootElement();
        workData.fromXml(rootElement);
      } catch (IOException e) {
        Log.global.log(Level.WARNING, "Error loading file " + workDataFile, e);
      }
    }

    // -- work files (per data file, may be empty) --

    // read in parallel

    List<DataFile> dataFiles = fileState.getDataFileSet().getDataFiles();

    // One tick per data file, so progress reaches its total whether or not a work file exists.
    Listener workFilesListener = handler.asCountingListener(dataFiles.size());

    // After flattening, each loaded school is replaced by the equal instance held before the
    // reset, if any; remove ensures an old instance is reused at most once.
    List<School> schools = dataFiles.parallelStream()
        .flatMap(dataFile -> {
          // Counted before the existence check so data files without a work file still advance
          // progress.
          workFilesListener.listen();

          Path workFile = workFileFor(workDir, dataFile);
          if (folderListing.exists(workFile)) {
            try {
              Element rootElement = XmlUtils.readDocument(workFile).getRootElement();
              // Older work files are upgraded before any reader sees them.
              Element element = upgrade(rootElement);

              // Exclusions and file data from every file are merged into the shared objects from
              // parallel threads; only schools come back through the stream.
              pingExclusion.fromXml(element);

              fileState.getFileData().fromXml(element);

              List<School> schools2 = GrowthContext.readSchools(element, lsss, schoolStore.getSchoolAspects());
              return schools2.stream();
            } catch (Exception e) {
              // A failing file is logged and contributes no schools, but exclusions or file data
              // read before the failure remain.
              Log.global.log(Level.WARNING, "Error reading PROMUS work file " + workFile.getFileName(), e);
            }
          }
          return Stream.empty();
        })
        .map(school -> Objects.requireNonNullElse(schoolMaps.remove(school), school))
        .toList();

    //----------

    assignDataFileSets(schools);

    resolveDuplicates(schools);

    // store

    schoolStore.setSchools(schools);
    // Listeners hear about the new schools only after ids and data file sets are fixed.
    schoolStore.getSchoolsChangeManager().notifyListeners();
  }

  private void assignDataFileSets(List<School> schools) {
    DataFileSet rawDataFileSet = fileState.getDataConf().getDataFileSet(DataType.RAW);
    DataFileSet processedDataFileSet = fileState.getDataConf().getDataFileSet(DataType.PROCESSED);
    // Example: a survey with only raw data gives stripe schools the raw set too.
    if (processedDataFileSet.isEmpty()) {
      // if no processed data available, fall back to raw
      processedDataFileSet = rawDataFileSet;
    }

    for (School school : schools) {
      // Schools using processed files get the processed set, all others the raw set.
      boolean isStripe = school.getConfig().useProcessedFiles.getBooleanValue();
      DataFileSet dataFileSet = isStripe
          ? processedDataFileSet
          : rawDataFileSet;

      school.getPingSet().setDataFileSet(dataFileSet);

      List<School> children = school.getChildren();
      if (!children.isEmpty()) {
        // Children are handled recursively with the same rule as their parents.
        assignDataFileSets(children);
      }
    }
  }

  /**
   * First occurrence keeps its number; later ones are reset. Example: object numbers 3, 5, 3, -1
   * put the second 3 in the duplicate list, pass max 5 to the survey counter, and leave the first
   * 3 and the 5 unchanged.
   */
  private void resolveDuplicates(List<School> schools) {
    // -- handle duplicate object number(s)

    // the first school with a given object number or id keeps it

    Set<Integer> objectNumbers = HashSet.newHashSet(schools.size());
    List<School> duplicateObjectNumbers = new ArrayList<>();
    int objectNumberMax = -1;

    Set<Long> ids = HashSet.newHashSet(schools.size());
    List<School> duplicateIds = new ArrayList<>();
    long idMax = -1;

    for (School school : schools) {
      int objectNumber = school.getObjectNumber();
      // -1 marks a school with no object number; it is skipped for both duplicate detection and
      // the maximum.
      if (objectNumber != -1) {
        if (!objectNumbers.add(objectNumber)) {
          // duplicate
          duplicateObjectNumbers.add(school);
        }

        // -- update max

        objectNumberMax = Math.max(objectNumberMax, objectNumber);
      }

      // -- ids
      long id = school.getSchoolId();
      // Ids have no unset marker, so every school takes part; the maximum includes duplicates.
      if (!ids.add(id)) {
        duplicateIds.add(school);
      }
      idMax = Math.max(idMax, id);
    }

    // -- reset duplicate object number\ids

    // set object number counter to avoid duplication
    lsss.getSurveyManager().getWorkData().possiblyAdjustObjectNumber(objectNumberMax);

    // clear the object numbers of the duplicates

    for (School duplicate : duplicateObjectNumbers) {
      // A cleared number becomes -1, the same value skipped above.
      duplicate.setObjectNumber(-1);
    }

    if (!duplicateObjectNumbers.isEmpty()) {
      Log.global.warning("PROMUS work files contains " + duplicateObjectNumbers.size() + " schools with duplicate object number.");
    }

    // -- raise PROMUS generated id counter

    workData.raiseTo(idMax);

    for (School duplicate : duplicateIds) {
      // Runs after workData.raiseTo(idMax), so the counter already covers every id loaded.
      duplicate.resetSchoolId();
    }

    if (!duplicateIds.isEmpty()) {
      Log.global.warning("PROMUS work files contains " + duplicateIds.size() + " schools with duplicate id number.");
    }
  }

  // --- loading ---

  // --- saving ---

  public List<Path> getModifiedFiles(ProgressHandler handler, AsyncHandle handle) {
    // With no data files there are no work files to compare, and the global file is not checked
    // either.
    if (fileState.getDataFileSet().isEmpty()) {
      return List.of();
    }

    Path workDir = getWorkDir();

    if (workDir == null) {
      return List.of();
    }

    DirectoryListing folderListing = DirectoryListing.ofOrEmpty(workDir, new AsyncHandle());

    //----------

    List<Path> paths = Collections.synchronizedList(new ArrayList<>());

    // -- global work file --
    Path workFile = workDir.resolve(workDataFileName);
    // The global file counts as modified when its stored content differs from the in-memory
    // counter XML.
    if (!XmlUtils.equalContent(workData.toXml(), workFile)) {
      paths.add(workFile);
    }

    // -- work files (per data file, may be empty) --
    List<DataFile> dataFiles = fileState.getDataFileSet().getDataFiles();

    Listener workFilesListener = handler.asCountingListener(dataFiles.size());

    // Runs in parallel, which is why paths is a synchronized list.
    dataFiles.parallelStream().forEach(dataFile -> {
      // After cancellation, remaining files are skipped and the partial list is returned.
      if (handle.isCancelled()) {
        return;
      }

      workFilesListener.listen();

      Element workFileElement = buildWorkFile(dataFile.getPingRange());
      Path workFile2 = workFileFor(workDir, dataFile);

      boolean exists = folderListing.exists(workFile2);

      // A null element counts as modified only when a stale file exists; otherwise the file is
      // modified when missing or when its content differs.
      boolean modified = workFileElement == null
          ? exists
          : !exists || !XmlUtils.equalContent(workFileElement, workFile2);

      if (modified) {
        paths.add(workFile2);
      }
    });

    return paths;
  }

  public void save(ProgressHandler handler, AsyncHandle handle) {
    if (fileState.getDataFileSet().isEmpty()) {
      return;
    }

    Path workDir = getWorkDir();

    if (workDir == null) {
      return;
    }

    // -- global work file --
    Path workFile = workDir.resolve(workDataFileName);
    try {
      // The global file is always written here, unlike getModifiedFiles, which writes nothing.
      XmlUtils.writeDocument(workData.toXml(), workFile);
    } catch (IOException e) {
      Log.global.log(Level.WARNING, "Error writing work data file " + workFile, e);
    }

    // -- work files (per data file) --

    List<DataFile> dataFiles = fileState.getDataFileSet().getDataFiles();

    Listener workFilesListener = handler.asCountingListener(dataFiles.size());

    dataFiles.parallelStream().forEach(dataFile -> {
      if (handle.isCancelled()) {
        return;
      }

      workFilesListener.listen();

      Path workFile2 = workFileFor(workDir, dataFile);

      Element workFileElement = buildWorkFile(dataFile.getPingRange());

      // A built element overwrites the file; a null result deletes any existing file for that data
      // file.
      if (workFileElement != null) {
        try {
          XmlUtils.writeDocument(workFileElement, workFile2);
        } catch (IOException e) {
          Log.global.log(Level.WARNING, "Error writing work file " + workFile2, e);
        }
      } else {
        try {
          Files.deleteIfExists(workFile2);
        } catch (IOException e) {
          Log.global.log(Level.WARNING, "Error deleting work file " + workFile2, e);
        }
      }
    });
  }

  /**
   * Exclusion and school elements are added only when they have children; the file data element
   * for the range is always added.
   */
  private @Nullable Element buildWorkFile(PingRange range) {
    Element workFileElement = DocumentHelper.createElement(PromusWorkFileManager.workFileElement)
        .addAttribute("version", version);

    Element exclusionElement = pingExclusion.toXml(range);
    if (!exclusionElement.elements().isEmpty()) {
      workFileElement.add(exclusionElement);
    }

    workFileElement.add(fileState.getFileData().toXml(range));

    Element schoolsElement = schoolStore.toXml(range);
    if (!schoolsElement.elements().isEmpty()) {
      workFileElement.add(schoolsElement);
    }

    // do not write empty files
    if (workFileElement.elements().isEmpty()) {
      return null;
    }

    return workFileElement;
  }

  // --- saving ---

  // ---

  public @Nullable Path getWorkDir() {
    // The work directory is the configured work subdirectory plus "promus"; null when none is
    // configured, which makes load, save and getModifiedFiles return early.
    Path configurationFile = lsss.getConfigurationManager().getDataConf().getDir(DataConfLSSS.WORK_SUB_DIR).getFile();
    return configurationFile != null
        ? configurationFile.resolve(workSubDir)
        : null;
  }

  private static Path workFileFor(Path root, DataFile dataFile) {
    // One file per data file, named from the data file's work file base name plus ".promus.work".
    return root.resolve(WorkFile.getWorkFileBaseName(dataFile) + workFileSuffix);
  }

  /**
   * Delegates to the shared upgrader.
   */
  @SuppressWarnings("unchecked")
  private static Element upgrade(Element element) {
    return upgrader.upgrade(element);
  }

  @Override
  public String getDataFileLabelsFileName() {
    // Returns a fixed name; no path is resolved here.
    return dataFileLabelsFile;
  }

}
