/*
 * Builds the Swing panel for the 3D ping scene. The context's perspective drawing fills the
 * center, and the east side holds the alpha function module's component with an opacity button
 * beneath it. Mouse and wheel input goes to a Jogl3DInputListener, which moves the context's scene
 * node through PingModelProvider. The Home key and a popup menu reset the viewpoint, and the menu
 * also toggles each of the context's visibility parameters.
 */
package no.torteno.prombe.lsss.pingview;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.KeyStroke;

import no.torteno.lsss.modules.BaseViewModule.BaseView;
import no.torteno.prombe.lsss.gui.alpha.AlphaFunctionModule;
import no.torteno.tools.jogl.Jogl3DInputListener;
import no.torteno.tools.jogl.node.JoglPerspectiveModule;
import no.torteno.tools.parameter.BooleanParameter;
import no.torteno.tools.swing.PopupMenuMouseListener;
import no.torteno.tools.swing.icons.MiscIcons;

/**
 * View showing the 3D scene next to the alpha function panel.
 */
final class PingView extends BaseView {

    /**
     * Window context.
     */
    final LayerContext parent;

    /**
     * Surrounding panel.
     */
    private final JPanel panel = new JPanel(new BorderLayout());

    /**
     * Constructor.
     *
     * @param parent our owner.
     */
    PingView(LayerContext parent) {
        super(parent);
        this.parent = parent;
        // Data transfers onto the panel are handed to the data manager's file transfer handler.
        panel.setTransferHandler(parent.getEngine().getPingData().getDataManager2().getDataFileTransferHandler());
        panel.setBackground(Color.WHITE);
        JoglPerspectiveModule drawing = parent.getPerspectiveModule();
        panel.add(drawing.getComponent());
        // East panel, to display the alpha function we're using.
        JPanel eastPanel = new JPanel(new BorderLayout());
        eastPanel.add(parent.getLSSS().getModuleManager().getModule(AlphaFunctionModule.class).getComponent());

        // The label shows the current opacity and is kept up to date by the subscription below.
        // Clicking the button resets the alpha function; it does not change the opacity.
        JButton resetButton = new JButton("O=" + parent.opacity.getFloatValue());
        parent.opacity.subscribe(f -> resetButton.setText("O=" + parent.opacity.getFloatValue()));
        resetButton.setBorder(BorderFactory.createEmptyBorder());
        resetButton.addActionListener(e -> parent.getEngine().getTransferFunction().getAlphaFunction().reset());
        eastPanel.add(resetButton, BorderLayout.SOUTH);
        panel.add(eastPanel, BorderLayout.EAST);
        Jogl3DInputListener inputListener = new Jogl3DInputListener(drawing, new PingModelProvider(this, parent, drawing));
        drawing.getComponent().addMouseListener(inputListener);
        drawing.getComponent().addMouseMotionListener(inputListener);
        drawing.getComponent().addMouseWheelListener(inputListener);
        drawing.getComponent().addKeyListener(new HomeKeyListener(this));
        // The menu is rebuilt on every popup trigger, so its check icons show the toggles' current
        // values.
        drawing.getComponent().addMouseListener(new PopupMenuMouseListener(e -> buildContextMenu()));
        // The scene is drawn once, after every listener has been attached.
        repaintView();
    }

    /**
     * @return the context menu displayed on a popup trigger.
     */
    private JPopupMenu buildContextMenu() {
        JPopupMenu popup = new JPopupMenu();
        for (BooleanParameter component : parent.getVisibilityToggles()) {
            // The icon reflects the parameter's value when the menu is built, and choosing the
            // item flips that parameter.
            MiscIcons.check(component.getBooleanValue()).on(popup.add("Show " + component.getDisplayName()))
                    .addActionListener(e -> component.toggle());
        }
        popup.addSeparator();
        JMenuItem resetCamera = MiscIcons.HOME.on(popup.add("Reset viewpoint"));
        // Home is also handled by HomeKeyListener on the drawing component, which acts only when
        // no modifier key is held.
        resetCamera.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_HOME, 0));
        resetCamera.addActionListener(e -> parent.resetViewpoint());
        return popup;
    }

    @Override
    public JComponent getComponent() {
        return panel;
    }

    void repaintView() {
        parent.getPerspectiveModule().repaint();
    }
}
