/*
 * Empty interface whose only role is carrying JSpecify's NullMarked annotation.
 */
package no.torteno.echo.ping.idx;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SegmentNullMarked {

}
