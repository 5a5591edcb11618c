package no.privenix.remote.analysis.display;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface DisplayScope
{
}
