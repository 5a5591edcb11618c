/*
 * Carries a school with its two state counters to change listeners.
 */
package no.torteno.promus.lsss.growth;

public record SchoolChange(int confirmationStatus, int updateStatus, School school) {}
