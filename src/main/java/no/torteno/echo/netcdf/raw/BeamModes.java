/*
 * String values of the beam_mode attribute; BeamGroup.isHorizontal compares against HORIZONTAL.
 */
package no.torteno.echo.netcdf.raw;

final class BeamModes {
    static final String HORIZONTAL = "horizontal";
    static final String INSPECTION = "inspection";
    static final String VERTICAL = "vertical";

    private BeamModes() {}
}
