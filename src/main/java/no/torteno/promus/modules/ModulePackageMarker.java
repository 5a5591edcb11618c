package no.torteno.promus.modules;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface ModulePackageMarker {
    // just a marker
}
