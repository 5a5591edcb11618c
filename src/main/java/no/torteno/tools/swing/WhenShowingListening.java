package no.torteno.tools.swing;

import java.awt.event.HierarchyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

import no.privenix.lsss.api.util.observing.Observable;
import no.privenix.lsss.api.util.observing.Subscription;
import no.torteno.tools.listening.Listener;

/**
 * Listens to sources only while a component is showing, so that hidden views do no work; the listener is also
 * called each time the component becomes visible.
 */
public final class WhenShowingListening {

	private WhenShowingListening() {
	}

	public static void connect(JComponent component, List<? extends Observable<?>> sources, Listener listener) {
		List<Subscription> subscriptions = new ArrayList<>();
		Runnable update = () -> {
			if (component.isShowing() && subscriptions.isEmpty()) {
				sources.forEach(s -> subscriptions.add(s.subscribe(listener)));
				listener.listen();
			} else if (!component.isShowing()) {
				subscriptions.forEach(Subscription::unsubscribe);
				subscriptions.clear();
			}
		};
		component.addHierarchyListener(e -> {
			if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0) {
				update.run();
			}
		});
		update.run();
	}
}
