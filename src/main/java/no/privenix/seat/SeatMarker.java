package no.privenix.seat;

import org.jspecify.annotations.NullMarked;

// Carries the null-marked default for this package.
@NullMarked
interface SeatMarker {

}
