/*
 * Declares an empty, package-private marker interface, null-marked under JSpecify.
 */
package no.torteno.promus.lsss.growth;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SchoolTag { }
