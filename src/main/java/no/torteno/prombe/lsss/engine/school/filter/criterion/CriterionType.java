/*
 * Kinds of school criteria, each with a display label. toString returns that label, so printing a
 * kind shows the label rather than the constant name.
 */
package no.torteno.prombe.lsss.engine.school.filter.criterion;

public enum CriterionType {
    ASPECT_RATIO("Aspect ratio"),
    COMPACTNESS("Compactness"),
    HEIGHT("Height"),
    PING_COUNT("Ping count"),
    SV("Sv average"),
    VOLUME("Volume");

    private final String label;

    private CriterionType(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    @Override
    public String toString() {
        return label;
    }

}
