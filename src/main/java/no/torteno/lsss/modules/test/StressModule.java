package no.torteno.lsss.modules.test;

import java.awt.BorderLayout;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.SwingUtilities;

import no.torteno.korona.data.track.SegmentHandle;
import no.torteno.lsss.framework.config.survey.data.DataConf;
import no.torteno.lsss.framework.config.survey.data.DataType;
import no.torteno.lsss.modules.BaseViewModule;
import no.torteno.lsss.modules.ModuleInfo;
import no.torteno.tools.concurrent.Exec;
import no.torteno.tools.logging.Log;
import no.torteno.tools.range.DefaultRange;
import no.torteno.tools.swing.ViewHolder;

/**
 * Runs random actions that plugins add, one after the other, until it is stopped or an action fails, to
 * find errors that only some orders of actions show.
 */
public final class StressModule extends BaseViewModule {

	/** A plugin's actions: each step picks one group at random, then one action of it. */
	private record Group(String prefix, List<StressAction> actions) {
	}

	private final List<Group> groups = new CopyOnWriteArrayList<>();
	private final Random random = new Random(1);
	private final ViewHolder<StressView> viewHolder = new ViewHolder<>(() -> new StressView(this));
	private volatile boolean running;

	public StressModule(ModuleInfo<?> info) {
		super(info);
	}

	@Override
	public ViewHolder<StressView> getViewHolder() {
		return viewHolder;
	}

	/** The random numbers that the actions draw from, so that a run can be repeated. */
	public Random getRandom() {
		return random;
	}

	/** Adds groups of actions whose log lines start with {@code prefix}. */
	public void add(String prefix, List<List<StressAction>> actionGroups) {
		actionGroups.forEach(actions -> groups.add(new Group(prefix, List.copyOf(actions))));
	}

	public boolean isRunning() {
		return running;
	}

	/** Starts or stops the run. */
	public void setRunning(boolean run) {
		if (run == running)
			return;
		running = run;
		viewHolder.ifView(view -> SwingUtilities.invokeLater(() -> view.toggle.setSelected(run)));
		if (run)
			Exec.LONG_RUNNING_THREAD_POOL.execute(this::runSteps);
	}

	private void runSteps() {
		while (running && !groups.isEmpty()) {
			Group group = groups.get(random.nextInt(groups.size()));
			StressAction action = group.actions().get(random.nextInt(group.actions().size()));
			log(group.prefix() + action.name());
			try {
				SwingUtilities.invokeAndWait(action.action());
			} catch (InvocationTargetException | RuntimeException ex) {
				Log.global.log(Level.WARNING, "Stress action " + action.name() + " failed", ex);
				log("Failed: " + ex.getCause());
				setRunning(false);
			} catch (InterruptedException ex) {
				Thread.currentThread().interrupt();
				setRunning(false);
			}
		}
	}

	private void log(String line) {
		viewHolder.ifView(view -> SwingUtilities.invokeLater(() -> view.log.append(line + "\n")));
	}

	/** Selects a random run of the files of {@code dataConf} and opens them. */
	public static void changeFiles(DataConf dataConf, Random random) {
		List<SegmentHandle> all = new ArrayList<>(dataConf.getSelectedSegmentHandles(DataType.RAW, true));
		if (all.isEmpty())
			return;
		int first = random.nextInt(all.size());
		int last = first + random.nextInt(all.size() - first);
		dataConf.selectNTDateRange(new DefaultRange<>(
				dataConf.getNTDateRange(all.get(first)).begin(), dataConf.getNTDateRange(all.get(last)).end()));
		dataConf.apply();
	}

	static final class StressView extends BaseView {

		private final JPanel panel = new JPanel(new BorderLayout());
		final JToggleButton toggle = new JToggleButton("Run");
		final JTextArea log = new JTextArea(20, 60);

		StressView(StressModule module) {
			super(module);
			toggle.setSelected(module.isRunning());
			toggle.addActionListener(e -> module.setRunning(toggle.isSelected()));
			log.setEditable(false);
			panel.add(toggle, BorderLayout.NORTH);
			panel.add(new JScrollPane(log));
		}

		@Override
		public JComponent getComponent() {
			return panel;
		}
	}
}
