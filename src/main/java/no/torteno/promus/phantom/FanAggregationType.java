/*
 * Lists the fan aggregation choices offered to the user; toString returns each constant's display
 * label.
 */
package no.torteno.promus.phantom;

enum FanAggregationType {
    NONE("None"),
    AVERAGE("Average"),
    MAX("Max");

    private final String label;

    FanAggregationType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
