package no.torteno.profos.schools.model;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.OptionalInt;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.stream.Stream;

import lombok.SneakyThrows;

import no.torteno.app.view.MapViewModel;
import no.torteno.aspects.AspectRegistry;
import no.torteno.profos.config.ProfosTransducerParameters;
import no.torteno.profos.data.FileSequence;
import no.torteno.profos.data.BeamMode;
import no.torteno.profos.sonar.data.Cell;
import no.torteno.profos.data.PingNavigator;
import no.torteno.profos.data.SonarFile;
import no.torteno.sonar.data.mask.BeamMaskSet;
import no.torteno.beam.transform.BeamCalculations;
import no.torteno.mask.filter.MaskRegistry;
import no.torteno.korona.data.datamanager.DataFileSet;
import no.torteno.korona.data.datamanager.DataManager;
import no.torteno.korona.data.datamanager.DefaultDataConfiguration;
import no.torteno.korona.data.datamanager.FileOpenRequest;
import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.lsss.framework.config.survey.data.SegmentHandleFactory;
import no.torteno.tools.LateInit;
import no.torteno.tools.Max;
import no.torteno.tools.Min;
import no.torteno.tools.concurrent.AsyncHandle;
import no.torteno.tools.io.FileUtils;
import no.torteno.tools.listening.ArgChangeManager;
import no.torteno.tools.listening.ChangeManager;
import no.torteno.tools.logging.Log;
import no.torteno.tools.xml.XmlUtils;

import org.dom4j.Document;
import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * Manages the schools of one channel.
 *
 * <p>It manages:
 * - Loading and saving schools to {@code .work} files with an index file
 * - Creating, merging, updating and removing schools, saved in the background
 * - Selection state and change notifications
 * - Undo/redo history integration
 */
public final class SchoolManager {

    /** Standard filename: contains the index of known schools. */
    private static final String INDEX_FILE_NAME = "schools.xml";

    /** Base GUI environment (map, selection etc.) */
    private final MapViewModel environment;

    /** Map model covering the pings of the loaded schools. */
    private PingNavigator snapshot;

    /** Data of the survey. */
    private final DataManager dataManager;

    /** Used to create segment handles. */
    private final SegmentHandleFactory segmentFactory;

    /**
     * Counter for generating unique school ids.
     */
    private final AtomicInteger idCounter;

    /** All schools by id. */
    private final Map<Integer, School> schools = new ConcurrentHashMap<>();
    
    /** ids of deleted schools whose work files have to be deleted */
    private final Set<Integer> removedIds = ConcurrentHashMap.newKeySet();

    /** The user current selection of schools */
    private final SchoolSelection selection;

    /** Undo/redo history */
    private final EditHistory undoHistory = new EditHistory(this);

    /** Related channel. */
    private final BeamMode survey;

    /** Active settings for channel. */
    private final AspectRegistry settings;

    /** Async persistence logic */
    private final SchoolUpdater persistence = new SchoolUpdater(this);

    /** Parent manager, set once. */
    private final LateInit<SchoolManager> parent = new LateInit<>();

    /** Fires to notify general change, like schools being added or removed from registry. */
    private final ArgChangeManager<School> schoolChanges = new ArgChangeManager<>();
    
    /** Fires to notify updates of schools. */
    private final ArgChangeManager<School> schoolUpdates = new ArgChangeManager<>();

    /** Fires to notify general change, like schools being added or removed from registry. */
    private final ChangeManager changes = new ChangeManager();
    
    /**
     * Prepare for a new survey channel.
     *
     * @param idCounter shared counter for new schools
     * @param survey related survey channel
     * @param environment survey views used here
     * @param dataManager survey reference
     * @param segmentFactory Used to create segment handles.
     */
    public SchoolManager(AtomicInteger idCounter, BeamMode survey, MapViewModel environment, DataManager dataManager, SegmentHandleFactory segmentFactory){
        // Ids come from a counter shared with other managers. Every schoolChanges notification
        // schedules a save through the listener added below, so callers that notify need not call
        // persistSchool.
        this.idCounter = idCounter;
        this.environment = environment;
        this.selection = environment.getBuffer(survey);
        this.segmentFactory = segmentFactory;
        // An empty sequence until reset or load replaces it.
        this.snapshot = new PingNavigator(new FileSequence(), environment.getLayers());
        
        this.dataManager = dataManager;
        
        this.survey = survey;
        this.settings = AspectRegistry.forType(survey);

        // changed schools are saved in the background
        this.schoolChanges.addListener(this::persistSchool);
    }

    @Override
    public String toString(){
        return "" + survey + ", " + schools.size() + " schools";
    }
    
    /** @return related channel */
    public BeamMode getSurvey(){
        return survey;
    }
    
    /** @return active settings for channel */
    public AspectRegistry getSettings(){
        return settings;
    }
    
    /**
     * @return current map model of the environment
     */
    public PingNavigator loadSnapshot(){
        // Returns the environment's current map model; the snapshot field can be wider than this
        // after load.
        return environment.getModel();
    }
    
    /** {@link #snapshot} */
    PingNavigator getSnapshot(){
        // May extend beyond the map model to cover every loaded school, and School.fromElement
        // uses its bounding box.
        return snapshot;
    }
    
    /** @return data file set of the data manager */
    DataFileSet getDataFileSet(){
        return dataManager.getDataFileSet();
    }
    
    /** @return cache of the environment */
    ProfosTransducerParameters getSegments(){
        return environment.getCache();
    }
    
    /** {@link #changes} */
    public ChangeManager getChanges(){
        return changes;
    }
    
    /** {@link #schoolChanges} */
    public ArgChangeManager<School> getSchoolChanges(){
        return schoolChanges;
    }
    
    /** {@link #schoolUpdates} */
    public ArgChangeManager<School> getSchoolUpdates(){
        return schoolUpdates;
    }
    
    /** {@link #undoHistory} */
    public EditHistory getUndoHistory(){
        return undoHistory;
    }
    
    /** {@link #parent} */
    public SchoolManager getCounterpart(){
        return parent.get();
    }

    /**
     * Link this manager to its parent.
     * 
     * @param parent parent manager, must belong to another channel
     */
    public void setParent(SchoolManager parent){
        // Linking two managers of the same channel is rejected.
        if(this.survey == parent.survey){
            throw new IllegalArgumentException();
        }
        
        this.parent.init(parent);
    }
    
    /**
     * Creates and registers a new school with the given mask.
     * 
     * @param mask initial segment mask to add.
     * @return the newly created school instance
     */
    public School createSchool(MaskRegistry mask){
        // The first id is one above the counter. Load raises the counter to the highest indexed
        // id, so new ids do not reuse existing work files.
        return register(new School(this, idCounter.incrementAndGet(), mask));
    }
    
    /**
     * Reconstructs a school from its XML representation and registers it.
     *
     * @param id unique school id
     * @param element XML root of the school, with its mask set included
     * @return the newly loaded school
     */
    School loadSchool(int id, Element element){
        School result = new School(this, id, new MaskRegistry());
        // Read before register, so the recorded creation and the scheduled save see the loaded
        // state.
        result.fromElement(element);
        return register(result);
    }
    
    /**
     * Adds the school to the registry and to listening parties, so that it
     * effectively has been created from user's point of view.
     * 
     * @param school new school
     * @return school for chaining
     */
    private School register(School school){
        schools.put(school.getNumber(), school);
        // A re-registered id leaves the delete list, so saveAll keeps its work file.
        removedIds.remove(school.getNumber());
        
        // Saves directly and fires only the general change event, not schoolChanges.
        undoHistory.recordCreation(school);
        persistSchool(school);
        
        changes.notifyListeners();
        
        return school;
    }
    
    /**
     * Marks the school for re-saving to its file.
     * 
     * @see SchoolUpdater
     * @param school school to update.
     */
    public void persistSchool(School school) {
        persistence.schedule(school);
    }
    
    /**
     * Marks a set of schools for re-saving.
     * 
     * @param schools collection of schools that should be saved
     */
    public void persistSchools(Collection<School> schools){
        schools.forEach(this::persistSchool);
    }
    
    /** @return {@link #persistence} */
    public SchoolUpdater getPersistence(){
        return persistence;
    }
    
    /**
     * Handle user changes to a school, schedule update or removal depending
     * on whether there are any masks left.
     * 
     * @param school existing school that has been modified
     */
    public void handleChange(School school) {
        // A school with no mask left is removed instead of saved.
        if (school.getMask().isEmpty()) {
            // no mask left
            removeSchool(school);
        }
        else {
            schoolChanges.notifyListeners(school);
        }
    }

    /**
     * Remove a school from the school registry, mark the file for cleanup
     * and notify listeners.
     * 
     * @see SchoolUpdater
     * @param school to be removed
     */
    public void removeSchool(School school){
        // The selection is cleared and the state recorded while the school is still registered.
        // Its id then goes on the delete list, so saveAll deletes the work file and drops the id
        // from the index.
        selection.removeSchool(school);
        undoHistory.recordBefore(school);
        schools.remove(school.getNumber());
        removedIds.add(school.getNumber());
        persistence.removeSchool(school);
        changes.notifyListeners();
    }
    
    /** @return {@link #schools} */
    public Collection<School> getSchools(){
        // A read-only live view of the concurrent map, not a copy.
        return Collections.unmodifiableCollection(schools.values());
    }
    
    /**
     * Retrieve all beam masks in some ping
     * 
     * @param index requested ping
     * @return stream of beam mask sets intersecting the given ping from overall school set
     */
    public Stream<BeamMaskSet> streamSegmentData(SonarFile index){
        return schools.values().stream()
            .map(it -> it.getMask().getMask(index))
            .filter(Objects::nonNull);
    }

    /**
     * Schools that occur in specified ping.
     * 
     * @param ping requested ping
     * @return selected schools
     */
    public Stream<School> findSchoolsWith(SonarFile ping) {
        return schools.values().stream()
            .filter(it -> it.getMask().getMasks().containsKey(ping));
    }
    
    /**
     * Finds a school containing the given position in the given ping.
     *
     * @param ping the requested ping
     * @param cng position within the ping
     * @return the school containing that position, or {@code null} if none
     */
    public @Nullable School findSchoolAt(SonarFile ping, Cell cng){
        // If masks overlap, the first school in map iteration order wins.
        for(var school : schools.values()){
            var masks = school.getMask().getMask(ping);
            if(masks != null){
                var mask = masks.getMaskOrNull(cng.sector());
                if(mask != null && mask.contains(cng.range())){
                    return school;
                }
            }
        }
        
        return null;
    }
    
    /**
     * Find a registered school by id
     * 
     * @param number unique school number
     * @return matching instance or null if not found
     */
    public @Nullable School findSchool(int number){
        return schools.get(number);
    }
    
    /** @return {@link #selection} */
    public SchoolSelection getSelection(){
        return selection;
    }
    
    /**
     * Merge multiple schools into the one with the lowest id.
     * 
     * @param toMerge schools to combine
     * @return surviving school
     */
    public School mergeSchools(Collection<School> toMerge){
        // A single school is returned without a history record or notification. An empty
        // collection reaches the orElseThrow below.
        if(toMerge.size() == 1){
            return toMerge.iterator().next();
        }
        
        // Works on a copy so the loop does not depend on the caller's collection while schools are
        // removed.
        toMerge = new ArrayList<>(toMerge);
        
        School survivor = toMerge.stream()
            .min(Comparator.comparingInt(School::getNumber))
            .orElseThrow(() -> new IllegalArgumentException("No schools"));
        
        // The survivor's own mask stays unchanged until setMask below, after its state has been
        // recorded.
        var mask = survivor.getMask().copy();
        
        undoHistory.recordBefore(survivor);
        
        var segmentsToSelect = new HashSet<SonarFile>();
        
        for(var school : toMerge){
            if(school != survivor){
                // Selected pings are read before removeSchool drops the school from the selection,
                // then added back under the survivor.
                segmentsToSelect.addAll(selection.getSelectedPings(school));
                mask.mergeFrom(school.getMask());
                removeSchool(school);
            }
        }
        
        // This also resets the survivor's aspects.
        survivor.setMask(mask);
        selection.addSegments(Map.of(survivor, segmentsToSelect));
        
        // Also schedules the survivor's save through the listener.
        schoolChanges.notifyListeners(survivor);
        
        return survivor;
    }

    /**
     * Merges the given mask into the mask of the school.
     * 
     * @param school school to be updated.
     * @param update mask containing these points and erasures.
     */
    public void updateSchool(School school, MaskRegistry update){
        // Unlike handleChange, an empty result is not removed here.
        undoHistory.recordBefore(school);
        
        var mask = school.getMask().copy();
        mask.mergeFrom(update);
        school.setMask(mask);
        
        schoolChanges.notifyListeners(school);
    }
    
    /**
     * Synchronously write all schools to their work files, write the index file and delete obsolete work files.
     * 
     * @param folder folder of the work files.
     * @param whenDone handle to check for cancellation.
     */
    @SneakyThrows
    public void saveAll(Path folder, AsyncHandle whenDone) throws IOException {
        // Work files
        for(var school : schools.values()){
            // A work file write error is logged and the next school is tried. Cancelling returns
            // before the index is written and before any deletions, so removedIds stay for the
            // next save.
            if(whenDone.isCancelled()) return;
            
            var file = workFile(folder, school.getNumber());
            
            try{
                XmlUtils.writeDocument(school.toElement(), file);
            }catch(IOException ex){
                Log.global.log(Level.WARNING, "Error writing school work file: " + file, ex);
            }
        }
        
        // Index file
        var indexFile = folder.resolve(INDEX_FILE_NAME);
        // The index keeps the ids of schools that were not loaded, such as those outside the map,
        // and drops removed ones.
        var index = createIndex(indexFile);
        index.save(indexFile);
        
        // delete obsolete work files
        for(int id : removedIds){
            Files.deleteIfExists(workFile(folder, id));
        }
        // Reached only when every delete succeeded; a failing delete throws and leaves removedIds
        // uncleared.
        removedIds.clear();
    }
    
    /**
     * Loads the index file and updates it with the ids of the current schools.
     * 
     * @param indexFile index file to load
     * @return in memory index file representation
     */
    private SchoolIndex createIndex(Path indexFile) throws IOException {
        var result = new SchoolIndex();
        result.load(indexFile);
        
        // Adds come before removals, so an id found in both sets ends up absent.
        result.getIds().addAll(schools.keySet());
        result.getIds().removeAll(removedIds);
        
        return result;
    }
    
    /**
     * Load associated schools from the i/o folder.
     * 
     * Only schools overlapping the pings of the current map model are loaded.
     * Errors reading the files are logged.
     * 
     * @param folder the i/o folder
     */
    public void load(Path folder){
        // Runs first, so schools are cleared and listeners notified even when there is no data to
        // load.
        reset();
        
        var indexFile = folder.resolve(INDEX_FILE_NAME);
        
        if(!dataManager.getDataFileSet().isEmpty()){
            // load index, or if missing, simply list the files
            var index = new SchoolIndex();
            
            try{
                // A read failure is logged and treated like a missing index.
                index.load(indexFile);
            }catch(IOException ex){
                Log.global.log(Level.WARNING, "Error loading index file " + indexFile, ex);
            }
            
            // With no ids from the index, the folder is scanned for school-<id>.work names.
            if(index.getIds().isEmpty()){
                try{
                    FileUtils.listFiles(folder).stream()
                        .flatMapToInt(it -> parseSchoolId(it).stream())
                        .forEach(index.getIds()::add);
                }catch(UncheckedIOException ex){
                    Log.global.log(Level.WARNING, "Error listing files in " + folder, ex);
                }
            }
            
            if(!index.getIds().isEmpty()){
                // The ids are sorted, so last() is the highest known id.
                idCounter.set(Math.max(idCounter.get(), index.getIds().last()));
            }
            
            // find schools within the map & read XML
            List<Integer> toRead = new ArrayList<>();
            
            // This also sets the snapshot, which fromElement needs, so it must run before the
            // reads below.
            collectSchoolIds(folder, index, toRead);
            
            // load each and put into collection
            toRead.parallelStream()
                .map(id -> {
                    // Work files are read in parallel, and missing or unreadable ones give null
                    // and are dropped.
                    School result = new School(this, id, new MaskRegistry());
                    var file = workFile(folder, id);
                    
                    Document doc;
                    try{
                        doc = XmlUtils.readDocumentIfExists(file);
                        if(doc == null){
                            Log.global.log(Level.WARNING, "Work file for school " + id + " does not exist: " + file);
                            return null;
                        }
                    }catch(IOException ex){
                        Log.global.log(Level.WARNING, "Error loading work file for school " + id + ": " + file, ex);
                        return null;
                    }
                    
                    result.fromElement(doc.getRootElement());
                    
                    return result;
                })
                .filter(Objects::nonNull)
                .toList() // collected before registering
                .forEach(it -> {
                    // Added directly rather than through register, so there is no undo record and
                    // no change to removedIds. A save is scheduled only when the aspects are not
                    // initialized.
                    schools.put(it.getNumber(), it);
                    
                    if(!it.getAspects().isInitialized()){
                        // schedule a save
                        persistSchool(it);
                    }
                });
        }
        
        // Listeners are notified once for the whole load.
        changes.notifyListeners();
    }

    /**
     * Clears all schools, the selection and the history.
     */
    public void reset(){
        undoHistory.clearHistory();
        selection.clearAll();
        removedIds.clear();
        
        schools.clear();
        // The snapshot falls back to the current map model.
        snapshot = loadSnapshot();
    }
    
    /**
     * Check the segments in the masks for all schools referenced in file.
     * 
     * @param folder defines where the files are loaded from
     * @param file the already read xml index file
     * @param toLoad receives the ids of schools overlapping the map
     */
    private void collectSchoolIds(Path folder, SchoolIndex file, List<Integer> toLoad) {
        // The map must hold at least one ping, since getFirst throws NoSuchElementException on an
        // empty list.
        List<SonarFile> all = loadSnapshot().getBoundingBox().getPings();
        
        // snapshot bounds, pings
        String dataFrom = all.getFirst().getName();
        // Throughout this method, ping order is taken as the String order of the names.
        String dataTo = all.getLast().getName();
        
        // bounds extended to cover all loaded schools
        String actualFrom = dataFrom;
        String actualTo = dataTo;
        
        for(var id : file.getIds()){
            var path = workFile(folder, id);
            
            Document dom;
            try {
                dom = XmlUtils.readDocumentIfExists(path);
                if(dom == null){
                    Log.global.log(Level.WARNING, "Work file for school " + id + " does not exist: " + path);
                    continue;
                }
            } catch (IOException ex) {
                Log.global.log(Level.WARNING, "Error loading work file for school " + id + ": " + path, ex);
                continue;
            }
            
            var mask = dom.getRootElement().element("mask");
            // A school without ping masks goes on the delete list, so the next saveAll deletes its
            // file and drops it from the index.
            if(mask == null || mask.elements().isEmpty()){
                Log.global.warning("Empty school in file: " + path);
                removedIds.add(id);
                continue;
            }
            
            var bounds = mask.elements("ping");
            // The first and last ping elements are taken as the school's range, so they must be in
            // ping order.
            String from = FileSequence.readSegmentName(bounds.getFirst());
            String to = FileSequence.readSegmentName(bounds.getLast());
            
            // This is an inclusive interval overlap. With map pings A to M, a school from K to Q
            // is loaded and extends actualTo to Q.
            if(to.compareTo(dataFrom) >= 0 &&
              from.compareTo(dataTo) <= 0){
                // whole or portion is within bounds
                toLoad.add(id);
                
                // but the load may go beyond the bounds
                actualFrom = Min.of(actualFrom, from);
                actualTo = Max.of(actualTo, to);
            }
        }
        
        // The map model is used as is only when no loaded school reaches outside the map.
        if(actualFrom.compareTo(dataFrom) >= 0 && 
                actualTo.compareTo(dataTo) <= 0){
            // schools are entirely contained by map
            snapshot = loadSnapshot();
        }else{
            var beforeMap = new ArrayList<SegmentHandle>();
            var afterMap = new ArrayList<SegmentHandle>();
            
            // find all folder files that are beyond map bounds
            Path dir = all.getFirst().getPath().getParent();
            // Extra segments are searched only in the folder of the first map ping.
            AsyncHandle handle = new AsyncHandle();
            List files;
            try {
                files = FileUtils.listFilesWithAttributes(dir, handle);
            } catch (IOException ex) {
                Log.global.log(Level.WARNING, "Error listing files in " + dir, ex);
                files = List.of();
            }
            for(SegmentHandle it : (List<SegmentHandle>) segmentFactory.createSegmentHandles(files, handle)){
                String ping = it.getMainFile().getFileName().toString();
                    
                // Names equal to dataFrom or dataTo belong to the map and are excluded from both
                // lists.
                if(ping.compareTo(actualFrom) >= 0 && ping.compareTo(dataFrom) < 0){
                    // before the map
                    beforeMap.add(it);
                }
                
                if(ping.compareTo(actualTo) <= 0 && ping.compareTo(dataTo) > 0){
                    // after the map
                    afterMap.add(it);
                }
            }
            
            // open the extra segments to get their pings
            FileSequence before = openSegments(beforeMap);
            // Example: 3 extra pings get indices -3 to -1, so the map's pings keep 0 to n-1 and
            // the after pings start at n.
            before.reindexFrom(-before.getPings().size()); // place before the map's pings
            
            FileSequence after = openSegments(afterMap);
            after.reindexFrom(all.size());
            
            List<SonarFile> sum = new ArrayList<>();
            sum.addAll(before.getPings());
            sum.addAll(all);
            sum.addAll(after.getPings());
            
            FileSequence box = new FileSequence(sum);
            
            // Reuses the map model's cache.
            snapshot = new PingNavigator(box, loadSnapshot().getCache());
        }
    }

    /**
     * Opens the given segments and maps them to a bounding box.
     * 
     * @param actualSelection overall picked files to load.
     * @return read layer
     */
    private static FileSequence openSegments(List<SegmentHandle> actualSelection){
        // A separate DataManager is used, so the survey's own data set is untouched. The call
        // blocks until the files are open.
        var dataManager = new DataManager(new DefaultDataConfiguration());
        
        FileOpenRequest fileOpenRequest = new FileOpenRequest(actualSelection);
        dataManager.asyncOpenFiles(fileOpenRequest);
        fileOpenRequest.getAsyncHandle().waitUntilFinished();
        
        return BeamCalculations.toBoundingBox(dataManager.getDataFileSet());
    }

    /**
     * Collects the index and work files whose content differs from the schools
     * in memory, and the obsolete work files that still exist.
     * 
     * @param folder location of schools
     * @param result this collection will receive all changed files
     * @param whenDone handle user's cancel operation
     */
    public void collectChangedFiles(Path folder, Collection<Path> result, AsyncHandle whenDone){
        // index
        var indexFile = folder.resolve(INDEX_FILE_NAME);
        
        // A read failure counts as changed. Without an index file, the index is reported only when
        // there are schools, matching SchoolIndex.save.
        if(Files.exists(indexFile)){
            try{
                var index = createIndex(indexFile);
                if(!XmlUtils.equalContent(index.toXml(), indexFile)){
                    result.add(indexFile);
                }
            }catch(IOException e){
                result.add(indexFile);
            }
        }else{
            if(!schools.isEmpty()){
                result.add(indexFile);
            }
        }
        
        // workFiles
        for(School school : schools.values()){
            if(whenDone.isCancelled()) return;
            
            Path schoolFile = workFile(folder, school.getNumber());
            
            if(!XmlUtils.equalContent(school.toElement(), schoolFile)){
                result.add(schoolFile);
            }
        }
        
        // obsolete workFiles
        for(Integer id : removedIds){
            Path workfile = workFile(folder, id);
            // Removed ids count only while their work file still exists.
            if(Files.exists(workfile)){
                result.add(workfile);
            }
        }
    }
    
    /** 
     * Defines standard work file name.
     * 
     * @param folder defines where the file is loaded (or saved to).
     * @param id which school
     * @return full path
     */
    private static Path workFile(Path folder, int id){
        // Example: id 42 gives school-42.work.
        return folder.resolve("school-" + id + ".work");
    }
    
    /**
     * Check if file contains school description
     * 
     * @param path current file name
     * @return school id if this is a school file.
     */
    private static OptionalInt parseSchoolId(Path path){
        String name = path.getFileName().toString();
        
        if(name.startsWith("school-") && name.endsWith(".work")){
            // 7 and 5 are the lengths of "school-" and ".work", so "school-42.work" gives "42". An
            // empty or non-numeric middle gives an empty result.
            String num = name.substring(7, name.length() - 5);
            
            try{
                return OptionalInt.of(Integer.parseInt(num));
            }catch(NumberFormatException ex){
                return OptionalInt.empty();
            }
        }else{
            return OptionalInt.empty();
        }
    }
}
