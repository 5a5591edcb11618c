/*
 * Empty interface annotated with JSpecify's NullMarked; it declares no members.
 */
package no.torteno.promus.transducerdepth;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface NullnessMarker {
}
