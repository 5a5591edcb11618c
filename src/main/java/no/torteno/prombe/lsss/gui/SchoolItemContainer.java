/*
 * Exposes the engine's schools to a feature visualizer and opens it as the "PROMBE schools"
 * window. The visualizer reads all items and the selection through this container and writes
 * selection changes back to the engine's selection handler. It is subscribed to the transducer
 * registry's two change managers and to the selection handler's change manager. Each of those
 * changes triggers a coalesced update.
 */
package no.torteno.prombe.lsss.gui;

import java.awt.Component;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import no.torteno.prombe.prefs.PreferenceNodes;
import no.torteno.prombe.lsss.engine.PrombeEngine;
import no.torteno.prombe.lsss.engine.output.School;
import no.torteno.prombe.lsss.interpretation.FeatureColumn;
import no.torteno.tools.swing.GuiListeners;
import no.torteno.tools.swing.WhenShowingListening;
import no.torteno.tools.visualizer.ItemContainer;
import no.torteno.tools.visualizer.ItemVisualizer;

final public class SchoolItemContainer implements ItemContainer<School> {
   
   private final PrombeEngine engine;

   public SchoolItemContainer(PrombeEngine engine,Component parent) {
      this.engine = engine;
      // Every FeatureColumn is offered to the visualizer, in enum order.
      var features = Stream.of(FeatureColumn.values()).map(column -> column.feature).toList();
      ItemVisualizer visualizer=new ItemVisualizer(
         features,
         this,PreferenceNodes.nodeFor("SchoolVisualizerDialog"));
      // Updates go through a coalescing listener that runs later, so several quick changes can
      // collapse into one update.
      WhenShowingListening.connect(visualizer.getComponent(),List.of(engine.getTransducerRegistry().getChangeManager(),engine.getTransducerRegistry().getArgChangeManager(),engine.getSelectionHandler().getChangeManager()), GuiListeners.coalescingLater(visualizer::update));
    // Volume and SL are the features selected initially.
    visualizer.selectFeatures(FeatureColumn.VOLUME.feature,FeatureColumn.SL.feature);
    visualizer.show(parent,"PROMBE schools");
    }

    @Override
    public Collection<School> getAllItems() {
        return engine.getTransducerRegistry().getSchools();
    }

    @Override
    public Set<School> getSelectedItems() {
        return engine.getSelectionHandler().getSelected();
    }

    @Override
    public void setSelectedItems(Set<School> selected) {
        // Because selection is replaced in the engine, its change manager fires, which in turn
        // updates this visualizer.
        engine.getSelectionHandler().replaceSelection(selected);
    }

}
