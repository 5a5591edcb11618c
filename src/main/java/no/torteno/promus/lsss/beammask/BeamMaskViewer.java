package no.torteno.promus.lsss.beammask;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.korona.data.ping.Ping;
import no.torteno.korona.viewer.TransferFunction;
import no.torteno.korona.viewer.coloring.SingleValueColorConverter;
import no.torteno.lsss.modules.BaseViewModule.BaseView;
import no.torteno.promus.common.scene.PickTarget;
import no.torteno.promus.display.VolumeView;
import no.torteno.promus.lsss.display.LineDisplay;
import no.torteno.promus.lsss.display.VolumeDisplay;
import no.torteno.promus.lsss.echoview.EchogramContext;
import no.torteno.promus.lsss.school.aspects.ParameterTable;
import no.torteno.promus.lsss.school.aspects.PingProcessor;
import no.torteno.promus.lsss.growth.PingTimeGroup;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.school.ui.PromusSchoolAnalysisModule;
import no.torteno.tools.jogl.node.JoglGroupNode;
import no.torteno.tools.jogl.node.JoglNode;
import no.torteno.tools.jogl.node.JoglTransformNode;
import no.torteno.tools.listening.ListenerRegistry;
import no.torteno.tools.math.linalg.Matrix4;
import no.torteno.tools.math.linalg.TRS;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.misc.SelectionAction;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.parameter.Name;

/**
 * The view of the 3D ping display: the volume of the current PROMUS ping with the range sector, the depth limits
 * of growing, the storing grid and the 2D view's intersection point (larger with Shift), and the playback
 * controls; a click grows a school from the strongest sample near the ray.
 */
public final class BeamMaskViewer extends BaseView {

	private final PromusPingDisplayModule module;
	final VolumeView volume;
	private final PlaybackControls controls;
	private final JPanel panel = new JPanel(new BorderLayout());
	private final RangeSectorNode rangeSector = new RangeSectorNode();
	private final BeamMaskNode grid;
	private final VolumeDisplay depthSurfaces;
	private final LineDisplay depthLines;
	private final JoglGroupNode aspects = new JoglGroupNode();
	/**
	 * Reused colour table of 256 entries. updateColors refills it and hands it to the volume.
	 */
	private final int[] colorMap = new int[256];

	BeamMaskViewer(PromusPingDisplayModule module) {
		super(module);
		this.module = module;
		var engine = module.engine;
		volume = engine.getExportController().getVolume();
		controls = new PlaybackControls(module);
		grid = new BeamMaskNode(engine.getStateManager());
		depthSurfaces = new VolumeDisplay(engine, volume.getDisplayer(), true);
		depthLines = new LineDisplay(engine);
		volume.getModelNode().addChild(rangeSector);
		volume.getModelNode().addChild(grid);
		volume.getModelNode().addChild(depthSurfaces.getGroup());
		volume.getModelNode().addChild(depthLines.getGroup());
		volume.getModelNode().addChild(aspects);
		// Shared by the key listener below and the intersection marker. It starts false, so the
		// marker is small until Shift is held.
		BooleanParameter enlarged = new BooleanParameter(new Name("EnlargedMarker"), false);
		EchogramContext slice = module.getModuleManager().getModule(EchogramContext.class);
		volume.getModelNode().addChild(new IntersectionMarkerNode(enlarged, slice.getVolumeView().getSlice(),
				engine.getEchogramInfo()));
		volume.getModelNode().addChild(slice.sliceView.getNode());
		PromusSchoolAnalysisModule analysis = module.getModuleManager().getModule(PromusSchoolAnalysisModule.class);
		ListenerRegistry registry = new ListenerRegistry();
		depthSurfaces.attach(registry, analysis);
		depthLines.attach(registry, analysis);
		// addListenerAndNotify also applies the toggle's current value, so the groups start with
		// the right visibility.
		module.surfaceToggle.addListenerAndNotify(depthSurfaces.getGroup()::setVisible);
		module.depthToggle.addListenerAndNotify(depthLines.getGroup()::setVisible);
		// A change in the depth surfaces redraws everything for the current ping.
		depthSurfaces.getChanges().addListener(this::showPing);

		JComponent canvas = volume.getComponent();
		canvas.addKeyListener(new KeyShortcutHandler(this, module));
		// Both press and release read the modifier state, so any key event brings the marker size
		// back in line with Shift.
		canvas.addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent e) {
				enlarged.setBooleanValue(e.isShiftDown());
			}

			@Override
			public void keyReleased(KeyEvent e) {
				enlarged.setBooleanValue(e.isShiftDown());
			}
		});
		// Key listeners only receive events while the canvas has focus. The hover listener is
		// given the focus request for that reason.
		canvas.addMouseListener(new ToolTipHoverListener(this, new AtomicBoolean(), canvas::requestFocusInWindow));
		canvas.addMouseListener(new PickingMouseListener(new PickTarget() {
			// PickingMouseListener always calls pick before notifyPicked, so picked holds the new
			// point when the school is grown.
			private Vec3 picked = Vec3.ZERO;

			@Override
			public void pick(Vec3 point) {
				picked = point;
			}

			@Override
			public void notifyPicked() {
				// The ping is read again at notify time. With no current ping, nothing is grown.
				Ping ping = engine.getEchogramInfo().getCurrentPing();
				if (ping != null) {
					analysis.growSchoolAt(ping, picked);
				}
			}
		}, volume, engine.getEchogramInfo(), engine.getEchogramState(), engine.getGridSettings(),
				engine.getTransferFunction(), analysis));
		panel.add(canvas);
		panel.add(controls.createPanel(), BorderLayout.SOUTH);
		// Colours and the first ping are set before the view is shown.
		updateColors();
		showPing();
	}

	@Override
	public JComponent getComponent() {
		return panel;
	}

	/** Shows the current ping of the PROMUS displays. */
	void showPing() {
		Ping ping = module.engine.getEchogramInfo().getCurrentPing();
		// The volume also takes a null ping. The other displays are only updated for a real ping.
		volume.setPing(ping);
		if (ping != null) {
			rangeSector.updateFromPing(ping);
			depthSurfaces.updatePing(ping, module.engine);
			depthLines.updatePing(ping, module.engine);
			// A hidden grid is not rebuilt here. setGridVisible rebuilds it when it is shown
			// again.
			if (grid.isVisible()) {
				grid.update(ping, Matrix4.IDENTITY);
			}
		}
		// Controls and aspects are refreshed even without a ping, so the label reads "No ping" and
		// old boxes are removed.
		controls.updateControls(ping);
		showAspects();
	}

	/** Shows the boxes and the surface that the aspects of the selected school have at the current ping. */
	void showAspects() {
		// Cleared first, so the view ends empty when there is no ping, no selected school or no
		// group at this ping.
		aspects.clear();
		Ping ping = module.engine.getEchogramInfo().getCurrentPing();
		School school = module.schools.getSelectedSchool();
		PingTimeGroup group = ping == null || school == null ? null : school.getPing(ping.getPingIndex());
		if (group != null) {
			// The boxes are in the frame of the school's aspects, the same for each processor
			TRS toModelTransform = module.schools.getPose(school).computeWorldTransform(ping).inverse();
			for (PingProcessor processor : group.getMembers()) {
				ParameterTable view = processor.createInfoView();
				JoglNode surface = view.getSurface();
				if (surface != null) {
					aspects.addChild(surface);
				}
				JoglNode boxes = view.getBoxes();
				if (boxes != null) {
					JoglTransformNode toModel = new JoglTransformNode();
					toModel.setTRS(toModelTransform);
					toModel.addChild(boxes);
					aspects.addChild(toModel);
				}
			}
		}
		repaint();
	}

	void repaint() {
		volume.getPerspectiveModule().repaint();
	}

	/** Colours the volume by the transfer function. */
	void updateColors() {
		TransferFunction transfer = module.engine.getTransferFunction();
		// Only single-value converters fill the map. With any other converter, the volume keeps
		// its old colours.
		if (transfer.getColorConverter() instanceof SingleValueColorConverter converter) {
			PromusPingDisplayModule.fillColorMap(converter, transfer.getAlphaFunction(), colorMap);
			volume.setColormapData(colorMap);
			repaint();
		}
	}

	void setGridVisible(boolean visible) {
		grid.setVisible(visible);
		// The grid is rebuilt on hiding too, so it is current whenever it is visible.
		rebuildGrid();
	}

	void resetView() {
		volume.resetView();
	}

	/** Rebuilds the storing grid for the current ping. */
	void rebuildGrid() {
		Ping ping = module.engine.getEchogramInfo().getCurrentPing();
		if (ping != null) {
			grid.update(ping, Matrix4.IDENTITY);
		}
		repaint();
	}

	/** Adds every school of the current ping to the selection. */
	void expandSelection() {
		Ping ping = module.engine.getEchogramInfo().getCurrentPing();
		if (ping == null) {
			return;
		}
		List<School> inPing = new ArrayList<>();
		for (School school : module.schools.getSchools()) {
			// A school counts when its ping range contains the current ping index. ADD keeps the
			// schools that are already selected.
			if (school.getPingRange().contains(ping.getPingIndex())) {
				inPing.add(school);
			}
		}
		module.schools.select(SelectionAction.ADD, inPing);
	}
}
