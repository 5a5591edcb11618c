/*
 * Displays one school's morphology results: two bounding boxes and an optional surface as JOGL
 * scene nodes, plus a text table. When a graph is set, the table is split with a chart of surface
 * area against resolution. SchoolMorphology pushes state through setState. getBoxes and getSurface
 * rebuild their group nodes from the current MorphologyModule switches on each call, so toggling a
 * switch takes effect at the next redraw without new state.
 */
package no.torteno.promus.lsss.morphology;

import java.awt.Color;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;

import no.torteno.promus.lsss.school.aspects.MaskConfigurable;
import no.torteno.tools.jogl.node.JoglEmptyNode;
import no.torteno.tools.jogl.node.JoglGroupNode;
import no.torteno.tools.jogl.node.JoglNode;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.plot.Graph;
import no.torteno.tools.plot.Plotter;
import no.torteno.tools.swing.GuiUtils;

import org.jfree.chart.ChartPanel;
import org.jspecify.annotations.Nullable;

/** UI for basic morphology module.
 *
 */
public final class MorphologyView extends BoxPairLayer {

	/**
	 * Stays null until setState supplies a graph; while it is null, createView shows only the text
	 * table.
	 */
	private @Nullable Graph graph;

	private final JoglGroupNode surfaceGroup = new JoglGroupNode();
	/**
	 * Starts as an empty node so getSurface has something to add before any mesh arrives;
	 * setSurfaceMesh also falls back to an empty node for a null mesh.
	 */
	private JoglNode surfaceNode = new JoglEmptyNode();
	private final JoglGroupNode boxGroup = new JoglGroupNode();

	public MorphologyView(MaskConfigurable configurable) {
		super(configurable);
	}

	/** Set up state for display.
	 */
	public void setState(
			double leftAngle,
			Vec3 leftCenter,
			Vec3 leftExtent,
			Color leftColor,
			double rightAngle,
			Vec3 rightCenter,
			Vec3 rightExtent,
			Color rightColor,
			SurfaceMesh mesh,
			Graph graph) {
		// The left box is drawn under the corrected-box switch and the right one under the
		// uncorrected-box switch, so callers pass the corrected box first.
		super.setBoxes(leftAngle, leftCenter, leftExtent, leftColor, rightAngle, rightCenter, rightExtent, rightColor);
		setSurfaceMesh(mesh);
		setGraph(graph);
	}
	
	void setGraph(Graph graph) {
		this.graph = graph;
	}
	
	void setSurfaceMesh(@Nullable SurfaceMesh mesh) {
		if (mesh != null) {
			surfaceNode = new SurfaceNode(mesh);
		} else {
			surfaceNode = new JoglEmptyNode();
		}
	}

	@Override
	public JoglNode getBoxes() {
		boxGroup.clear();
		// Assumes the configurable belongs to a MorphologyModule; any other container makes this
		// cast throw ClassCastException.
		final MorphologyModule module = (MorphologyModule) getConfigurable().getContainer();
		if (module.showCorrectedBox.getBooleanValue()) {
			boxGroup.addChild(this.getLeftNode());
		}
		if (module.showUncorrectedBox.getBooleanValue()) {
			boxGroup.addChild(this.getRightNode());
		}
		return boxGroup;
	}

	@Override
	public JoglNode getSurface() {
		final MorphologyModule module = (MorphologyModule) getConfigurable().getContainer();
		surfaceGroup.clear();
		if (module.showSurface.getBooleanValue()) {
			surfaceGroup.addChild(this.surfaceNode);
		}
		return surfaceGroup;
	}

	@Override
	public JComponent createView() {
		JScrollPane scroller = new JScrollPane(createTextPane());
		if (graph == null) {
			return scroller;
		}
		ChartPanel display = new Plotter(List.of(graph))
				.title("Surface area")
				.xAxis("Resolution in beam direction [m]")
				.yAxis("Area [m^2]")
				.createChartPanel();

		JSplitPane view = new JSplitPane(JSplitPane.VERTICAL_SPLIT, display, scroller);

		// JSplitPane resolves a proportional divider location against its current size, so it is
		// applied later through the event queue, after the pane has been laid out.
		GuiUtils.invokeLaterLater(() -> view.setDividerLocation(0.5));

		return view;
	}
}
