package no.torteno.promus.lsss.engine.database.schoolstats;

/**
 * A float slot with a combined set-or-compare update.
 */
final class FixedFloat {
    float value;
    private boolean locked = true;

    /** Stores {@code value} and returns true while {@code locked} is set; otherwise returns whether it equals the stored value. */
    boolean setOrMatch(float value) {
        // The first call always stores and unlocks; every later call only compares and never
        // overwrites.
        if (!locked) {
            return value == this.value;
        }
        this.value = value;
        locked = false;
        return true;
    }
}
