package no.torteno.a.d.a.depth;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface CenterMarker {
}
