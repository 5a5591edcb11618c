/*
 * Read-only info view for a MaskConfigurable. The default view is a scroll pane holding an HTML
 * text pane, with one table row per display parameter of the configurable. The 3D node, box,
 * surface, shape and selection methods do nothing or return null here, so subclasses override
 * whichever ones they can render.
 */
package no.torteno.promus.lsss.school.aspects;

import java.awt.Shape;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import no.torteno.korona.util.schoolparameters.BaseSchoolParameter;
import no.torteno.promus.lsss.growth.SchoolRenderer;
import no.torteno.tools.Utils;
import no.torteno.tools.geo.GeoTransform;
import no.torteno.tools.jogl.node.JoglNode;
import no.torteno.tools.swing.GuiUtils;

import org.jspecify.annotations.Nullable;

public class ParameterTable {

    private final MaskConfigurable configurable;

    public ParameterTable(MaskConfigurable configurable) {
        this.configurable = configurable;
    }

    public MaskConfigurable getConfigurable() {
        return configurable;
    }

    /**
     * Wraps the HTML pane so that long tables scroll.
     */
    public JComponent createScrollPane() {
        JTextPane textPane = createTextPane();
        return new JScrollPane(textPane);
    }

    /** The view of the aspect in the school data view. */
    public JComponent createView() {
        return createScrollPane();
    }

    public @Nullable JoglNode createNode() {
        return null;
    }

    public @Nullable JoglNode createSelectedNode() {
        return null;
    }

    /** The bounding boxes of the aspect at its ping [world coordinates], or null. */
    public @Nullable JoglNode getBoxes() {
        return null;
    }

    /** The surface of the school at the aspect's ping [transducer coordinates], or null. */
    public @Nullable JoglNode getSurface() {
        return null;
    }

    public void select(SchoolRenderer renderer) {
    }

    public @Nullable Shape getShape(GeoTransform t) {
        return null;
    }
    
    protected JTextPane createTextPane() {
        return GuiUtils.readonlyHtmlTextPane(buildHtmlTable());
    }

    /**
     * Parameters whose isDisplayParameter is false are skipped. Each row pairs the name joined
     * with its unit against the display value, with newlines turned into <br> so multi-line values
     * keep their line breaks in HTML. With no display parameters the result is an empty bordered
     * table.
     */
    protected String buildHtmlTable() {
        StringBuilder result = new StringBuilder("<table border=1>");
        for (BaseSchoolParameter<?> parameter : configurable.getSchoolParameters()) {
            if (!parameter.isDisplayParameter()) {
                continue;
            }

            result.append("<tr>")
                    .append("<td>").append(Utils.nameAndUnit(parameter.getName().displayName(), parameter.getUnit())).append("</td>")
                    .append("<td>").append(parameter.getDisplayValue().replace("\n", "<br>")).append("</td>")
                    .append("</tr>");
        }
        result.append("</table>");
        return result.toString();
    }
}
