package no.torteno.promus.lsss.growth;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.viewer.TransferFunction;
import no.torteno.korona.viewer.coloring.SingleValueColorConverter;
import no.torteno.promus.lsss.school.aspects.MaskProcessor;
import no.torteno.promus.lsss.school.aspects.PingProcessor;
import no.torteno.promus.lsss.engine.state.PingSource;
import no.torteno.promus.lsss.beammask.PromusPingDisplayModule;

import org.jspecify.annotations.Nullable;

/**
 * Manages color mapping and transfer function for rendering school data.
 */
public final class SchoolRenderer {

    private final PingSource pingSource;
    private final TransferFunction transferFunction;
    /**
     * Filled in place, so the array handed out by getColorMap always reflects the latest transfer
     * function.
     */
    private final int[] colorMap = new int[1024];
    private @Nullable School selection;
    private boolean initializing;
    private boolean dirty;

    /**
     * Creates a new instance.
     *
     * @param pingSource the ping source to query for current ping data
     * @param transferFunction the transfer function to use for color mapping
     */
    public SchoolRenderer(PingSource pingSource, TransferFunction transferFunction) {
        this.pingSource = pingSource;
        this.transferFunction = transferFunction;
        // Every change of the transfer function refills the colour map and re-applies it to the
        // selection.
        this.transferFunction.getChangeManager().addListener(this::initColorMap);
        initColorMap();
    }

    /**
     * Sets the currently selected school.
     *
     * @param school the school to select
     */
    public void setSelection(School school) {
        // school must not be null. Against a null selection, equals is false, so the first
        // selection always marks dirty.
        if (!school.equals(selection)) {
            dirty = true;
        }
        selection = school;
        // dirty is true only while the info views run select, so they can tell a new school from a
        // refresh. It is cleared right after.
        applyToSchool();
        dirty = false;
    }

    /**
     * Returns whether the selection has changed since the last operation.
     *
     * @return true if dirty
     */
    public boolean isDirty() {
        return dirty;
    }

    /**
     * Returns whether a color map initialization is in progress.
     *
     * @return true if initializing
     */
    public boolean isInitializing() {
        return initializing;
    }

    /**
     * Returns the color map array (1024 entries).
     *
     * @return the color map
     */
    public int[] getColorMap() {
        return colorMap;
    }

    /**
     * Returns the transfer function used for color mapping.
     *
     * @return the transfer function
     */
    public TransferFunction getTransferFunction() {
        return transferFunction;
    }

    private void initColorMap() {
        // With any other converter type, the colour map and the views are left unchanged.
        if (transferFunction.getColorConverter() instanceof SingleValueColorConverter converter) {
            PromusPingDisplayModule.fillColorMap(converter, transferFunction.getAlphaFunction(), colorMap);
            // Lets the views tell a colour map refresh from a selection change while select runs.
            initializing = true;
            applyToSchool();
            initializing = false;
        }
    }

    private void applyToSchool() {
        if (selection == null) {
            return;
        }

        // Query the ping source for current ping data
        Ping currentPing = pingSource.getCurrentPing();
        if (currentPing == null) {
            return;
        }

        // Find the appropriate time group for this ping
        PingTimeGroup timeGroup = selection.getPing(currentPing.getPingIndex());
        // Ping-level views are updated only when the school has a group for the current ping; mask
        // processors are always updated.
        if (timeGroup != null) {
            // Invoke render hooks for all PingProcessors
            for (PingProcessor processor : timeGroup.getMembers()) {
                processor.createInfoView().select(this);
            }
        }

        // Invoke render hooks for all MaskProcessor instances in dataSet
        for (MaskProcessor maskProcessor : selection.getDataSet().getMembers()) {
            maskProcessor.createInfoView().select(this);
        }
    }
}
