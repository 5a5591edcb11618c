/*
 * Declares three edit mode constants; the enum carries no state or behaviour.
 */
package no.torteno.promus.lsss.school.ui;

enum EditMode {

    GROW,
    REGROW,
    EDIT;
}
