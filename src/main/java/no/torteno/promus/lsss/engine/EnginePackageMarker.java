/*
 * Empty interface annotated with JSpecify @NullMarked; declares no members.
 */
package no.torteno.promus.lsss.engine;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface EnginePackageMarker {
}
