package no.torteno.a.d.a.info;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface InfoScope
{
}
