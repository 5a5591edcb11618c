/*
 * Tree node that pairs a display label with a factory that builds a detail component from a school
 * and an optional ping index.
 */
package no.torteno.promus.lsss.display;

import java.util.function.BiFunction;

import javax.swing.JComponent;
import javax.swing.tree.DefaultMutableTreeNode;

import no.torteno.korona.data.ping.PingIndex;
import no.torteno.promus.lsss.growth.School;

import org.jspecify.annotations.Nullable;

/**
 * Tree node that produces a detail component for the selected school.
 */
final class ContentNode extends DefaultMutableTreeNode {
    /**
     * SchoolTreeView calls this on every refresh with the engine's current ping index, which may
     * be null, so every factory must accept a null ping.
     */
    final BiFunction<School, @Nullable PingIndex, JComponent> contentFactory;

    ContentNode(String display, BiFunction<School, @Nullable PingIndex, JComponent> p) {
        super(display);
        this.contentFactory = p;
    }

}
