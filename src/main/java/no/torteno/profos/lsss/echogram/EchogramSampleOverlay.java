/*
 * Draws sample positions as small squares on the echogram, green for selected samples and dull red
 * for the rest, plus an orange circle around the first ping of the selected data set. onEnable
 * ties recomputation to echogram area, segment data and selection changes. recomputeDisplayData
 * walks the segment source's file-to-waypoint map, projects each waypoint to a ping index and a
 * screen point, and hands the two square paths and the circle path to SampleDisplayData for
 * painting. appendSampleRect and appendSelectedMarker both skip, without error, anything they
 * cannot place.
 */
package no.torteno.profos.lsss.echogram;

import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;

import no.torteno.profos.data.PingSelection;
import no.torteno.profos.data.Waypoint;
import no.torteno.profos.data.Ping;
import no.torteno.profos.data.SonarFile;
import no.torteno.profos.ProfosPlugin;
import no.torteno.profos.data.ProfosDataSource;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.profos2.ProfosModule;
import no.torteno.korona.data.ping.PingIndex;
import no.torteno.korona.data.ping.PingRange;
import no.torteno.korona.data.util.DataUtils;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.echogram.EchogramModule;
import no.torteno.lsss.modules.echogram.overlays.BaseEchogramOverlay;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.swing.GuiUtils;

import org.jspecify.annotations.Nullable;

public final class EchogramSampleOverlay extends BaseEchogramOverlay {
	private static final float SAMPLE_RADIUS = 2.5f;

	private final SchoolManager dataModel;
	private final ProfosDataSource sessionModel;

	public EchogramSampleOverlay(ModuleInfo<ProfosPlugin> mi, EchogramModule module) {
		super(mi, module);
		ProfosModule profos = mi.plugin().getService();
		dataModel = profos.getOmniProcessor();
		sessionModel = profos.getDataSource();
	}

	@Override
	protected void onEnable(ListenerRegistry lrb) {
		lrb.add(createRecomputeListener(),
				List.of(getEchogramModule().echogramArea(), sessionModel.getSegmentSource().getDataChanges(), dataModel.getSelection().getChanges()));
	}

	@Override
	protected @Nullable OverlayDisplayData recomputeDisplayData() {
		NavigableMap<SonarFile, Waypoint> sampleMap = sessionModel.getSegmentSource().getLocations();

		// With no recorded locations there is nothing to draw, so null is returned instead of
		// empty paths.
		if (sampleMap.isEmpty()) {
			return null;
		}

		// Samples whose projected ping index falls outside this range are dropped in
		// appendSampleRect, so only the current span gets squares.
		final PingRange pingRange = getInterpretationSettings().getPingRange();
		Set<Waypoint> selectedSamples = dataModel.getSelection().getSelectedItems();
		Path2D.Float selectedPath = new Path2D.Float();
		Path2D.Float unselectedPath = new Path2D.Float();

		for (Map.Entry<SonarFile, Waypoint> entry : sampleMap.entrySet()) {
			if (selectedSamples.contains(entry.getValue()))
				appendSampleRect(selectedPath, pingRange, entry);
			else
				appendSampleRect(unselectedPath, pingRange, entry);
		}

		// The outline stays empty when the selected data set cannot be placed, and drawing an
		// empty path paints nothing.
		Path2D.Float outline = new Path2D.Float();
		appendSelectedMarker(outline);
		return new SampleDisplayData(this, unselectedPath, selectedPath, outline);
	}

	private void appendSampleRect(Path2D.Float path, PingRange pingRange, Map.Entry<SonarFile, Waypoint> entry) {
		SonarFile pingId = entry.getKey();
		Waypoint value = entry.getValue();
		// The file's own ping index is the anchor from which the waypoint's geographic position is
		// projected; files without one are skipped.
		PingIndex pingIndex1 = sessionModel.getPingIndexOf(pingId);
		if (pingIndex1 == null) {
			return;
		}
		PingIndex pingIndex = DataUtils.geoPosToProjectedPingIndex(value.getPosition(), pingIndex1,
				getInterpretationSettings().getDataFileSet());

		// The projection can return null; only points that land inside the current ping range are
		// appended.
		if (pingIndex != null && pingRange.contains(pingIndex)) {
			// Each square is centred on the ping's x and on the y of the waypoint's depth at that
			// ping, with SAMPLE_RADIUS 2.5 as its radius.
			GuiUtils.appendRectangleFromCenterAndRadius(path,
					getPingSettings().pingIndexToX(pingIndex),
					getZSettings().depthToY((float) value.getDepth(), pingIndex),
					SAMPLE_RADIUS);
		}
	}

	private void appendSelectedMarker(Path2D.Float path) {
		PingSelection sample = sessionModel.getSegmentSource().getSelectedDataSet();
		if (sample == null) {
			return;
		}

		// Only the first ping of the selected set gets the marker.
		Ping ping = sample.first();
		if (ping == null) {
			return;
		}

		Waypoint location = ping.getExtra();
		if (location == null) {
			return;
		}
		SonarFile pingId = ping.getId();
		PingIndex pingIndex1 = sessionModel.getPingIndexOf(pingId);
		if (pingIndex1 == null) {
			return;
		}
		PingIndex pi = DataUtils.geoPosToProjectedPingIndex(location.getPosition(), pingIndex1,
				getInterpretationSettings().getDataFileSet());
		if (pi == null) {
			return;
		}
		float x = getPingSettings().pingIndexToX(pi);
		float y = getZSettings().depthToY((float) location.getDepth(), pi);
		// The box starts 4 pixels left of and above the point and is 8 wide and high, so it is a
		// circle of radius 4 centred on it; a point at (50, 30) gives the box (46, 26, 8, 8).
		path.append(new Ellipse2D.Float(x - 4, y - 4, 8, 8), false);
	}
}
