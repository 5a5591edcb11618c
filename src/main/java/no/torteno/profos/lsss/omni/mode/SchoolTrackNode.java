package no.torteno.profos.lsss.omni.mode;

import com.jogamp.opengl.GL2;

import java.awt.geom.Point2D;
import java.util.List;

import no.torteno.school.depth.CenterOutput;
import no.torteno.app.view.PlotColors;
import no.torteno.profos.data.Ping;
import no.torteno.profos.schools.model.SchoolManager;
import no.torteno.tools.jogl.CircleDisplayList;
import no.torteno.tools.jogl.JoglDisposable;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.parameter.Name;
import no.torteno.vertical.nodes.AbstractVerticalNode;

/**
 * Draws the centre of each vertical school on each of its pings in the vertical chart: selected pings green, the
 * others red, and a circle around the centre on the current ping.
 */
final class SchoolTrackNode extends AbstractVerticalNode {

	private final CircleDisplayList circle = new CircleDisplayList(18);
	private final SchoolManager model;

	SchoolTrackNode(SchoolModule module, Name name) {
		super(module.getViewer(), name);
		model = module.getModel();
		model.getSchoolUpdates().addListener((Listener) this::repaint);
	}

	@Override
	public void init(GL2 gl, List<JoglDisposable> disposables) {
		// The circle's display list needs the GL context and is registered for disposal with it.
		circle.init(gl, disposables);
	}

	@Override
	protected void draw(GL2 gl) {
		Ping ping = getFrame();
		// Nothing is drawn without a current frame or a coordinator.
		if (ping == null || getView().getCoordinator() == null) {
			return;
		}
		// Five pixels expressed in world units, so the circle keeps its screen size at any zoom.
		double scale = 5 * getView().getWorldPerPixelScale();
		gl.glPointSize(5);
		for (var school : model.getSchools()) {
			var selected = model.getSelection().getSelectedPings(school);
			school.getAspects().getPerPingAspects().forEach((pingId, aspects) -> {
				CenterOutput center = aspects.getAspectOfType(CenterOutput.class);
				Point2D p = getView().geoToPixel(center.getPosition(), center.getDepth());
				if (selected.contains(pingId)) {
					PlotColors.setGreenColor(gl);
				} else {
					PlotColors.setRedColor(gl);
				}
				gl.glBegin(GL2.GL_POINTS);
				gl.glVertex2d(p.getX(), p.getY());
				gl.glEnd();
				// Only the current ping's centre gets the pink circle; the matrix push and pop
				// keep the translation and scale from reaching later points.
				if (pingId.equals(ping.getId())) {
					PlotColors.setPinkColor(gl);
					gl.glLineWidth(2);
					gl.glPushMatrix();
					gl.glTranslated(p.getX(), p.getY(), 0);
					gl.glScaled(scale, scale, 1);
					circle.draw(gl);
					gl.glPopMatrix();
				}
			});
		}
	}
}
