/*
 * Closed set of value holders that columns read and write: whole-school values or per-ping values.
 */
package no.torteno.prombe.lsss.engine.export;

public sealed interface ParameterValue permits DetailedValues, RangeValues {
}
