/*
 * Marks the currently selected ping on the map and lets the user move that selection by dragging.
 * Recomputation is tied to map area, segment data and segment selection changes.
 * recomputeDisplayData gathers the selected ping's geographic position and the view binding's
 * origin. It passes them, with the selected data set, to MapPositionDisplayData. While dragging,
 * the overlay asks the SurveyLineOverlay2 module for the ping index under the mouse and reports it
 * to the data source.
 */
package no.torteno.profos.lsss.map;

import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.util.List;
import java.util.function.Supplier;

import no.torteno.profos.data.PingSelection;
import no.torteno.profos.data.SonarFile;
import no.torteno.beam.transform.LocalGeoFrame;
import no.torteno.profos.ProfosPlugin;
import no.torteno.profos.data.ProfosDataSource;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.swing.GuiUtils;
import no.privenix.lsss.api.util.GeoPoint;

import org.jspecify.annotations.Nullable;

public final class MapPositionOverlay extends BaseMapOverlay {
	private static final float MARKER_RADIUS = 4;

	private final ProfosDataSource sessionModel;
	/**
	 * Supplies the SurveyLineOverlay2 module, which maps mouse points to ping indexes during a
	 * drag.
	 */
	private final Supplier<SurveyLineOverlay2> pickerSupplier = moduleSupplier(SurveyLineOverlay2.class);

	public MapPositionOverlay(ModuleInfo<ProfosPlugin> m, MapModule module) {
		super(m, module);
		sessionModel = m.plugin().getService().getDataSource();
	}

	@Override
	protected void onEnable(ListenerRegistry lrb) {
		lrb.add(createRecomputeListener(), List.of(
				getMapModule().getGeographicalAreaChangeManager(),
				sessionModel.getSegmentSource().getDataChanges(),
				sessionModel.getSegmentSource().getSelectionChanges()));
	}

	@Override
	protected @Nullable OverlayDisplayData recomputeDisplayData() {
		SonarFile selectedPingId = sessionModel.getSegmentSource().getSelectedPingId();
		PingSelection dataSet = sessionModel.getSegmentSource().getSelectedDataSet();
		// Each lookup from here on can fail; a missing selected ping, data set, first ping, ping
		// index, position or view binding yields null, so no marker is drawn.
		if (selectedPingId == null || dataSet == null)
			return null;

		if (dataSet.first() == null) {
			return null;
		}

		PingIndex pi = sessionModel.findPingIndex(selectedPingId);
		if (pi == null) {
			return null;
		}
		GeoPoint pos = pi.getGeographicalPosition();

		LocalGeoFrame vb = sessionModel.getSegmentSource().getViewState().getViewBinding();
		if (pos == null || vb == null) {
			return null;
		}

		// The view binding's origin goes to the display data together with the ping position.
		GeoPoint la = vb.getOrigin();

		return new MapPositionDisplayData(this, dataSet, pos, la);
	}

	private static void hideLine(Line2D line) {
		line.setLine(-100, -100, -100, -100);
	}

	private static void hideCircle(Ellipse2D circle) {
		GuiUtils.setCircle(circle, new Point2D.Double(-100, -100), 0);
	}

	@Override
	public void onActivate() {
		// The move cursor shows that dragging repositions the selected ping.
		setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
	}

	@Override
	public void mouseDragged(MouseEvent e) {
		// Each drag event selects the ping found under the current mouse point.
		PingIndex pingIndex = pickerSupplier.get().findPingIndex(e.getPoint());
		sessionModel.onPingSelected(pingIndex);
	}
}
