/*
 * Draws a vertical line in the echogram at the engine's current ping and lets the user drag it.
 * recomputeDisplayData converts the ping's NT date into the date used by the echogram, then into
 * an x pixel. It hands x, the line width and the height to PingMarkerDisplayData. Dragging turns
 * the mouse x back into a date and selects it in the engine's echogram info.
 */
package no.torteno.promus.lsss.overlays;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.PelagicEchogramModule;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;
import no.torteno.lsss.util.overlays.PingMarkerDisplayData;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.parameter.BaseParameter;
import no.torteno.tools.parameter.IntParameter;
import no.torteno.tools.parameter.Name;
import no.torteno.tools.parameter.Unit;
import no.torteno.tools.swing.GuiUtils;
import no.privenix.lsss.api.util.parameters.ValueConstraints;

import org.jspecify.annotations.Nullable;

/**
 * Marks the current PROMUS ping in the echogram with a vertical line.
 */
public final class PingMarkerEchogramOverlay extends BaseEchogramOverlay {
    /**
     * Allowed range is 1 to 10, default 3. It is one of the recompute triggers, so changing it
     * rebuilds the marker.
     */
    public final IntParameter lineWidth = new IntParameter(
        new Name("LineWidth", "Line width"),
        3,
        Unit.COUNT,
        ValueConstraints.gteLte(1, 10),
        "With of marker line"
    );
    private final EngineContext engine;

    /**
     * Kept in a field so the same listener instance is registered each time the overlay is
     * enabled.
     */
    private final Listener recomputeListener = createRecomputeListener();

    /**
     * Guards connectLineWidths so the linking runs on the first enable only, not on every
     * re-enable.
     */
    private boolean initialized;

    public PingMarkerEchogramOverlay(ModuleInfo<PromusPlugin> moduleInfo, EchogramModule owner) {
        super(moduleInfo, owner);
        this.engine = moduleInfo.plugin().getEngine();
    }

    @Override
    public List<? extends BaseParameter<?>> getParameters() {
        return List.of(lineWidth);
    }

    @Override
    public boolean isConfigurable() {
        return true;
    }

    private void connectLineWidths() {
        // Only in a pelagic echogram is this width linked, through GuiUtils.connect, to the width
        // of every other PingMarkerEchogramOverlay the module manager returns, skipping itself.
        if (getEchogramModule() instanceof PelagicEchogramModule) {
            getModuleManager().getModules(PingMarkerEchogramOverlay.class)
                .forEach(o -> {
                    if (this != o) {
                        GuiUtils.connect(o.lineWidth, this.lineWidth);
                    }
                });
        }
    }

    @Override
    protected void onEnable(ListenerRegistry registry) {
        if (!initialized) {
            initialized = true;
            connectLineWidths();
        }

        registry.add(recomputeListener, List.of(
            getEchogramModule().echogramArea(),
            engine.getEchogramInfo().getChangeManager(),
            lineWidth
        ));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        PingIndex pixelIndex = engine.getEchogramInfo().getPingIndex();
        if (pixelIndex == null) {
            return null;
        }
        long ntDate = pixelIndex.getNTDate();
        // The engine's ping date is mapped through the ping index converter before the ping
        // settings turn it into x.
        long internalNT = engine.getWorkCache().getPingIndexConverter().otherNTDateToLsssNTDate(ntDate);
        float x = getPingSettings().ntDateToX(internalNT);
        // A marker outside the visible width, with x below 0 or above getWidth(), is not drawn.
        if (x < 0 || x > getWidth()) {
            return null;
        }
        return new PingMarkerDisplayData(x, lineWidth.getIntValue(), getHeight(), Color.BLUE);
    }

    @Override
    public void onActivate() {
        setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
    }

    @Override
    public void mouseDragged(MouseEvent e) {
        // The mouse x goes back through the ping settings to an NT date, and the echogram info
        // selects that date.
        long ntDate = getPingSettings().xToNTDate(e.getX());
        engine.getEchogramInfo().selectNTDate(ntDate);
    }

}
