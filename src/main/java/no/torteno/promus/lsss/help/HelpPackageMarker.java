/*
 * Empty interface annotated with JSpecify @NullMarked; declares no members.
 */
package no.torteno.promus.lsss.help;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface HelpPackageMarker {
}
