package no.torteno.promus.lsss.growth;

import no.torteno.tools.listening.ArgChangeManager;

/**
 * Holds the state counters of a School and notifies listeners of every change.
 */
public final class SchoolChangeNotifier {
    private int firstCount = 0;
    private int secondCount = 0;
    private boolean blocked = false;
    private final ArgChangeManager<SchoolChange> listeners = new ArgChangeManager<>();
    private final School school;

    public SchoolChangeNotifier(School school) {
        this.school = school;
    }

    public ArgChangeManager<SchoolChange> getListeners() {
        return listeners;
    }

    /**
     * @return True if the school is currently blocked.
     */
    public boolean isBlocked() {
        return blocked;
    }

    public void setFirstCount(int firstCount) {
        this.firstCount = firstCount;
        notifyChange();
    }

    public int getFirstCount() {
        return firstCount;
    }


    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
        notifyChange();
    }

    public void setSecondCount(int secondCount) {
        this.secondCount = secondCount;
        notifyChange();
    }

    public int getSecondCount() {
        return secondCount;
    }

    /**
     * @return True if the school has no state yet: no samples and no growing progress.
     */
    public boolean isEmpty() {
        // The blocked flag is not part of this test, so a blocked school with both counts at zero
        // is still empty.
        return firstCount == 0 && secondCount == 0;
    }

    /**
     * Every setter lands here, even when the value did not change. The event holds the counts as
     * they are after the assignment, but not the blocked flag, so listeners must read isBlocked
     * themselves.
     */
    private void notifyChange() {
        listeners.notifyListeners(new SchoolChange(firstCount, secondCount, school));
    }
}
