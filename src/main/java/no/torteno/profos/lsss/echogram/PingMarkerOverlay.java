/*
 * Echogram overlay that marks the data source's current ping at its x position and lets the user
 * drag that marker to choose another ping. The marker is recomputed whenever the echogram area,
 * the module settings or the converter's time offset change. Dragging maps the mouse x to the
 * nearest echogram ping, converts it into the data source's index space and passes it to the data
 * source as the new selection.
 */
package no.torteno.profos.lsss.echogram;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;
import no.torteno.lsss.util.overlays.PingMarkerDisplayData;
import no.torteno.profos.data.SonarFile;
import no.torteno.profos.ProfosPlugin;
import no.torteno.profos2.ProfosModule;
import no.torteno.profos.data.ProfosDataSource;
import no.torteno.app.view.PlotColors;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

public final class PingMarkerOverlay extends BaseEchogramOverlay {

    private static final float MARKER_SIZE = 5f;
    private final ProfosModule service;
    private final ProfosDataSource dataSource;

    public PingMarkerOverlay(ModuleInfo<ProfosPlugin> moduleInfo, EchogramModule echogram) {
        super(moduleInfo, echogram);
        this.service = moduleInfo.plugin().getService();
        this.dataSource = service.getDataSource();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        registry.add(createRecomputeListener(), List.of(getEchogramModule().echogramArea(), service.getSettings().getChanges(), service.getConverterSource().timeOffset));
    }

    /**
     * No marker is produced when no ping is current, when the ping has no echogram index, or when
     * its x lies outside 0 to the overlay width. For example, x = -3 or x = width + 1 hides it.
     */
    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        SonarFile pingId = dataSource.getSegmentSource().getCurrentPingId();
        if (pingId == null) {
            return null;
        }
        PingIndex pingIndex = dataSource.getPingIndexOf(pingId);
        if (pingIndex == null) {
            return null;
        }
        float x = getPingSettings().pingIndexToX(pingIndex);
        if (x < 0 || x > getWidth()) {
            return null;
        }
        return new PingMarkerDisplayData(x, MARKER_SIZE, getHeight(), PlotColors.orange);
    }

    @Override
    public void onActivate() {
        setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
    }

    @Override
    public String getToolTipText(Point p) {
        return "PROFOS ping position";
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        PingIndex other = getPingSettings().xToClosestPingIndex(e.getX());
        // xToClosestPingIndex yields an echogram index, so it is converted through the ping index
        // converter before onPingSelected.
        other = dataSource.getPingIndexConverter().lsssToClosestOther(other);
        dataSource.onPingSelected(other);
    }
}
