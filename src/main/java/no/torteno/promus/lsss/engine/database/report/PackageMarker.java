/*
 * Empty package-private interface that carries JSpecify's NullMarked annotation.
 */
package no.torteno.promus.lsss.engine.database.report;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PackageMarker {

}
