/*
 * Declares an empty package-private marker interface that has no members.
 */
package no.torteno.promus.lsss.criteria;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SchoolRef {
}
