/*
 * Pairs a fan's first output channel number with the transmit ping name used to find its
 * configuration in each ping.
 */
package no.torteno.profos.modules;

record PencilTarget(int channel, String pingName) {
}
