/*
 * Empty interface annotated with JSpecify's NullMarked, which treats unannotated type usages
 * within it as non-null.
 */
package no.torteno.promus.plugin.modules.processing;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface NullMarkedScope {
}
