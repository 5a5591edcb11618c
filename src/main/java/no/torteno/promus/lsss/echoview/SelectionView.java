/*
 * Builds the Swing panel around the volume view. The 3D component sits with orientation radio
 * buttons to its right, a scale bar and grayscale slider beneath it, and a read-only info pane at
 * the bottom. The constructor wires mouse, key and tooltip handling to the volume view component.
 * It also adds a ScaleBarNode so the scale bar follows the slice width on each scene draw. refresh
 * pushes the context's current ping into the info pane, slice view and volume view. It runs at
 * construction and after each slider move.
 */
package no.torteno.promus.lsss.echoview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ItemEvent;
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
import javax.swing.SwingConstants;

import no.torteno.korona.data.ping.Ping;
import no.torteno.lsss.modules.BaseViewModule.BaseView;
import no.torteno.lsss.modules.echogram.EchogramModuleUtils;
import no.torteno.lsss.util.LsssToolTip;
import no.torteno.promus.display.SliceOrientation;
import no.torteno.promus.lsss.beammask.PromusPingDisplayModule;
import no.torteno.tools.Utils;
import no.torteno.tools.jogl.ZoomRectangle;
import no.torteno.tools.listening.Listener;
import no.torteno.tools.math.linalg.Vec3;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.swing.GuiUtils;
import no.torteno.tools.swing.PopupMenuMouseListener;
import no.torteno.tools.swing.TableToolTipBuilder;
import no.torteno.tools.swing.icons.MiscIcons;

/**
 * View which control selection and zoom in the sv view.
 */
final class SelectionView extends BaseView {

  /**
   * Source of the current ping, views and settings that every handler here reads.
   */
  private final EchogramContext context;
  private final JPanel panel = new JPanel(new BorderLayout());
  private final JTextPane infoPane = new JTextPane();
  private final JSlider slider;
  /**
   * Package-visible so ScaleBarNode can set its range while the scene is drawn.
   */
  final ScaleBar scaleBar;

  SelectionView(EchogramContext context) {
    super(context);

    this.context = context;

    context.getVolumeView().getComponent().addMouseListener(new PopupMenuMouseListener((event) -> createPopupMenu()));

    context.getVolumeView().getComponent().addKeyListener(new ShortcutKeyListener(this, context));

    GuiUtils.connectToMousePosition(context.mousePosition, context.getVolumeView().getComponent());

    // Ties the tooltip to changes in data, display, ping view and zoom-rectangle drag, which are
    // the inputs tooltipText reads.
    Listener.of(new LsssToolTip(context.getLSSS(), context.getVolumeView().getComponent(), this::tooltipText))
        .addTo(context.dataChanged(), context.displayChanged(), context.pingView.changed(),
            context.getVolumeView().getZoomRectangle().getDragChangeManager());

    // Add color choice slider
    slider = new JSlider(SwingConstants.HORIZONTAL, 0, 255,
        (int) (255 * context.getGrayScale()));
    JPanel sliderPanel = new JPanel(new BorderLayout());
    // Right-aligned, so the bar ends at 95% of the panel width.
    scaleBar = new ScaleBar(true);
    scaleBar.setBackground(Color.WHITE);
    sliderPanel.add(scaleBar, BorderLayout.NORTH);
    sliderPanel.add(slider, BorderLayout.SOUTH);
    slider.setBackground(Color.WHITE);
    slider.setToolTipText("Slider for adjusting the darkness of the grayscale");
    // Slider values 0 to 255 map linearly to a grayscale of 0 to 1; for example, 128 gives about
    // 0.502. The initial value is the truncated inverse of this mapping.
    slider.addChangeListener(e -> {
        int value = slider.getValue();
        context.setGrayScale(((float) value) / 255);
        refresh();
    });

    JPanel sliderWrapperPanel = new JPanel(new BorderLayout());
    // Added without a constraint, so it takes the centre region and the remaining space.
    sliderWrapperPanel.add(context.getVolumeView().getComponent());
    sliderWrapperPanel.add(createModeButtons(context), BorderLayout.EAST);
    sliderWrapperPanel.add(sliderPanel, BorderLayout.SOUTH);

    panel.add(sliderWrapperPanel);

    // Add the info panel.
    panel.add(infoPane, BorderLayout.SOUTH);
    infoPane.setEditable(false);

    // Keep the scale bar in step with the volume view.
    context.getVolumeView().getView().getRootNode().addChild(new ScaleBarNode(this, context));

    // The initial refresh fills the info pane and views before any change event arrives.
    refresh();
  }

  /**
   * Without a current ping this returns a fixed message. Otherwise it lists the ping time, any
   * drag-rectangle extents, then the ping coordinates and Sv at the picked point.
   */
  private String tooltipText(java.awt.Point p) {
    Ping pingToUse = context.pingSource.getCurrentPing();
    if (pingToUse == null) {
      return "No ping selected";
    }

    // The picked scene point serves both the Sv lookup and, once converted to ping coordinates,
    // the position rows.
    Vec3 position = context.getVolumeView().pickIntersection(p);
    Float sv = EchogramContext.getSv(pingToUse, position);
    Vec3 geoOffset = context.toPingCoordinates(position);

    final TableToolTipBuilder tt = new TableToolTipBuilder()
        .addLine(new Date(pingToUse.getTimeInMillis()).toString())
        .addVerticalSpace()
        ;

    ZoomRectangle.Drag d = context.getVolumeView().getZoomRectangle().getDrag();
    // Extents are the absolute differences between the scene points picked at the drag's start and
    // end pixels.
    if (d != null) {
      Vec3 dragCornerVec = context.getVolumeView().pickIntersection(d.startPixPos());
      Vec3 d2 = context.getVolumeView().pickIntersection(d.endPixPos());
      Vec3 selection = dragCornerVec.minus(d2).abs();
      SliceOrientation axis = context.getVolumeView().getOrientation();
      tt.addLine("Selection rectangle:");
      // The component for the axis named by the orientation is left out; for example, HORIZONTAL
      // hides the vertical row. The diagonal is the length of the full extent vector, including
      // the omitted component.
      if (axis != SliceOrientation.ALONG) {
        tt.addRow(" - Along [m]", Utils.format("%.2f", selection.x()));
      }
      if (axis != SliceOrientation.ATHWART) {
        tt.addRow(" - Athwart [m]", Utils.format("%.2f", selection.y()));
      }
      if (axis != SliceOrientation.HORIZONTAL) {
        tt.addRow(" - Vertical [m]", Utils.format("%.2f", selection.z()));
      }
      tt.addRow(" - Diagonal [m]", Utils.format("%.2f", selection.length()))
          .addVerticalSpace();
    }

    // The Sv row gets a null value when no Sv is found at the point.
    return tt
        .addRow("Along [m]", Utils.format("%.2f", geoOffset.x()))
        .addRow("Athwart [m]", Utils.format("%.2f", geoOffset.y()))
        .addRow("Depth [m]", Utils.format("%.2f", geoOffset.z()))
        .addRow("Sv [dB]", sv != null ? Utils.format("%.3f", sv) : null)
        .build();
  }

  /**
   * Hori starts selected. Each button sets the orientation only on SELECTED, which skips the
   * DESELECTED event of the button being replaced. The position-change listener selects the button
   * that matches the view's orientation, so changes made elsewhere show here.
   */
  private static JComponent createModeButtons(EchogramContext context) {
    JRadioButton hori = new JRadioButton("Hori", true);
    hori.addItemListener((ie) -> {
      if (ie.getStateChange() == ItemEvent.SELECTED) {
        context.getVolumeView().setOrientation(SliceOrientation.HORIZONTAL);
      }
    });
    JRadioButton athwart = new JRadioButton("Athwart");
    athwart.addItemListener((ie) -> {
      if (ie.getStateChange() == ItemEvent.SELECTED) {
        context.getVolumeView().setOrientation(SliceOrientation.ATHWART);
      }
    });
    JRadioButton along = new JRadioButton("Along");
    along.addItemListener((ie) -> {
      if (ie.getStateChange() == ItemEvent.SELECTED) {
        context.getVolumeView().setOrientation(SliceOrientation.ALONG);
      }
    });
    GuiUtils.createButtonGroup(hori, athwart, along);

    context.getVolumeView().getPositionChanges().addListener(() -> {
      switch (context.getVolumeView().getOrientation()) {
        case HORIZONTAL -> hori.setSelected(true);
        case ATHWART -> athwart.setSelected(true);
        case ALONG -> along.setSelected(true);
      }
    });

    JPanel buttons = new JPanel(new FlowLayout());
    // The BoxLayout replaces the FlowLayout given to the constructor and stacks the buttons
    // vertically, with glue between them.
    buttons.setLayout(new BoxLayout(buttons, BoxLayout.PAGE_AXIS));
    buttons.add(hori);
    buttons.add(Box.createVerticalGlue());
    buttons.add(athwart);
    buttons.add(Box.createVerticalGlue());
    buttons.add(along);
    hori.setBackground(Color.WHITE);
    athwart.setBackground(Color.WHITE);
    along.setBackground(Color.WHITE);
    buttons.setBackground(Color.WHITE);
    return buttons;
  }

  /**
   * Reads the current ping on every call. The info pane is always updated. The slice view is
   * updated only when a ping exists. The volume view always receives the ping, even when it is
   * null.
   */
  final void refresh() {
    Ping pingToUse = context.pingSource.getCurrentPing();

    // Update info pane
    infoPane.setText(context.getInfoText(pingToUse));

    // Update slice view and buttons.
    if (pingToUse != null) {
      context.sliceView.showPing(pingToUse, context.displaySettings);
      context.sliceView.setSlicePlane(context.getSlice().getSliceModelPos(),
          context.getSlice().getNormal(),
          context.getSlice().eyeNormal()
      );
    }

    // Update volume view.
    context.getVolumeView().setPing(pingToUse);
  }

  private void setSliderEnabled(boolean bl) {
    slider.setEnabled(bl);
  }

  public JComponent getComponent() {
    return panel;
  }

  /**
   * A fresh menu is built on every trigger, so the school-mask check box shows the parameter's
   * current value. The G and S accelerators it displays match the keys ShortcutKeyListener
   * handles.
   */
  private JPopupMenu createPopupMenu() {
    final JPopupMenu pop = new JPopupMenu();
    JMenuItem fire1 = MiscIcons.HOME.on(pop.add("Reset zoom"));
    fire1.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0));
    fire1.addActionListener((ae) -> context.getVolumeView().resetView());

    pop.addSeparator();

    JMenuItem fire2 = MiscIcons.ADD.on(pop.add("Grow new school"));
    fire2.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_G, 0));
    fire2.addActionListener((ae) -> context.growNewSchool());

    BooleanParameter beammaskEnabled = context.getModuleManager().getModule(PromusPingDisplayModule.class).useSchoolMask;
    JMenuItem toggleBeammask = MiscIcons
        .checkBox(beammaskEnabled.getBooleanValue())
        .on(pop.add("Use school mask"))
        ;
    toggleBeammask.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, 0));
    toggleBeammask.addActionListener((ae) -> beammaskEnabled.toggle());

    pop.addSeparator();

    // The preprocessing item is bound to the ping that is current when the menu opens.
    EchogramModuleUtils.addViewPreprocessingMenuItem(pop, context.pingSource.getCurrentPing(), context.engine.getPreprocessingConf());

    return pop;
  }

}
