/*
 * Node sizer used by OwnerTreeUI that keeps the standard handler's node bounds except for the
 * width.
 */
package no.torteno.promus.lsss.school.gui;

import java.awt.Rectangle;
import java.util.Objects;

import javax.swing.plaf.basic.BasicTreeUI;

class WidthTreeNodeDimensions extends BasicTreeUI.NodeDimensionsHandler
{
    final OwnerTreeUI ui;

    WidthTreeNodeDimensions(OwnerTreeUI ui)
    {
        this.ui = Objects.requireNonNull(ui);
        // NodeDimensionsHandler is an inner class of BasicTreeUI, so this qualified super call
        // binds it to the given ui.
        ui.super();
    }

    // Stretches every node to 90 % of the owner's width
    @Override
    public Rectangle getNodeDimensions(Object value, int row, int depth, boolean expanded, Rectangle size)
    {
        Rectangle retval = super.getNodeDimensions(value, row, depth, expanded, size);
        // Subtracting the row's x offset makes every row end at the same x: owner width 500 and
        // row x 40 give 450 - 40 = 410.
        retval.width = (int) (ui.owner.getWidth() * 0.9) - ui.getRowX(row, depth);
        return retval;
    }
}
