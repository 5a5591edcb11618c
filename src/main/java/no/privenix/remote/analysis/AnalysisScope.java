/*
 * Empty interface that carries the JSpecify NullMarked annotation and declares no members.
 */
package no.privenix.remote.analysis;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface AnalysisScope
{
}
