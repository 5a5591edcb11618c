package no.torteno.echo.ping;

/**
 * Describes the raw data format for a ping
 *
 */
enum DataFormat {
    /**
     * Constant order fixes ordinal() and compareTo results, so reordering changes both.
     */
    SP,
    SH,
}
