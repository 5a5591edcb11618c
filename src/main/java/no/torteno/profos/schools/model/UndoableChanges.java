package no.torteno.profos.schools.model;

import java.util.List;
import java.util.Objects;

import javax.swing.undo.AbstractUndoableEdit;

/**
 * Undoable edit consisting of the changes to several schools, committed together.
 * 
 * @see EditHistory#commit()
 */
final class UndoableChanges extends AbstractUndoableEdit {
    
    /** Updates per school. */
    private final List<SchoolChange> changes;

    /** Owning history */
    final EditHistory history;

    UndoableChanges(EditHistory history, List changes) {
        this.history = Objects.requireNonNull(history);
        this.changes = changes;
    }

    /**
     * Update schools
     */
    @Override
    public void undo() {
        // The superclass throws CannotUndoException if this edit is not undoable, and afterwards
        // lets redo run.
        super.undo();
        
        // Recording is suppressed so that restoring states does not put new snapshots into the
        // history; finally resets it even if a change throws.
        history.suppressed = true;
        try{
            changes.parallelStream().forEach(SchoolChange::applyBefore);
        }finally{
            history.suppressed = false;
        }
    }

    /**
     * do redo and re-update schools
     */
    @Override
    public void redo() {
        super.redo();
        
        history.suppressed = true;
        try{
            changes.parallelStream().forEach(SchoolChange::applyAfter);
        }finally{
            history.suppressed = false;
        }
    }
}
