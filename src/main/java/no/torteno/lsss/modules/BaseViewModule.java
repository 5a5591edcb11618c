package no.torteno.lsss.modules;

import javax.swing.JComponent;

import no.torteno.tools.swing.ViewHolder;

/**
 * A module with a view that the LSSS window shows; the view is created when it is first shown.
 */
public abstract class BaseViewModule extends BaseModule {

	protected BaseViewModule(ModuleInfo<?> info) {
		super(info);
	}

	public abstract ViewHolder<? extends BaseView> getViewHolder();

	/** The component of the view, created if needed. */
	public JComponent getComponent() {
		return getViewHolder().getComponent();
	}

	/**
	 * The view of a view module.
	 */
	public abstract static class BaseView implements ViewHolder.View {

		private final BaseViewModule module;

		protected BaseView(BaseViewModule module) {
			this.module = module;
		}

		public BaseViewModule getModule() {
			return module;
		}
	}
}
