/*
 * Mouse listener that clears the selection, both in the JTree and in the growth context, when a
 * click lands outside every row of the school tree.
 */
package no.torteno.promus.lsss.school.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Objects;

import no.torteno.promus.lsss.growth.School;
import no.torteno.promus.lsss.growth.GrowthContext;

class TreeMouseHandler extends MouseAdapter
{
    final GrowthContext store;
    final SchoolTree treePanel;

    TreeMouseHandler(SchoolTree treePanel, GrowthContext store)
    {
        this.store = store;
        this.treePanel = Objects.requireNonNull(treePanel);
    }

    @Override
    public void mouseClicked(MouseEvent e)
    {
        // A click outside any row clears the selection
        if (treePanel.tree.getRowForLocation(e.getX(), e.getY()) == -1) {
            treePanel.tree.clearSelection();
            // The cast picks the single-School overload for the null argument.
            store.selectSchool((School) null);
        }
    }
}
