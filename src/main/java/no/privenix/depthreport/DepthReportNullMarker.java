/*
 * Empty interface under @NullMarked; unannotated types in its scope are non-null.
 */
package no.privenix.depthreport;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface DepthReportNullMarker
{
}
