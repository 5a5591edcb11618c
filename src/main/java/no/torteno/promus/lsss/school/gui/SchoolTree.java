/*
 * Mirrors the growth context's schools, nested by parent, in a JTree with a hidden root and keeps
 * the tree and store selections in step. Each tree node holds a TreePath built by createPath from
 * the school up through its ancestors. findPath searches the tree depth-first for a node whose
 * stored path ends in a given school, and getSchool unwraps either kind of user object. Store
 * events for added, removed, replaced and changed schools are applied to the tree model later
 * through GuiListeners. The selectionListening flag stops a store-driven selection from being sent
 * back to the store.
 */
package no.torteno.promus.lsss.school.gui;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import no.torteno.lsss.LSSS;
import no.torteno.promus.lsss.engine.database.SchoolSummaryManager;
import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.growth.GrowthContext;
import no.torteno.tools.swing.GuiListeners;
import no.torteno.tools.swing.GuiUtils;

import org.jspecify.annotations.Nullable;

final class SchoolTree
{
    /**
     * False only while a selection from the store is being applied; the tree selection listener
     * ignores events meanwhile.
     */
    private boolean selectionListening = true;
    final JTree tree;

    SchoolTree(LSSS api, GrowthContext store, SchoolViewState selection, SchoolSummaryManager summaryManager)
    {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("");
        DefaultTreeModel treeModel = new DefaultTreeModel(root);
        this.tree = new JTree(treeModel);
        // Swing's large-model mode only takes effect with a fixed row height, which is set just
        // below.
        tree.setLargeModel(true);
        tree.setCellRenderer(new SchoolNodeRenderer(api, store));
        tree.setRowHeight(15);
        tree.addTreeSelectionListener(event -> {
            if (selectionListening) {
                List<School> schools = new ArrayList<>();
                TreePath[] paths = tree.getSelectionPaths();

                if (paths == null) {
                    paths = new TreePath[0];
                }

                for (TreePath path : paths) {
                    School school = getSchool((DefaultMutableTreeNode) path.getLastPathComponent());
                    if (school != null) {
                        schools.add(school);
                    }
                }

                // An empty selection is not forwarded; clearing the store selection is left to
                // TreeMouseHandler's click outside any row.
                if (!schools.isEmpty()) {
                    store.selectSchools(schools);
                }
            }
        });
        tree.addMouseListener(new TreeMouseHandler(this, store));
        tree.setRootVisible(false);
        store.schoolChanged().addListener(GuiListeners.later(event -> {
            TreePath path = findPath(event.getSchool(), root);

            if (path != null) {
                treeModel.nodeChanged((DefaultMutableTreeNode) path.getLastPathComponent());
            }
        }));
        store.schoolsReplaced().addListener(GuiListeners.later(new_ -> {
            // Replacement rebuilds the whole tree from the new list and reloads the model once.
            root.removeAllChildren();
            addSchoolNodes(new_, treeModel, root);
            treeModel.reload();
        }));
        store.structureChanged().addListener(GuiListeners.later((Runnable) treeModel::reload));
        store.schoolsAdded().addListener(GuiListeners.later(added -> {
            addSchoolNodes(added, treeModel, root);
        }));
        store.schoolsRemoved().addListener(GuiListeners.later(removed -> {
            for (School school : removed) {
                TreePath path = findPath(school, root);

                if (path != null) {
                    treeModel.removeNodeFromParent((DefaultMutableTreeNode) path.getLastPathComponent());
                }
            }
        }));
        store.selectionChanged().addListener(GuiListeners.later(schools -> {
            List<TreePath> selected = new ArrayList<>();

            for (School school : schools) {
                TreePath path = findPath(school, root);

                if (path != null) {
                    selected.add(path);
                }
            }

            GuiUtils.invokeNowOrWait(() -> {
                // Keep the tree's own selection listener from echoing this back to the store
                selectionListening = false;
                TreePath[] selectedArray = selected.toArray(new TreePath[0]);
                tree.setSelectionPaths(selectedArray);

                // Scrolls only when none of the selected rows is already in view, and then to the
                // last one, so a visible selection does not jump.
                if (!isAnyPathVisible(selectedArray) && (selectedArray.length > 0)) {
                    tree.scrollPathToVisible(selectedArray[selectedArray.length - 1]);
                }
                selectionListening = true;
            });
        }));
        GuiListeners.later((Runnable) tree::repaint)
            .addTo(selection.changed(), summaryManager.getChangeManager());
    }

    private static void addSchoolNodes(List<School> added, DefaultTreeModel treeModel, DefaultMutableTreeNode root)
    {
        int index = 0;
        for (School school : added) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(createPath(school, treeModel));

            // Only under the model's top root are new nodes placed at positions counting up from
            // 0, so they go ahead of existing top-level nodes in the order given; nested nodes are
            // appended after their siblings.
            if (root.isRoot()) {
                treeModel.insertNodeInto(node, root, index++);
            } else {
                treeModel.insertNodeInto(node, root, root.getChildCount());
            }

            // Children are added recursively beneath the new node, so each school arrives with its
            // whole subtree.
            if (!school.getChildren().isEmpty()) {
                addSchoolNodes(school.getChildren(), treeModel, node);
            }
        }
    }

    private static @Nullable TreePath findPath(School school, DefaultMutableTreeNode root)
    {
        Enumeration<?> enum_ = root.children();

        while (enum_.hasMoreElements()) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) enum_.nextElement();
            TreePath path = (TreePath) child.getUserObject();
            // Matching uses School.equals on the last component of the stored path. On a miss the
            // search descends into that child before trying its next sibling, so the first match
            // in depth-first order wins.
            if (((DefaultMutableTreeNode) path.getLastPathComponent()).getUserObject().equals(school)) {
                // The result is the real node path from the model root, not the stored user-object
                // path.
                return new TreePath(child.getPath());
            } else {
                path = findPath(school, child);

                if (path != null) {
                    return path;
                }
            }
        }
        return null;
    }

    private static TreePath createPath(School school, DefaultTreeModel treeModel)
    {
        List<DefaultMutableTreeNode> path = new ArrayList<>();

        // Walks up through getParent until null, collecting the school first and its topmost
        // ancestor last. The model root is appended and the list reversed, so a school C under B
        // under A gives root, A, B, C.
        for (School current = school; current != null; current = current.getParent()) {
            DefaultMutableTreeNode node = new DefaultMutableTreeNode(current);
            path.add(node);
        }

        path.add((DefaultMutableTreeNode) treeModel.getRoot());
        Collections.reverse(path);
        return new TreePath(path.toArray());
    }

    static @Nullable School getSchool(DefaultMutableTreeNode child)
    {
        // The root's empty-string user object, and any path not ending in a School, yield null.
        Object userObject = child.getUserObject();

        if (userObject instanceof School) {
            return (School) userObject;
        } else if (userObject instanceof TreePath) {
            TreePath path = (TreePath) userObject;
            DefaultMutableTreeNode lastPathComponent = (DefaultMutableTreeNode) path.getLastPathComponent();
            userObject = lastPathComponent.getUserObject();
            if (userObject instanceof School) {
                return (School) userObject;
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    private boolean isAnyPathVisible(TreePath[] selected)
    {
        Rectangle visibleRect = tree.getVisibleRect();

        for (TreePath path : selected) {
            Rectangle pathBounds = tree.getPathBounds(path);
            if (pathBounds != null && visibleRect.intersects(pathBounds)) {
                return true;
            }
        }
        return false;
    }

    JTree getTree()
    {
        return tree;
    }
}
