/*
 * Marks the echogram cursor's ping on the map with a small dot and lets the user drag it.
 * recomputeDisplayData turns the cursor's ping position into a pixel circle for
 * PingCursorDisplayData, recomputing on map area or cursor changes. While dragging, mouseDragged
 * asks the PingOverlay module for the ping under the mouse and writes it to the cursor state.
 */
package no.torteno.promus.lsss.overlay;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.util.List;
import java.util.function.Supplier;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.EngineContext;
import no.torteno.promus.lsss.engine.state.PingSource;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.swing.ColorUtils;
import no.torteno.tools.swing.GuiUtils;

import org.jspecify.annotations.Nullable;

public final class PingCursorMapOverlay extends BaseMapOverlay {
    /**
     * Orange at alpha 128 of 255, about half transparent. PingBeamDisplayData also fills with it,
     * so the dot and the beam fan share one color.
     */
    public static final Color cursorColor = new Color(
        ColorUtils.ORANGE.getRed(),
        ColorUtils.ORANGE.getGreen(),
        ColorUtils.ORANGE.getBlue(),
        128
    );
    /**
     * The radius is in pixels, not geographic units, so the dot keeps its size at any zoom.
     */
    private static final float radius = 4;

    private final Supplier<PingOverlay> markerSupplier = moduleSupplier(PingOverlay.class);
    private final PingSource cursorState;

    public PingCursorMapOverlay(ModuleInfo<PromusPlugin> moduleInfo, MapModule owner) {
        super(moduleInfo, owner);
        EngineContext engine = moduleInfo.plugin().getEngine();
        cursorState = engine.getEchogramInfo();
    }

    @Override
    protected void onEnable(ListenerRegistry listenerRegistry) {
        listenerRegistry.add(createRecomputeListener(), List.of(
            getMapModule().getGeographicalAreaChangeManager(),
            cursorState.getChangeManager()
        ));
    }

    @Override
    protected @Nullable OverlayDisplayData recomputeDisplayData() {
        // No index, no position, or a position outside the visible rectangle each return null,
        // which hides the dot.
        var pingIndex = cursorState.getPingIndex();
        if (pingIndex == null) {
            return null;
        }
        var currentPos = pingIndex.getGeographicalPosition();
        if (currentPos == null) {
            return null;
        }
        if (!getMapModule().getGeoRect().contains(currentPos)) {
            return null;
        }
        var radiusPixel = radius;
        var ellipse = new Ellipse2D.Float();
        GuiUtils.setCircle(
            ellipse,
            getMapModule().getGeoTransform().geoToPix(currentPos),
            radiusPixel
        );
        return new PingCursorDisplayData(this, ellipse);
    }

    /**
     * Show move cursor when activated.
     */
    @Override
    public void onActivate() {
        setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
    }

    /**
     * Moves the ping cursor to the ping under the mouse while dragging.
     */
    @Override
    public void mouseDragged(MouseEvent e) {
        // The index found is stored as the cursor's ping index, the same value
        // recomputeDisplayData reads.
        var pingIndex = markerSupplier.get().findPingIndex(e.getPoint());
        cursorState.setPingIndex(pingIndex);
    }
}
