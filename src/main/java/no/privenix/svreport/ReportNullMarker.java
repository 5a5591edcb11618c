/*
 * Empty interface under @NullMarked; unannotated types in its scope are non-null.
 */
package no.privenix.svreport;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ReportNullMarker
{
}
