package no.torteno.profos.lsss.map;

import java.awt.geom.Path2D;
import java.util.List;

import no.torteno.profos.ProfosPlugin;
import no.torteno.profos.data.ProfosDataSource;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.lsss.modules.map.overlays.BaseMapOverlay;
import no.torteno.lsss.modules.map.overlays.SurveyLineBuilder;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.swing.linestrip.LineStripBuilders;
import no.torteno.tools.swing.linestrip.ShiftedBufferedLineStripBuilder;

import org.jspecify.annotations.Nullable;

/**
 * Draws the survey line as two parallel lines, one on each side of the track, offset by the
 * sampling range converted to pixels.
 */
public final class SurveyLineOverlay extends BaseMapOverlay {
	private final ProfosDataSource sessionModel;

	public SurveyLineOverlay(ModuleInfo<ProfosPlugin> m, MapModule module) {
		super(m, module);
		sessionModel = m.plugin().getService().getDataSource();
	}

	@Override
	protected void onEnable(ListenerRegistry lrb) {
		lrb.add(createRecomputeListener(), List.of(
				getMapModule().getGeographicalAreaChangeManager(),
				sessionModel.getChangeManager(),
				sessionModel.getSegmentSource().getSettings().samplingRange // distance may change
		));
	}

	@Override
	protected @Nullable OverlayDisplayData recomputeDisplayData() {
		SurveyLineBuilder b = new SurveyLineBuilder(getMapModule(), sessionModel.getDataFileSet());
		if (b.isEmpty()) {
			return null;
		}

		Path2D.Float path = new Path2D.Float();

		double lineDistance = sessionModel.getSegmentSource().getSettings().samplingRange.getFloatValue() * getMapModule().getPixelsPerMeter();

		ShiftedBufferedLineStripBuilder tangentListener1 = new ShiftedBufferedLineStripBuilder(
				LineStripBuilders.coalescing(path), lineDistance, 5);
		b.buildPath(tangentListener1);

		// The negated offset puts this line on the other side; both builders append into the same
		// path.
		ShiftedBufferedLineStripBuilder tangentListener2 = new ShiftedBufferedLineStripBuilder(
				LineStripBuilders.coalescing(path), -lineDistance, 5);
		b.buildPath(tangentListener2);

		return new SurveyLineDisplayData(this, path);
	}
}
