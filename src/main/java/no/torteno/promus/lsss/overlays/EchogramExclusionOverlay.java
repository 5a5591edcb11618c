/*
 * Echogram overlay that marks, in a 5-pixel band at the bottom, where the PROMUS data file set
 * lies (blue) and which parts of it are excluded (gray). PROMUS ping ranges are mapped to the
 * closest LSSS pings before being turned into x positions. The popup menu excludes or includes the
 * visible ping range, which is mapped the other way. A click selects the time under the pointer in
 * the engine's echogram info. The display is rebuilt whenever the echogram area, the geometry
 * settings or the exclusion changes.
 */
package no.torteno.promus.lsss.overlays;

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
import no.torteno.lsss.util.PingExclusion;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.state.GeometrySettings;
import no.torteno.promus.lsss.engine.state.PingSource;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.range.Range;
import no.torteno.tools.swing.GuiUtils;

import org.jspecify.annotations.Nullable;

/**
 * Shows the PROMUS data range and the excluded ping ranges at the bottom of
 * the echogram.
 */
public final class EchogramExclusionOverlay extends BaseEchogramOverlay {

    private final GeometrySettings pingRanges;
    private final PingExclusion exclusion;
    /**
     * Receives the NT date picked by mouse clicks.
     */
    private final PingSource timeSelector;

    public EchogramExclusionOverlay(ModuleInfo<PromusPlugin> module, EchogramModule echoModule) {
        super(module, echoModule);
        var engine = module.plugin().getEngine();
        this.pingRanges = engine.getEchogramState();
        this.exclusion = engine.getPingExclusion();
        this.timeSelector = engine.getEchogramInfo();
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        registry.add(createRecomputeListener(),
                List.of(getEchogramModule().echogramArea(),
                        pingRanges.getChangeManager(),
                        exclusion.getChangeManager())
        );
    }

    @Override
    public JPopupMenu getPopupMenu(Point point) {
        var menu = new JPopupMenu();
        menu.add("Exclude visible range from PROMUS data")
                .addActionListener(e -> exclusion.excludeRange(visibleRange()));
        menu.add("Include visible range from PROMUS data")
                .addActionListener(e -> exclusion.includeRange(visibleRange()));
        return menu;
    }

    private PingRange visibleRange() {
        // Converts the on-screen LSSS ping range to the closest range in the PROMUS data's own
        // ping numbering, which is the numbering the exclusion uses.
        var lssRange = getPingSettings().getPingRange();
        return pingRanges.getPingMapping().lsssToClosestOther(lssRange);
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        var dataRange = pingRanges.getDataFileSet().getTotalRange();
        // With no data files there is no range to draw.
        if (dataRange.isEmpty()) {
            return null;
        }
        var lsssRange = pingRanges.getPingMapping().otherToClosestLsss(dataRange);
        var visibleRange = getInterpretationSettings().getPingRange();
        // Drawing is skipped when the data range lies wholly outside the interpreted ping range.
        if (!lsssRange.intersects(visibleRange)) {
            return null;
        }
        // The band is the bottom 5 pixels; for a height of 400, y runs from 395 to 400.
        float y1 = getHeight() - 5;
        float y2 = getHeight();
        var excludePath = new Path2D.Float();
        // Each exclusion range is in PROMUS ping numbering and is mapped to LSSS pings first. All
        // exclusion rectangles go into one path, so a single fill paints them.
        for (Range<PingIndex> r : exclusion.getExclusionRanges()) {
            var excludedLsssRange = pingRanges.getPingMapping().otherToClosestLsss(r);
            GuiUtils.appendRectangle(excludePath,
                    getPingSettings().pingIndexToX(excludedLsssRange.begin()),
                    y1, getPingSettings().pingIndexToX(excludedLsssRange.end()), y2);
        }
        var path = new Path2D.Float();
        GuiUtils.appendRectangle(path,
                getPingSettings().pingIndexToX(lsssRange.begin()),
                y1, getPingSettings().pingIndexToX(lsssRange.end()), y2);
        return new ExclusionDisplayData(path, excludePath);
    }

    @Override
    public void onActivate() {
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    public void mouseClicked(MouseEvent evt) {
        // Only x is used; it becomes an NT date that is passed to the echogram info.
        long ntDate = getPingSettings().xToNTDate(evt.getX());
        timeSelector.selectNTDate(ntDate);
    }

}
