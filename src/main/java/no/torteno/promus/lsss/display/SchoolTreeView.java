/*
 * Split view with a tree of school aspect categories and a detail panel. The tree is built once
 * from the engine's SchoolAspects: a root, an all-pings branch with one leaf per mask processor
 * group, a per-ping branch with one leaf per ping processor group, and a grow-parameters leaf.
 * Each node carries a factory. At construction and on every tree selection change, updateDetail
 * calls the selected node's factory with the engine's selected school and current ping index. When
 * there is no school or no selection, explanatory labels are shown instead.
 */
package no.torteno.promus.lsss.display;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultTreeModel;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.lsss.modules.BaseViewModule.BaseView;
import no.torteno.promus.lsss.growth.PingTimeGroup;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.school.aspects.MaskProcessorGroup;
import no.torteno.promus.lsss.school.aspects.PingProcessorGroup;
import no.torteno.promus.lsss.school.aspects.SchoolAspects;
import no.torteno.tools.swing.GuiUtils;

import org.jspecify.annotations.Nullable;

final class SchoolTreeView extends BaseView {

    private final ViewModule module;
    private final JPanel detailPanel = new JPanel(new BorderLayout());
    private final JPanel treePanel = new JPanel(new BorderLayout());
    /**
     * SwingConstants.HORIZONTAL has the same value as JSplitPane.VERTICAL_SPLIT, so the tree panel
     * sits above the detail panel.
     */
    private final JSplitPane splitPane = new JSplitPane(SwingConstants.HORIZONTAL,
            treePanel, detailPanel);
    private final JTree tree;

    SchoolTreeView(ViewModule module) {
        super(module);
        this.module = module;
        tree = buildTree(module.getSettings().getSchoolAspects());
        tree.addTreeSelectionListener(e -> updateDetail());
        // The loop re-reads getRowCount on each pass, and expanding a row adds its children as new
        // rows, so nested rows are reached and expanded too.
        for (int i = 0; i < tree.getRowCount(); i++) {
            tree.expandRow(i);
        }
        detailPanel.setBackground(Color.WHITE);
        treePanel.add(new JScrollPane(tree));
        // The split pane is new and not yet laid out, so its width here is 0; in practice only the
        // preferred height of 50 takes effect.
        treePanel.setPreferredSize(new Dimension(splitPane.getWidth(), 50));
        // Fills the detail panel before any selection exists, so it starts with the no-school or
        // no-data label.
        updateDetail();
    }

    @Override
    public JComponent getComponent() {
        return splitPane;
    }

    private static JTree buildTree(SchoolAspects aspects) {
        // The root's factory ignores both school and ping and yields an empty label.
        var root = new ContentNode("School", (s, p) -> new JLabel());
        root.add(buildAllPingsNode(aspects.getSchoolAspects()));
        root.add(buildPerPingNode(aspects.getPingAspects()));
        root.add(new ContentNode("Grow parameters", (s, p) ->
                new JScrollPane(s.getConfig().createEditor(false))
        ));
        return new JTree(new DefaultTreeModel(root));
    }

    private static ContentNode buildAllPingsNode(List<MaskProcessorGroup> aspects) {
        ContentNode result = new ContentNode("All pings", (s, p) -> new JLabel(
                "Aspects for all pings in selected school.", SwingConstants.CENTER));
        for (MaskProcessorGroup group : aspects) {
            var name = group.getName().displayName();
            // Each leaf's lambda captures its own group, so the processor is looked up in
            // whichever school is selected at display time, not at build time.
            result.add(new ContentNode(name, (s, p) -> createAspectComponent(s, group)));
        }
        return result;
    }

    private static ContentNode buildPerPingNode(List<PingProcessorGroup> aspects) {
        ContentNode result = new ContentNode("Per ping", (s, p) -> new JLabel(
                "Aspects for selected ping and school.", SwingConstants.CENTER));
        for (var group : aspects) {
            var name = group.getName().displayName();
            result.add(new ContentNode(name,
                    (s, p) -> createPingAspectComponent(s, p, group)));
        }
        return result;
    }

    void updateDetail() {
        GuiUtils.replaceContent(detailPanel, createDetailComponent());
    }

    /**
     * The school is checked before the node, so with no school selected the label says so even
     * when a node is selected. The cast holds because buildTree puts only ContentNode instances
     * into the tree.
     */
    private JComponent createDetailComponent() {
        var school = module.getSettings().getSelectedSchool();
        if (school == null) {
            return new JLabel("No school selected.", SwingConstants.CENTER);
        }
        ContentNode node = (ContentNode) tree.getLastSelectedPathComponent();
        if (node == null) {
            return new JLabel("No data selected.", SwingConstants.CENTER);
        }
        var engState = module.getEngineState();
        var pingIndex = engState.getPingIndex();
        return node.contentFactory.apply(school, pingIndex);
    }

    private static JComponent createAspectComponent(School school,
            MaskProcessorGroup group) {
        // Gives "Not ready." when the school's data set has no processor for this group.
        var processor = school.getDataSet().findByType(group);
        if (processor == null) {
            return new JLabel("Not ready.", SwingConstants.CENTER);
        }
        return processor.createInfoView().createView();
    }

    private static JComponent createPingAspectComponent(School school,
            @Nullable PingIndex pingIndex, PingProcessorGroup group) {
        // A null ping index and a ping that is outside the school both lead to the same message.
        PingTimeGroup pingTime = pingIndex != null ? school.getPing(pingIndex) : null;
        if (pingTime == null) {
            return new JLabel("The current ping is not part of the selected school.",
                    SwingConstants.CENTER);
        }
        var processor = pingTime.findByType(group);
        if (processor == null) {
            return new JLabel("Not computed.", SwingConstants.CENTER);
        }
        return processor.createInfoView().createView();
    }
}
