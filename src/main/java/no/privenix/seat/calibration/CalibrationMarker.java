package no.privenix.seat.calibration;

import org.jspecify.annotations.NullMarked;

// Carries the null-marked default for this package.
@NullMarked
interface CalibrationMarker {

}
