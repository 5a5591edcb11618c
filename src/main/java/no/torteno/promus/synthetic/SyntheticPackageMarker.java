package no.torteno.promus.synthetic;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SyntheticPackageMarker {
    // just a marker for @NullMarked
}
