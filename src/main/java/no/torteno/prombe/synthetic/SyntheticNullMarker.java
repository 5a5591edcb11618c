package no.torteno.prombe.synthetic;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface SyntheticNullMarker {
}
