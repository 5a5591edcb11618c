/*
 * Declares an empty interface under null-marked defaults, with no members.
 */
package no.torteno.promus.lsss.position;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface PositionRenderable
{
}
