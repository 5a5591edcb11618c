/*
 * Echogram overlay that draws a 5-pixel orange bar along the bottom edge, spanning the pings
 * covered by the loaded data files; a click selects the ping nearest the click. The bar is
 * recomputed when the echogram area or the data source's change manager reports a change.
 */
package no.torteno.profos.lsss.echogram;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;
import no.torteno.profos.ProfosPlugin;
import no.torteno.profos.data.ProfosDataSource;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.swing.GuiUtils;

import org.jspecify.annotations.Nullable;

public final class PingRangeOverlay extends BaseEchogramOverlay {

    private final ProfosDataSource data;

    public PingRangeOverlay(ModuleInfo<ProfosPlugin> moduleInfo, EchogramModule echogram) {
        super(moduleInfo, echogram);
        this.data = moduleInfo.plugin().getService().getDataSource();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        registry.add(createRecomputeListener(), List.of(getEchogramModule().echogramArea(), data.getChangeManager()));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        PingRange otherRange = data.getDataFileSet().getTotalRange();
        if (otherRange.isEmpty()) {
            return null;
        }
        // The file set's range is in the data source's index space and is mapped to echogram pings
        // before conversion to x. Both ends are then clamped to the visible width, so a span from
        // x = -40 to x = 300 in a 200-wide view becomes 0 to 200.
        PingRange pr = data.getPingIndexConverter().otherToClosestLsss(otherRange);
        float left = Math.max(getPingSettings().pingIndexToX(pr.begin()), 0f);
        float right = Math.min(getPingSettings().pingIndexToX(pr.end()), getWidth());
        // A range lying wholly off one side collapses to zero or negative width after clamping and
        // draws nothing.
        if (right <= left) {
            return null;
        }
        float bottom = getHeight();
        float top = bottom - 5f;
        Path2D.Float path = new Path2D.Float();
        GuiUtils.appendRectangle(path, left, top, right, bottom);
        return new PathDisplayData(path);
    }

    @Override
    public void onActivate() {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseClicked(MouseEvent e) {
        // The index from xToClosestPingIndex is in echogram space and is converted to the data
        // source's space before selection.
        PingIndex otherIndex = getPingSettings().xToClosestPingIndex(e.getX());
        data.onPingSelected(data.getPingIndexConverter().lsssToClosestOther(otherIndex));
    }
}
