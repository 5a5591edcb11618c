package no.torteno.tools.swing;

import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import no.torteno.tools.listening.Listener;

import org.jspecify.annotations.Nullable;

/**
 * Holds a view that is created on the event thread when its component is first asked for, and can be dropped.
 *
 * @param <T> the view type
 */
public final class ViewHolder<T extends ViewHolder.View> {

	/** Something with a Swing component. */
	public interface View {
		JComponent getComponent();
	}

	private final Supplier<? extends T> factory;
	private volatile @Nullable T view;

	public ViewHolder(Supplier<? extends T> factory) {
		this.factory = factory;
	}

	/** Returns the view's component, creating the view first if needed. Call on the event thread. */
	public JComponent getComponent() {
		return getView().getComponent();
	}

	private T getView() {
		T v = view;
		if (v == null) {
			v = factory.get();
			view = v;
		}
		return v;
	}

	/** Runs the action with the view on the event thread, creating the view first if needed. */
	public void withView(Consumer<? super T> action) {
		if (SwingUtilities.isEventDispatchThread()) {
			action.accept(getView());
		} else {
			SwingUtilities.invokeLater(() -> withView(action));
		}
	}

	/** Runs the action with the view on the event thread, if the view exists then. */
	public void ifView(Consumer<? super T> action) {
		if (SwingUtilities.isEventDispatchThread()) {
			T v = view;
			if (v != null) {
				action.accept(v);
			}
		} else {
			SwingUtilities.invokeLater(() -> ifView(action));
		}
	}

	/** Returns a listener that runs the action with the view on the event thread, merging calls that come meanwhile. */
	public Listener coalescingListener(Consumer<? super T> action) {
		return GuiListeners.coalescingLater(() -> ifView(action));
	}

	/** Drops the view; the next {@link #getComponent()} creates a new one. */
	public void removeView() {
		view = null;
	}
}
