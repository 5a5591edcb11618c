/*
 * Declares the spike package null-marked, so unannotated types default to non-null.
 */
package no.torteno.promus.core.modules.spike;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SpikePackageMarker {}
