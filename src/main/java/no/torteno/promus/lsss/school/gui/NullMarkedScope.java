/*
 * An empty interface carrying JSpecify's @NullMarked annotation.
 */
package no.torteno.promus.lsss.school.gui;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface NullMarkedScope {
}
