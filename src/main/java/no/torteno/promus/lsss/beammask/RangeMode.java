/*
 * The ping ranges playback can cover. toString returns the label shown in the playback bar's range
 * combo box.
 */
package no.torteno.promus.lsss.beammask;

public enum RangeMode {
    ECHOGRAM_RANGE("Echogram range"),
    SCHOOL_RANGE("Grown school range"),
    PROMUS_RANGE("Entire PROMUS range");

    private final String annotation;

    private RangeMode(String annotation) {
        this.annotation = annotation;
    }

    @Override
    public String toString() {
        return annotation;
    }
}
