/*
 * Swing view of the current ping from the host module. It shows the ping plot, radio buttons for
 * the view mode, a legend, a grayscale darkness slider and a text pane describing the ping. The
 * host owns all state: the canvas, the ping plot, the interpolator, the slice renderer and the
 * selection. This view wires listeners onto that state and pushes the current ping into the plot
 * in refresh(). Tooltips are rebuilt from the mouse position, the ping and the zoom drag. A
 * context menu and the G and S keys trigger growing a new school and toggling the school mask. An
 * overlay node in the plot's display updates the legend on every draw.
 */
package no.torteno.promus.lsss.view;

import com.jogamp.opengl.GL2;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JSlider;
import javax.swing.JTextPane;
import javax.swing.KeyStroke;

import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.echogram.EchogramModuleUtils;
import no.torteno.lsss.util.LsssToolTip;
import no.torteno.promus.common.geometry.ViewMode;
import no.torteno.promus.lsss.school.volume.SchoolMaskModule;
import no.torteno.tools.Utils;
import no.torteno.tools.jogl.ZoomRectangle;
import no.torteno.tools.jogl.node.JoglDisplayNode;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.PopupMenuMouseListener;
import no.torteno.tools.swing.TableToolTipBuilder;
import no.torteno.tools.swing.icons.MiscIcons;

/**
 * Horizontal and vertical views of individual pings.
 */
final class GrayscaleView extends BaseViewModule.BaseView {

    private final CandidateHighlightModule host;
    private final JPanel root = new JPanel(new BorderLayout());
    private final JTextPane infoPane = new JTextPane();
    /**
     * Slider positions 0..255 map linearly to the colour scale's grayscale modification factor
     * 0..1.
     */
    private final JSlider grayscaleSlider;

    /**
     * Package-visible. The overlay node refreshes it from the plot's colour range on every draw.
     */
    final Legend legend;

    GrayscaleView(CandidateHighlightModule hostModule) {
        super(hostModule);
        host = hostModule;
        // The popup menu is rebuilt on each trigger, so the school-mask checkbox icon reflects the
        // current state.
        host.canvas.getComponent().addMouseListener(new PopupMenuMouseListener(e -> createContextMenu()));
        host.canvas.getComponent().addKeyListener(new ShortcutKeyListener());
        GuiUtils.connectToMousePosition(host.mousePosition, host.canvas.getComponent());
        {
            var tooltip = new LsssToolTip(hostModule.getLSSS(), host.canvas.getComponent(), this::buildTooltip);
            // The tooltip is refreshed on slice, ping, selection and zoom-drag changes, so the
            // text under a stationary mouse stays current.
            Listener.of(tooltip).addTo(host.getSliceChangeManager(), host.getPingChangeManager(), host.selection.getChangeManager(),
                    host.getPingPlot().getZoomRectangle().getDragChangeManager());
        }
        // Orientation 0 is JSlider's horizontal orientation. The initial position comes from the
        // current factor, for example 0.5 gives (int) 127.5 = 127.
        grayscaleSlider = new JSlider(0, 0, 255, (int) (255 * hostModule.getPingPlot().getColorScale().getGrayScaleModificationFactor()));
        final JPanel pn = new JPanel(new BorderLayout());
        pn.add(hostModule.getPingPlot().getComponent());
        pn.add(createModeButtons(hostModule), BorderLayout.EAST);
        grayscaleSlider.setBackground(Color.WHITE);
        grayscaleSlider.setToolTipText("Slider for adjusting the darkness of the grayscale");
        grayscaleSlider.addChangeListener(e -> {
            int sliderPos = grayscaleSlider.getValue();
            // Position 128 gives a factor of 128/255 ≈ 0.502. The view is then refreshed to redraw
            // the ping with the new shade.
            hostModule.getPingPlot().getColorScale().setGrayScaleModificationFactor(sliderPos / 255f);
            this.refresh();
        });
        final JPanel southPn = new JPanel(new BorderLayout());
        legend = new Legend(true);
        legend.setBackground(Color.WHITE);
        southPn.add(legend, BorderLayout.NORTH);
        southPn.add(grayscaleSlider, BorderLayout.SOUTH);
        pn.add(southPn, BorderLayout.SOUTH);
        root.add(pn);
        root.add(infoPane, BorderLayout.SOUTH);
        infoPane.setEditable(false);
        // The overlay node is drawn with the plot's display, which keeps the legend in step with
        // the plot's colour range.
        hostModule.getPingPlot().getDisplay().getRootNode().addChild(new OverlayNode());

        // Initial refresh, so the info pane and the plot show the current ping as soon as the view
        // is built.
        refresh();
    }

    /**
     * Converts the mouse pixel to a model position, then to a ping-relative position for the
     * Along, Athwart and Depth rows. getSv may give null, and then the Sv row gets a null value.
     */
    private String buildTooltip(Point point) {
        var p = host.interpolator.currentPing();
        if (p == null) {
            return "No ping selected";
        }
        Vec3 pos = host.canvas.toModelPosition(point);
        Float sv = host.getSv(p, pos);
        Vec3 normPos = host.toPingPosition(pos);
        var builder = new TableToolTipBuilder()
                .addLine(new Date(p.getTimeInMillis()).toString())
                .addVerticalSpace();
        ZoomRectangle.Drag selection = host.getPingPlot().getZoomRectangle().getDrag();
        if (selection != null) {
            Vec3 start = host.getPingPlot().pixelToModel(selection.startPixPos());
            Vec3 end = host.getPingPlot().pixelToModel(selection.endPixPos());
            // Absolute extents of the dragged rectangle per axis. For example, corners (0,0,0) and
            // (3,4,0) give a diagonal of 5.00.
            Vec3 diff = start.minus(end).abs();
            var viewMode = host.getPingPlot().getViewMode();
            builder.addLine("Selection rectangle:");
            // Each view mode omits one axis: ALONG leaves out the along extent (x), ATHWART leaves
            // out athwart (y), and HORIZONTAL leaves out vertical (z).
            if (viewMode != ViewMode.ALONG) {
                builder.addRow(" - Along [m]", Utils.format("%.2f", diff.x()));
            }
            if (viewMode != ViewMode.ATHWART) {
                builder.addRow(" - Athwart [m]", Utils.format("%.2f", diff.y()));
            }
            if (viewMode != ViewMode.HORIZONTAL) {
                builder.addRow(" - Vertical [m]", Utils.format("%.2f", diff.z()));
            }
            builder.addRow(" - Diagonal [m]", Utils.format("%.2f", diff.length()));
            builder.addVerticalSpace();
        }
        return builder.addRow("Along [m]", Utils.format("%.2f", normPos.x()))
                .addRow("Athwart [m]", Utils.format("%.2f", normPos.y()))
                .addRow("Depth [m]", Utils.format("%.2f", normPos.z()))
                .addRow("Sv [dB]", sv != null ? Utils.format("%.3f", sv) : null)
                .build();
    }

    private static JComponent createModeButtons(final CandidateHighlightModule hostModule) {
        final JRadioButton horiButton = new JRadioButton("Hori", true);
        // Only SELECTED events change the mode. The deselection event fired for the previously
        // chosen button is ignored.
        horiButton.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                hostModule.getPingPlot().setViewMode(ViewMode.HORIZONTAL);
            }
        });
        final JRadioButton athwButton = new JRadioButton("Athwart");
        athwButton.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                hostModule.getPingPlot().setViewMode(ViewMode.ATHWART);
            }
        });
        final JRadioButton alongButton = new JRadioButton("Along");
        alongButton.addItemListener(e -> {
            if (e.getStateChange() == ItemEvent.SELECTED) {
                hostModule.getPingPlot().setViewMode(ViewMode.ALONG);
            }
        });
        GuiUtils.createButtonGroup(horiButton, athwButton, alongButton);
        // Keeps the buttons in sync when the view mode is changed elsewhere, such as from code or
        // another view.
        hostModule.getPingPlot().getViewModeChangeManager().addListener(() -> {
            final ViewMode view = hostModule.getPingPlot().getViewMode();
            switch (view) {
                case HORIZONTAL -> horiButton.setSelected(true);
                case ATHWART -> athwButton.setSelected(true);
                case ALONG -> alongButton.setSelected(true);
            }
        });
        final JPanel pane = new JPanel(new FlowLayout());
        // The FlowLayout is replaced at once by a vertical BoxLayout. The glue between buttons
        // spreads them over the available height.
        pane.setLayout(new BoxLayout(pane, BoxLayout.PAGE_AXIS));
        pane.add(horiButton);
        pane.add(Box.createVerticalGlue());
        pane.add(athwButton);
        pane.add(Box.createVerticalGlue());
        pane.add(alongButton);
        horiButton.setBackground(Color.WHITE);
        athwButton.setBackground(Color.WHITE);
        alongButton.setBackground(Color.WHITE);
        pane.setBackground(Color.WHITE);
        return pane;
    }

    /**
     * The info pane is updated even when there is no ping. The slice renderer only gets a non-null
     * ping, but the plot is handed the ping as is.
     */
    final void refresh() {
        Ping p = host.interpolator.currentPing();
        infoPane.setText(host.describe(p));
        if (p != null) {
            host.sliceRenderer.setPing(p, host.pingData);
            host.sliceRenderer.setSlice(host.getSlice().getSliceModelPos(),
                    host.getSlice().getNormal(),
                    host.getSlice().eyeNormal());
        }
        host.getPingPlot().setPing(p);
    }

    private void setSliderEnabled(boolean enabled) {
        grayscaleSlider.setEnabled(enabled);
    }

    @Override
    public JComponent getComponent() {
        return this.root;
    }

    private JPopupMenu createContextMenu() {
        JPopupMenu contextMenu = new JPopupMenu();
        {
            // The accelerators shown here are only labels on the menu items. G and S are handled
            // by ShortcutKeyListener on the canvas.
            JMenuItem item = contextMenu.add("Reset zoom");
            item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0));
            item.addActionListener(e -> {
                host.canvas.resetZoom();
            });
            MiscIcons.HOME.on(item);
        }
        contextMenu.addSeparator();
        {
            JMenuItem item = contextMenu.add("Grow new school");
            item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, 0));
            item.addActionListener(e -> {
                host.growNewSchool();
            });
            MiscIcons.ADD.on(item);
        }
        {
            // The check icon is chosen from the mask flag's value at the moment the menu is built.
            BooleanParameter visible = host.getModuleManager().getModule(SchoolMaskModule.class).useSchoolMask;
            JMenuItem item = contextMenu.add("Use school mask");
            item.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, 0));
            item.addActionListener(e -> {
                visible.toggle();
            });
            MiscIcons.checkBox(visible.getBooleanValue()).on(item);
        }
        contextMenu.addSeparator();
        // The preprocessing item is built for the ping that is current when the menu opens.
        EchogramModuleUtils.addViewPreprocessingMenuItem(contextMenu, host.interpolator.currentPing(),
                host.pingData.getPreprocessing());
        return contextMenu;
    }

    class ShortcutKeyListener extends KeyAdapter {

        @Override
        public void keyPressed(KeyEvent e) {
            switch (e.getKeyCode()) {
                case KeyEvent.VK_G -> {
                    // Only unmodified presses count, so Ctrl+G or Shift+S do nothing here.
                    if (e.getModifiersEx() == 0) {
                        host.growNewSchool();
                    }
                }
                case KeyEvent.VK_S -> {
                    if (e.getModifiersEx() == 0) {
                        BooleanParameter visible = host.getModuleManager().getModule(SchoolMaskModule.class).useSchoolMask;
                        visible.toggle();
                    }
                }
            }
        }
    }

    class OverlayNode extends JoglDisplayNode {

        @Override
        protected void draw(GL2 gl) {
            // This draws nothing in GL. It uses each redraw of the display to update the legend to
            // the plot's current colour range.
            legend.update(host.getPingPlot().getColorRange());
        }
    }

}
