package no.torteno.profos.schools.model;

import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import no.torteno.profos.data.Waypoint;
import no.torteno.profos.data.SonarFile;
import no.torteno.tools.Utils;
import no.torteno.tools.listening.ChangeManager;

/**
 * This is used to select a subset of all schools currently in memory.
 */
public final class SchoolSelection {

    /** Selected schools, thread safe. */
    private final Set<School> changeSet = ConcurrentHashMap.newKeySet();

    /** Selected versions, thread safe. */
    private final Set<Waypoint> versionSet = ConcurrentHashMap.newKeySet();

    /** 
     * Selected segments of school grouped by school, thread safe.
     * 
     * The selected segments are removed when a school is removed.
     */
    private final Map<School, Set<SonarFile>> segmentsBySchool = new ConcurrentHashMap<>();
    
    /** Manages listeners of selection changes. */
    private final ChangeManager changeManager = new ChangeManager();
    
    /** 
     * To get updates of the selection.
     * 
     * @return {@link #changeManager} 
     */
    public ChangeManager getChanges(){
        return changeManager;
    }
    
    /** Clears selection. */
    public void clearAll(){
        // All three parts are emptied before the single notification, so listeners never see a
        // half-cleared selection.
        changeSet.clear();
        versionSet.clear();
        segmentsBySchool.clear();
        changeManager.notifyListeners();
    }
    
    /** 
     * Selected schools.
     * 
     * @return {@link #changeSet}
     */
    public Set<School> getSelectedSchools(){
        // Returns the live set, not a copy; changes made through it reach no listener.
        return changeSet;
    }
    
    /**
     * Clears existing selection and sets new contents.
     * 
     * @param schools set in this collection
     */
    public void setSchools(Collection<School> schools){
        // Clear and add are two steps, so a concurrent reader can see an empty set in between;
        // listeners are notified once, after both.
        changeSet.clear();
        changeSet.addAll(schools);
        changeManager.notifyListeners();
    }
    
    /**
     * Adds new selected items.
     * 
     * @param schools School collection to be selected
     */
    public void addSchools(Collection<School> schools){
        changeSet.addAll(schools);
        changeManager.notifyListeners();
    }
    
    /**
     * Adds new selected items unless they are already selected.
     * 
     * For each school, is the selection state toggled.
     * 
     * @param schools School collection to be selected
     */
    public void toggleSchools(Collection<School> schools){
        // Every school in the argument flips its state, so one already selected becomes
        // unselected.
        Utils.toggle(changeSet, schools);
        changeManager.notifyListeners();
    }
    
    /**
     * Called when a school is removed, so that it is dropped from the
     * selection and listeners notified.
     * 
     * @param school which has been removed.
     */
    void removeSchool(School school) {
        changeSet.remove(school);
        // Segments of a removed school are dropped with it, so the map holds no entries for
        // removed schools.
        segmentsBySchool.remove(school);
        changeManager.notifyListeners();
    }
    
    /** 
     * Selected versions.
     * 
     * @return {@link #versionSet} 
     */
    public Set<Waypoint> getSelectedItems(){
        return versionSet;
    }
    
    /**
     * Clears existing selection and sets new contents.
     * 
     * @param schools set in this collection
     */
    public void setVersions(Collection<Waypoint> schools){
        // Only versions are replaced; selected schools and segments stay as they are.
        versionSet.clear();
        versionSet.addAll(schools);
        changeManager.notifyListeners();
    }
    
    /**
     * Adds/removes from existing selection to new contents.
     * 
     * @param schools set in this collection
     */
    public void toggleVersions(Collection<Waypoint> schools){
        Utils.toggle(versionSet, schools);
        changeManager.notifyListeners();
    }
    
    
    /**
     * Selected segments grouped by school.
     * 
     * @return {@link #segmentsBySchool}
     */
    public Map<School, Set<SonarFile>> getSelectedPings() {
        return segmentsBySchool;
    }
    
    /**
     * @param school THe School that contains the returned segments.
     * @return the selected segments that belongs to given school.
     */
    public Set<SonarFile> getSelectedPings(School school){
        // An absent school yields an immutable empty set, so callers must not add to the result.
        Set<SonarFile> result = segmentsBySchool.get(school);
        return result != null ? result : Set.of();
    }

    /**
     * Clears existing selection and sets new contents.
     * 
     * @param segments set in this collection
     */
    public void setSegments(Map<School, Set<SonarFile>> segments) {
        segmentsBySchool.clear();
        // The only notification comes from addSegments, after the new contents are in place.
        addSegments(segments);
    }
    
    /**
     * Adds to existing selection.
     * 
     * @param segments set in this collection
     */
    public void addSegments(Map<School, Set<SonarFile>> segments) {
        segments.forEach((school, segCollection) -> {
            // Segments are copied into a concurrent set owned by the selection, so the caller's
            // sets are not shared.
            getOrCreate(segmentsBySchool, school).addAll(segCollection);
        });
        
        changeManager.notifyListeners();
    }
    
    /**
     * Adds/removes from existing selection to new contents.
     * 
     * @param segments set in this collection
     */
    public void removeSegments(Map<School, Set<SonarFile>> segments) {
        segments.forEach((school, segCollection) -> {
            // An entry created here for a school with no selection is dropped below if the toggle
            // leaves it empty.
            var schoolSegments = getOrCreate(segmentsBySchool, school);
            
            Utils.toggle(schoolSegments, segCollection);
            
            // Keeps the rule that no school maps to an empty set.
            if(schoolSegments.isEmpty()){
                // No segment of the school selected any more.
                segmentsBySchool.remove(school);
            }
        });
        
        changeManager.notifyListeners();
    }
    
    /**
     * Convenience for creating nested set in case the key does not exist in Map
     * 
     * @param <K> Map.key type
     * @param <V> Set.value type
     * @param map The modificable map
     * @param key This object has type K
     * @return modificable Set for chaining
     */
    private static <K, V> Set<V> getOrCreate(Map<K, Set<V>> map, K key) {
        // computeIfAbsent on a ConcurrentHashMap is atomic, so two threads adding for one school
        // get the same inner set.
        return map.computeIfAbsent(key, k -> ConcurrentHashMap.newKeySet());
    }
}
