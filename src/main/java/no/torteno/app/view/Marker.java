/*
 * Empty package-private interface, declared @NullMarked, with no members.
 */
package no.torteno.app.view;

import org.jspecify.annotations.NullMarked;

@NullMarked
interface Marker {}
