package no.torteno.a.d.a.id;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface IdScope
{
}
