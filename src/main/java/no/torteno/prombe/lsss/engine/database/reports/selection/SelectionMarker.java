/*
 * Empty interface carrying the JSpecify @NullMarked annotation, declaring no members.
 */
package no.torteno.prombe.lsss.engine.database.reports.selection;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SelectionMarker {}
