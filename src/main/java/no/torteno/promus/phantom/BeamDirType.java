/*
 * Lists the beam direction modes a user can pick; toString returns each constant's display label.
 */
package no.torteno.promus.phantom;

enum BeamDirType {
    HORIZONTAL("Horizontal"),
    VERTICAL("Vertical"),
    GENERAL("General");

    private final String label;

    BeamDirType(String label) {
        this.label = label;
    }

    @Override
    public String toString() {
        return label;
    }
}
