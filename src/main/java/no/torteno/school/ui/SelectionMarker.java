/*
 * Declares an empty null-marked interface with no members.
 */
package no.torteno.school.ui;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SelectionMarker {
}
