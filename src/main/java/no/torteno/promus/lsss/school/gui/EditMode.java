/*
 * Lists three modes, GROW, REGROW and EDIT, with no behaviour attached here.
 */
package no.torteno.promus.lsss.school.gui;

enum EditMode {
    GROW,
    REGROW,
    EDIT
}
