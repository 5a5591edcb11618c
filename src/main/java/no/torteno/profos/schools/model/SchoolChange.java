package no.torteno.profos.schools.model;

import java.util.Objects;

import org.dom4j.Element;
import org.jspecify.annotations.Nullable;

/**
 * Expresses a single change to a school, which can be reverted and redone.
 */
final class SchoolChange {
    
    /** The number of the affected school, assigned by {@link SchoolManager#createSchool(no.torteno.mask.filter.MaskRegistry)} or 
     * {@link SchoolManager#loadSchool(int, org.dom4j.Element)}. */
    private final int schoolId;
    
    /** School state before and after the change; null means no school. */
    private final @Nullable Element before, after;
    
    /** {@link EditHistory} made this change. */
    final EditHistory owner;

    /**
     * A null before marks a creation and a null after a removal; commit never passes both as null.
     */
    SchoolChange(EditHistory owner, int id, @Nullable Element before, Element after) {
        this.owner = Objects.requireNonNull(owner);
        this.schoolId = id;
        this.before = before;
        this.after = after;
    }

    /**
     * revert to previous state. 
     */
    final void applyBefore(){
        apply(before);
    }
    
    /**
     * Redo change, restore state.
     */
    final void applyAfter(){
        apply(after);
    }
    
    /**
     * Restore original or changed XML state.
     * 
     * @param xml Expected state.
     */
    private void apply(@Nullable Element xml){
        // Schools are looked up by number on every apply, since undoing a removal loads a new
        // school under the same number.
        var school = owner.manager.findSchool(schoolId);
        
        if(school == null){
            if(xml != null){
                // The school is recreated under its old number, so later changes in the history
                // still find it.
                owner.manager.loadSchool(schoolId, xml);
            }else{
                // nothing to do
            }
        }else{
            if(xml == null){
                // will fire change etc.
                owner.manager.removeSchool(school);
            }else{
                school.fromElement(xml);
                owner.manager.getSchoolChanges().notifyListeners(school);
            }
        }
    }
}
