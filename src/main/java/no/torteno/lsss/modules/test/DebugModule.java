package no.torteno.lsss.modules.test;

import java.awt.FlowLayout;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

import javax.swing.JComponent;
import javax.swing.JPanel;

import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.tools.swing.ViewHolder;

/**
 * A panel of testing tools that plugins add, such as the switches of their stress tests.
 */
public final class DebugModule extends BaseViewModule {

	private final List<Supplier<? extends JComponent>> tools = new CopyOnWriteArrayList<>();
	private final ViewHolder<DebugView> viewHolder = new ViewHolder<>(() -> new DebugView(this));

	public DebugModule(ModuleInfo<?> info) {
		super(info);
	}

	/** Adds a tool; its component is made when the panel is shown. */
	public void add(Supplier<? extends JComponent> tool) {
		tools.add(tool);
		viewHolder.ifView(view -> view.add(tool));
	}

	@Override
	public ViewHolder<DebugView> getViewHolder() {
		return viewHolder;
	}

	static final class DebugView extends BaseView {

		private final JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));

		DebugView(DebugModule module) {
			super(module);
			module.tools.forEach(this::add);
		}

		void add(Supplier<? extends JComponent> tool) {
			panel.add(tool.get());
			panel.revalidate();
		}

		@Override
		public JComponent getComponent() {
			return panel;
		}
	}
}
