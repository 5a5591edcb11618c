package no.privenix.seat.grid;

import org.jspecify.annotations.NullMarked;

// Carries the null-marked default for this package.
@NullMarked
interface GridMarker {

}
