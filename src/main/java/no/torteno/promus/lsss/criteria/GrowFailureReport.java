package no.torteno.promus.lsss.criteria;

/**
 * Shared failure report value that always reports having messages
 *
 */
class GrowFailureReport extends GrowReport {

    GrowFailureReport() {
    }

    /**
     * Reports having messages even when no text was added, so toText can be empty.
     */
    @Override
    public boolean hasMessages() {
        return true;
    }
}
