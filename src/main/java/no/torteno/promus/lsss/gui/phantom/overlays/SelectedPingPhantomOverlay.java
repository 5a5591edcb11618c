/*
 * Places a blue marker at the x of the ping that the engine's echogram info holds, converting the
 * ping's NT date with the echogram's ping settings, and rebuilds it when that ping or the echogram
 * area changes. Dragging converts the mouse x back to an NT date and passes it to the echogram
 * module's setSelectedPhantomNTDate. The marker then moves through the change listener rather than
 * directly.
 */
package no.torteno.promus.lsss.gui.phantom.overlays;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.util.overlays.PingMarkerDisplayData;
import no.torteno.lsss.util.phantom.echogram.BasePhantomEchogramModule;
import no.torteno.lsss.util.phantom.echogram.overlays.BasePhantomOverlay;
import no.torteno.promus.lsss.PromusPlugin;
import no.torteno.promus.lsss.engine.state.PingSource;
import no.torteno.tools.listening.ListenerRegistry;

import org.jspecify.annotations.Nullable;

/**
 * Marks the PROMUS ping that the displays show; dragging the marker selects another ping.
 */
public final class SelectedPingPhantomOverlay extends BasePhantomOverlay {

	private static final float MARKER_HEIGHT = 5;

	private final PingSource pingSource;

	public SelectedPingPhantomOverlay(ModuleInfo<PromusPlugin> info, BasePhantomEchogramModule echogram) {
		super(info, echogram);
		pingSource = info.plugin().getEngine().getEchogramInfo();
	}

	@Override
	protected void onEnable(ListenerRegistry registry) {
		registry.add(createRecomputeListener(),
				List.of(getPhantomEchogramModule().getEchogramAreaChangeManager(), pingSource.getChangeManager()));
	}

	@Override
	protected @Nullable OverlayDisplayData recomputeDisplayData() {
		PingIndex index = pingSource.getPingIndex();
		// No marker is shown until a ping is selected.
		if (index == null) {
			return null;
		}
		float x = getPingSettings().ntDateToX(index.getNTDate());
		// A ping outside the visible time span, with x below 0 or beyond the width, gets no
		// marker.
		return x < 0 || x > getWidth() ? null : new PingMarkerDisplayData(x, MARKER_HEIGHT, getHeight(), Color.BLUE);
	}

	@Override
	public void onActivate() {
		setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
	}

	@Override
	public String getToolTipText(Point p) {
		return "PROMUS ping position";
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		getPhantomEchogramModule().setSelectedPhantomNTDate(getPingSettings().xToNTDate(e.getX()));
	}
}
