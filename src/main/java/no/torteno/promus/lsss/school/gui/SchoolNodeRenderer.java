/*
 * Renders school nodes in a tree as custom panels, and leaves other nodes to the default renderer.
 * Each call builds a fresh component tree. A SlopingLinesPanel background is tinted by the
 * school's colour. Inside it sit the display name, a category label showing the primary acoustic
 * category and its share, and two density bars. Non-leaf rows also get an expand icon. The
 * acoustic category map is cached in a field and re-read whenever the survey, the category
 * configuration or the school tracker reports a change. Both the constructor and the category
 * lookup in createCategoryLabel use it.
 */
package no.torteno.promus.lsss.school.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import no.torteno.lsss.LSSS;
import no.torteno.lsss.database.tables.hibernate.AcousticCategory;
import no.torteno.promus.lsss.engine.SchoolCategories;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.tools.swing.GuiListeners;

/**
 * Tree cell renderer which renders custom background and progress bars. The
 * renderer takes into consideration the tree's background colors etc.
 */
final class SchoolNodeRenderer extends DefaultTreeCellRenderer {

    private final LSSS lsss;
    private final GrowthContext context;
    /**
     * Not final, because the change listener registered in the constructor replaces it with a
     * freshly read map.
     */
    private Map<Integer, AcousticCategory> categoryMap;

    SchoolNodeRenderer(LSSS lsss, GrowthContext context) {
        this.lsss = lsss;
        this.context = context;
        categoryMap = lsss.getConfigurationManager().getSurveyConfiguration().getAcousticCategoryConf().getAcousticCategoryMap();

        // One listener re-reads the map on any of the three change managers, so category labels
        // pick up renamed or added categories.
        GuiListeners.later(() -> categoryMap = lsss.getConfigurationManager().getSurveyConfiguration().getAcousticCategoryConf().getAcousticCategoryMap())
                .addTo(lsss.getSurveyManager().getChangeManager(),
                        lsss.getConfigurationManager().getSurveyConfiguration().getAcousticCategoryConf().getAcousticCategoryChangeManager(),
                        context.getSchoolTracker().getChangeManager());
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // Selection is taken from the tree's selection model. The sel flag only counts when the
        // selection model has a non-null selection.
        final boolean isSelected = isSelected(tree, value, sel);
        // Non-school nodes yield null here and fall through to the default renderer at the end.
        final School s = SchoolTree.getSchool((DefaultMutableTreeNode) value);
        if (s != null) {
            final boolean isChild = s.getParentSchool() != null;
            final SlopingLinesPanel mainPanel = new SlopingLinesPanel(new BorderLayout());
            final JPanel innerPanel = new JPanel(new GridBagLayout());
            final JLabel label = new JLabel(context.getDisplayName(s));
            if (isChild) {
                label.setForeground(Color.GRAY);
            }
            if (isSelected) {
                mainPanel.setBorder(BorderFactory.createLineBorder(Color.BLACK));
            }
            // Set the background of the main panel
            final boolean isExcluded = s.isExcluded();
            // A school counts as the latest one when the begin of its ping range is a key in the
            // tracker's latest-by-ping map.
            final boolean isLastOne = context.getSchoolTracker().getLatestByPing().containsKey(s.getPingRange().begin());
            final Color schoolColor = SchoolColors.colorOf(s);
            // Alpha 128 makes the school colour roughly half transparent.
            final Color translucentColor = new Color(schoolColor.getRed(), schoolColor.getGreen(), schoolColor.getBlue(), 128);
            // A latest school that is not excluded gets a white, half-transparent background over
            // sloping lines. Every other school is tinted with its own colour.
            if (isLastOne && !isExcluded) {
                // Translucent white background with sloping lines
                mainPanel.setBackground(new Color(255, 255, 255, 128));
                mainPanel.setSloping(true);
            } else {
                mainPanel.setBackground(translucentColor);
            }

            // One constraints object is reused for both cells. Only gridx and weightx change for
            // the category label.
            final GridBagConstraints constraints = new GridBagConstraints();
            constraints.fill = GridBagConstraints.HORIZONTAL;
            constraints.gridx = 0;
            constraints.gridy = 0;

            innerPanel.add(label, constraints);

            {
                JLabel catLabel = new JLabel();
                if (s.hasCategories()) {
                    catLabel = createCategoryLabel(s, label);
                }

                // The fixed 90x20 size keeps the category column the same width on every row, even
                // when the label is empty.
                catLabel.setPreferredSize(new Dimension(90, 20));
                constraints.weightx = 0.5;
                constraints.gridx = 1;
                innerPanel.add(catLabel, constraints);
            }

            final JPanel barPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
            final JComponent densityBars = createDensityBars(tree, s, label);
            densityBars.setOpaque(false);
            barPanel.add(densityBars);

            // The returned panel replaces the default rendering, so the open or closed icon has to
            // be added here by hand.
            if (!leaf) {
                final JLabel expandLabel = new JLabel();
                if (expanded) {
                    expandLabel.setIcon(getOpenIcon());
                } else {
                    expandLabel.setIcon(getClosedIcon());
                }
                expandLabel.setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
                mainPanel.add(expandLabel, BorderLayout.WEST);
            }

            mainPanel.add(innerPanel, BorderLayout.CENTER);
            mainPanel.add(barPanel, BorderLayout.EAST);
            // Only the main panel is opaque. Its translucent or striped background therefore shows
            // behind the label, the inner panel and the bar panel.
            barPanel.setOpaque(false);
            label.setOpaque(false);
            innerPanel.setOpaque(false);
            mainPanel.setOpaque(true);
            label.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
            return mainPanel;
        } else {
            return super.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus);
        }
    }

    /**
     * Builds text such as "  XX 75%" from the primary category: a primary share of 0.756 gives
     * (int) 75.6 = 75. If there is no primary category, an empty label is returned. An id missing
     * from the cached map shows "UNKNOWN" instead of initials.
     */
    private JLabel createCategoryLabel(final School s, final JLabel schoolImprovement) {
        final JLabel catLabel = new JLabel();
        final Map.Entry<Integer, Float> primCat = SchoolCategories.primaryCategory(s);
        if (primCat != null) {
            final AcousticCategory category = categoryMap.get(primCat.getKey());
            String text = "  ";
            if (category != null) {
                text += lsss.getConfigurationManager().getLanguageUtils().getAcCatInitials(category);
            } else {
                text += "UNKNOWN";
            }
            text += " " + (int) (primCat.getValue() * 100) + "%";
            catLabel.setText(text);

            // The category label takes the same background colour as the school's name label.
            applyBackground(schoolImprovement, List.of(catLabel));
        }
        return catLabel;
    }

    /**
     * Returns a component containing density bars for a given school.
     *
     * @param tree The tree being rendered.
     * @param s The school.
     * @return The density bars component.
     */
    private static JComponent createDensityBars(final JTree tree, final School s, final JLabel schoolImprovement) {
        // JProgressBar defaults to a 0..100 range, so the percent is used directly. Values above
        // 100 are clamped by the model to a full bar.
        final JProgressBar horValueBar = new JProgressBar();
        // A zero density fills the bar completely in the tree's background colour. Its frame still
        // occupies the same space, so the rows stay aligned.
        if (s.getDensity().horizontalPercent() == 0) {
            // Hide the empty bar by filling it with the tree background
            horValueBar.setValue(100);
            horValueBar.setForeground(tree.getBackground());
        } else {
            // Draw the progress bar
            final int density = s.getDensity().horizontalPercent();
            // Below 100% the bar is orange. At 100% or more it turns green.
            if (density < 100) {
                horValueBar.setForeground(Color.ORANGE);
            } else {
                horValueBar.setForeground(new Color(0x80B380));
            }
            horValueBar.setValue(density);
        }
        // The width is fixed at 30 and the height follows the name label. The 8-pixel bottom inset
        // leaves a thin bar near the top of the cell.
        horValueBar.setPreferredSize(new Dimension(30, schoolImprovement.getPreferredSize().height));
        horValueBar.setBorder(BorderFactory.createEmptyBorder(0, 3, 8, 3));
        horValueBar.setOpaque(false);

        final JProgressBar verValueBar = new JProgressBar();
        final int density = s.getDensity().verticalPercent();
        // The vertical density follows the same rules as the horizontal bar, with a slightly
        // brighter green for full density.
        if (density == 0) {
            // Hide the empty bar by filling it with the tree background
            verValueBar.setValue(100);
            verValueBar.setForeground(tree.getBackground());
        } else {
            if (density < 100) {
                verValueBar.setForeground(Color.ORANGE);
            } else {
                verValueBar.setForeground(new Color(0x80CC80));
            }
            verValueBar.setValue(density);
        }

        verValueBar.setPreferredSize(new Dimension(30, schoolImprovement.getPreferredSize().height));
        verValueBar.setBorder(BorderFactory.createEmptyBorder(0, 3, 8, 3));
        verValueBar.setOpaque(false);
        final JComponent component = new JPanel(new BorderLayout());
        component.setOpaque(true);
        component.add(horValueBar, BorderLayout.WEST);
        component.add(verValueBar, BorderLayout.EAST);

        applyBackground(schoolImprovement, List.of(horValueBar, verValueBar, component));
        return component;
    }

    /**
     * Returns true if any selected path ends at this node, and otherwise returns the flag passed
     * in. It returns false whenever the selection model has no selection, even if the flag was
     * true.
     */
    private static boolean isSelected(final JTree t, final Object value, boolean isSelected) {
        final TreePath[] selections = t.getSelectionModel().getSelectionPaths();
        if (selections == null) {
            return false;
        }
        for (final TreePath selection : selections) {
            if (value.equals(selection.getLastPathComponent())) {
                isSelected = true;
                break;
            }
        }
        return isSelected;
    }

    /**
     * Copies the name label's background to each component in the list.
     */
    private static void applyBackground(final JLabel schoolImprovement, final List<? extends JComponent> components) {
        for (JComponent comp : components) {
            comp.setBackground(schoolImprovement.getBackground());
        }
    }

}
