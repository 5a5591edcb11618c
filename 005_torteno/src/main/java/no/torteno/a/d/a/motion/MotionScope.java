package no.torteno.a.d.a.motion;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface MotionScope
{
}
