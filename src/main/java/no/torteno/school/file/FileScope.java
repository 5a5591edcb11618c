/*
 * Declares an empty interface annotated NullMarked; it has no members.
 */
package no.torteno.school.file;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface FileScope
{
}
