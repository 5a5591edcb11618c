/*
 * Enumerates three tool modes, PAN, SELECT and EDIT, without state.
 */
package no.torteno.school.ui;

public enum ToolMode {
    PAN,
    SELECT,
    EDIT,
}
