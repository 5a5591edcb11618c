package no.torteno.promus.lsss.school.gui;

/**
 * Contains the information for one row of the {@link InfoTableModel}.
 */
final record InfoRow(String label, String value)
{}
