/*
 * Draws a thin strip along the bottom of the echogram showing which pings the engine has data for
 * and which of them are excluded. The strip is rebuilt whenever the echogram area, the engine's
 * ping data or its exclusion list changes. A popup menu excludes or re-includes the whole visible
 * ping range, and a click sets the engine's current ping. Ping indices cross between the
 * echogram's indexing and the engine's through the index converter, in both directions.
 */
package no.torteno.prombe.lsss.gui.echogram;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.awt.geom.Path2D;
import java.util.List;

import javax.swing.JPopupMenu;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;
import no.torteno.prombe.lsss.PrombePlugin;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.core.CurrentPingSelector;
import no.torteno.prombe.lsss.engine.core.EngineContext;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.range.Range;
import no.torteno.tools.swing.GuiUtils;

import org.jspecify.annotations.Nullable;

public final class ExclusionRangeOverlay extends BaseEchogramOverlay {

    private final EngineContext pingData;
    private final CurrentPingSelector selection;

    public ExclusionRangeOverlay(ModuleInfo<PrombePlugin> moduleInfo, EchogramModule echogramModule) {
        super(moduleInfo, echogramModule);
        PrombeEngine engine = moduleInfo.plugin().getEngine();
        pingData = engine.getPingData();
        selection = engine.getIndexTracker();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        // Any of these three sources firing triggers a recompute: the view scrolling or zooming,
        // new ping data, or an edited exclusion list.
        registry.add(createRecomputeListener(), List.of(getEchogramModule().echogramArea(), pingData.getChangeManager(), pingData.getPingExclusion().getChangeManager()));
    }

    @Override
    public JPopupMenu getPopupMenu(Point point) {
        JPopupMenu popupMenu = new JPopupMenu();
        // The action acts on whatever range is on screen when it fires, not on the clicked point.
        popupMenu.add("Exclude visible range from PROMBE data").addActionListener(e -> {
            pingData.getPingExclusion().excludeRange(visiblePingRange());
        });
        popupMenu.add("Include visible range from PROMBE data").addActionListener(e -> {
            pingData.getPingExclusion().includeRange(visiblePingRange());
        });
        return popupMenu;
    }

    /**
     * Converts the echogram's visible range into the nearest range in the engine's indexing, which
     * is what the exclusion list stores.
     */
    private PingRange visiblePingRange() {
        PingRange pingRange = getPingSettings().getPingRange();
        return pingData.getIndexConverter().lsssToClosestOther(pingRange);
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        PingRange totalPingRange = pingData.getDataFileSet().getTotalRange();
        // With no data loaded there is nothing to mark, so the strip is not drawn at all.
        if (totalPingRange.isEmpty()) {
            return null;
        }
        // The strip covers the bottom 5 pixels; for a height of 400 it spans y 395 to 400.
        float startY = getHeight() - 5;
        float endY = getHeight();
        Path2D.Float excludeArea = new Path2D.Float();
        for (Range otherRange : pingData.getPingExclusion().getExclusionRanges()) {
            // Exclusion ranges are stored in engine indices, so each is mapped back to the nearest
            // echogram pings before being turned into x positions.
            PingRange range = pingData.getIndexConverter().otherToClosestLsss(otherRange);
            GuiUtils.appendRectangle(excludeArea, getPingSettings().pingIndexToX(range.begin()), startY, getPingSettings().pingIndexToX(range.end()), endY);
        }
        Path2D.Float totalArea = new Path2D.Float();
        PingRange totalRange = pingData.getIndexConverter().otherToClosestLsss(totalPingRange);
        GuiUtils.appendRectangle(totalArea, getPingSettings().pingIndexToX(totalRange.begin()), startY, getPingSettings().pingIndexToX(totalRange.end()), endY);
        // The total range goes in as the filled area and the exclusions as the gray area, so
        // exclusions are painted over the coverage.
        return new ExclusionDisplayData(totalArea, excludeArea);
    }

    @Override
    public void onActivate() {
        setCursor(Cursor.getPredefinedCursor(12));
    }

    @Override
    public void mouseClicked(MouseEvent event) {
        PingIndex lsssIndex = getPingSettings().xToClosestPingIndex(event.getX());
        // The clicked x is snapped to the nearest echogram ping, then to the nearest engine ping.
        // Setting it on the index tracker moves the marker that PingMarkerOverlay draws from the
        // same tracker.
        PingIndex otherIndex = pingData.getIndexConverter().lsssToClosestOther(lsssIndex);
        selection.setCurrentPingIndex(otherIndex);
    }
}
