package no.torteno.profos.schools.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.undo.UndoManager;

import no.torteno.tools.xml.XmlUtils;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * Records changes to schools between commits and offers undo/redo of them.
 * 
 * For each school only the state before its first change and the state at
 * the commit are stored. At most 10 edits are kept.
 * 
 * While {@link #suppressed} is set, no changes are recorded.
 */
public final class EditHistory {

    /** Owner */
    final SchoolManager manager;
    
    /** Support for changes */
    private final UndoManager undoManager = new UndoManager();
    
    /** 
     * Original state of the changed schools.
     * 
     * The key is the school #.
     * A null original value marks a school as added, with no previous 
     * content. 
     */
    private final Map<Integer, @Nullable Element> originals = new HashMap<>();
    
    /** Should new changes to school stack be recorded? */
    boolean suppressed;
    
    EditHistory(SchoolManager manager){
        this.manager = manager;
        // Once more than 10 edits are queued, the oldest are dropped and can no longer be undone.
        undoManager.setLimit(10);
    }
    
    /** Discards all edits and recorded originals. */
    void clearHistory(){
        undoManager.discardAllEdits();
        originals.clear();
    }
    
    /** 
     * Undo if possible. 
     * 
     * @return {@link UndoManager#canUndo()}
     */
    public boolean canUndo(){
       return undoManager.canUndo(); 
    }

    /** 
     * Redo if possible. 
     * 
     * @return {@link UndoManager#canRedo()}
     */
    public boolean canRedo(){
       return undoManager.canRedo(); 
    }
    
    /** {@link UndoManager#undo()} */
    public void undo(){
        // UndoManager.undo throws CannotUndoException when there is nothing to undo; this check
        // makes the call a no-op instead.
        if(!canUndo()) return;
        undoManager.undo();
    }
    
    /** {@link UndoManager#redo()} */
    public void redo(){
        if(!canRedo()) return;
        undoManager.redo();
    }
    
    /** 
     * Stores the state of the school before it is changed, unless recording is suppressed.
     * 
     * @param school to be saved for undo. 
     */
    public void recordBefore(School school){
        if(suppressed) return;
        
        // Only the first snapshot between commits is kept, so later edits to the same school still
        // revert to its state at the last commit.
        if(!originals.containsKey(school.getNumber())){
            originals.put(school.getNumber(), school.toElement());
        }
    }
    
    /**
     * @param school added item
     */
    void recordCreation(School school){
        if(suppressed) return;
        
        // This replaces any stored snapshot. A null value makes commit record the school as added.
        originals.put(school.getNumber(), null);
    }
    
    /**
     * Checkpoint for set of changes. 
     * 
     * This processes {@link #originals}. After this, no items are stored any
     * more as these are already processed.
     */
    public void commit(){
        var changes = new ArrayList<SchoolChange>();
        
        for(var it : originals.entrySet()){
            int id = it.getKey(); // may not exist any more
            Element xml = it.getValue();
            
            var school = manager.findSchool(id);
            
            // A missing school with a snapshot was removed. One created and removed before the
            // same commit leaves nothing to record.
            if(school == null){
                if(xml != null){
                    // removed
                    changes.add(new SchoolChange(this, id, xml, null));
                }else{
                    // added then removed.
                    continue;
                }
            }else{
                var xml2 = school.toElement();
                
                if(xml == null){
                    changes.add(new SchoolChange(this, school.getNumber(), null, xml2));
                }else if(!XmlUtils.equalContent(xml, xml2)){
                    // modified
                    changes.add(new SchoolChange(this, school.getNumber(), xml, xml2));
                }else{
                    // unchanged
                }
            }
        }
        
        // An empty commit adds no edit, so every undo step changes at least one school.
        if(!changes.isEmpty()){
            undoManager.addEdit(new UndoableChanges(this, changes));
        }
        // The next batch starts empty, and its first snapshot of a school matches the after state
        // stored here.
        originals.clear(); // added to diffs or irrelevant
    }
}
