/*
 * Draws the track of the open data files as a black line over the map. The path is built in the
 * map's pixels as they were at that moment. It is therefore rebuilt whenever the area shown, the
 * map size or the data's bounding box changes.
 */
package no.torteno.lsss.modules.map.overlays;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.lsss.modules.OverlayDisplayData;
import no.torteno.lsss.modules.map.MapModule;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.swing.linestrip.PathLineStripBuilder;

import org.jspecify.annotations.Nullable;

/**
 * The track of the echosounder data on the map.
 */
public final class SurveyLineOverlay extends BaseMapOverlay {

	public SurveyLineOverlay(ModuleInfo<?> info, MapModule map) {
		super(info, map);
	}

	@Override
	protected void onEnable(ListenerRegistry registry) {
		// One listener serves both change managers, and either change recomputes the display data.
		registry.add(createRecomputeListener(), List.of(getMapModule().getGeographicalAreaChangeManager(),
				getInterpretationSettings().getMapSettings().getBoundingBoxChangeManager()));
	}

	@Override
	protected @Nullable OverlayDisplayData recomputeDisplayData() {
		SurveyLineBuilder builder = new SurveyLineBuilder(getMapModule(), getInterpretationSettings().getDataFileSet());
		// When no ping has a position there is no display data, and nothing is drawn.
		if (builder.isEmpty())
			return null;
		Path2D path = new Path2D.Float();
		builder.buildPath(new PathLineStripBuilder(path));
		return new TransformedDisplayData(this) {
			@Override
			protected void transformedDraw(Graphics2D g) {
				g.setColor(Color.BLACK);
				g.setStroke(new BasicStroke(2));
				g.draw(path);
			}

			@Override
			public boolean intersects(Rectangle2D region) {
				return path.intersects(region);
			}
		};
	}
}
