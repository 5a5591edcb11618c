/*
 * Tree UI that keeps an owner component and installs WidthTreeNodeDimensions, which sets each
 * node's width from that owner's current width.
 */
package no.torteno.promus.lsss.school.gui;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.AbstractLayoutCache;

final class OwnerTreeUI extends BasicTreeUI
{
    final JComponent owner;

    OwnerTreeUI(JComponent owner)
    {
        this.owner = owner;
    }

    @Override
    protected AbstractLayoutCache.NodeDimensions createNodeDimensions()
    {
        return new WidthTreeNodeDimensions(this);
    }

    // Redeclared so that WidthTreeNodeDimensions can call it from this package
    @Override
    protected int getRowX(int row, int depth)
    {
        return super.getRowX(row, depth);
    }
}
