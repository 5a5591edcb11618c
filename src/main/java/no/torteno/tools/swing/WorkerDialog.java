package no.torteno.tools.swing;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.GraphicsEnvironment;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import no.torteno.tools.concurrent.AsyncHandle;

import org.jspecify.annotations.Nullable;

/**
 * Runs a job on a background thread while a modal dialog shows its message or progress view, and returns when
 * the job ends. The dialog's Cancel button cancels the job's {@link AsyncHandle}. Without a screen
 * (headless) the job runs the same way, without the dialog.
 */
public final class WorkerDialog {

	/** A job that watches its handle for cancellation. */
	@FunctionalInterface
	public interface Task {
		void run(AsyncHandle handle) throws Exception;
	}

	/** A job that makes a value. */
	@FunctionalInterface
	public interface ValueTask<V> {
		V make(AsyncHandle handle) throws Exception;
	}

	/** A job that cannot be cancelled. */
	@FunctionalInterface
	public interface Job {
		void run() throws Exception;
	}

	/**
	 * How a job ended.
	 *
	 * @param success   it ran to its end, without being cancelled or failing
	 * @param cancelled the user cancelled it
	 * @param error     what it failed with, if it did
	 */
	public record Result(boolean success, boolean cancelled, @Nullable Throwable error) {
	}

	private record Outcome<V>(@Nullable V value, Result result) {
	}

	private static final long DIALOG_DELAY_MS = 200;

	private final Supplier<? extends @Nullable Component> parent;
	private final JComponent content;
	private @Nullable Consumer<Throwable> onError;
	private boolean waitUntilFinishedIfCancelled = true;

	public WorkerDialog(@Nullable Component parent, String message) {
		this(() -> parent, new JLabel(message));
	}

	public WorkerDialog(@Nullable Component parent, JComponent content) {
		this(() -> parent, content);
	}

	/** Creates a dialog over the component that {@code parent} gives when the job starts. */
	public WorkerDialog(Supplier<? extends @Nullable Component> parent, String message) {
		this(parent, new JLabel(message));
	}

	private WorkerDialog(Supplier<? extends @Nullable Component> parent, JComponent content) {
		this.parent = parent;
		this.content = content;
	}

	/** Sets what handles an error of the job, instead of an error dialog. */
	public WorkerDialog setOnError(Consumer<Throwable> onError) {
		this.onError = onError;
		return this;
	}

	/** Sets whether a cancelled job is waited for (the default) or left to end in the background. */
	public WorkerDialog setWaitUntilFinishedIfCancelled(boolean wait) {
		this.waitUntilFinishedIfCancelled = wait;
		return this;
	}

	public Result start(Task task) {
		return run(handle -> {
			task.run(handle);
			return null;
		}, true).result();
	}

	/** Runs the job and returns its value, or null if it was cancelled or failed. */
	public <V> @Nullable V startMakeValue(ValueTask<V> task) {
		Outcome<V> outcome = run(task, true);
		return outcome.result().success() ? outcome.value() : null;
	}

	/** Runs a job that the dialog offers no Cancel button for. */
	public void startWithoutCancel(Job job) {
		run(_ -> {
			job.run();
			return null;
		}, false);
	}

	private <V> Outcome<V> run(ValueTask<V> task, boolean cancellable) {
		AsyncHandle handle = new AsyncHandle();
		CompletableFuture<V> future = new CompletableFuture<>();
		Thread.ofPlatform().daemon().name("WorkerDialog").start(() -> {
			try {
				future.complete(task.make(handle));
			} catch (Throwable t) {
				future.completeExceptionally(t);
			}
		});
		if (!GraphicsEnvironment.isHeadless()) {
			showDialog(future, handle, cancellable);
		}
		try {
			while (!future.isDone()) {
				if (handle.isCancelled() && !waitUntilFinishedIfCancelled) {
					return new Outcome<>(null, new Result(false, true, null));
				}
				try {
					future.get(50, TimeUnit.MILLISECONDS);
				} catch (TimeoutException ex) {
					// Look at the handle again.
				}
			}
			V value = future.get();
			boolean cancelled = handle.isCancelled();
			return new Outcome<>(value, new Result(!cancelled, cancelled, null));
		} catch (ExecutionException ex) {
			Throwable error = ex.getCause() != null ? ex.getCause() : ex;
			if (onError != null) {
				onError.accept(error);
			} else {
				GuiUtils.showErrorDialog(parent.get(), "The task failed", error);
			}
			return new Outcome<>(null, new Result(false, handle.isCancelled(), error));
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			handle.cancel();
			return new Outcome<>(null, new Result(false, true, null));
		}
	}

	private void showDialog(CompletableFuture<?> future, AsyncHandle handle, boolean cancellable) {
		if (!SwingUtilities.isEventDispatchThread()) {
			SwingUtilities.invokeLater(() -> {
				if (!future.isDone()) {
					JDialog dialog = createDialog(handle, cancellable);
					future.whenComplete((_, _) -> SwingUtilities.invokeLater(dialog::dispose));
					dialog.setVisible(true);
				}
			});
			return;
		}
		try {
			// Short jobs end without a dialog flashing up.
			future.get(DIALOG_DELAY_MS, TimeUnit.MILLISECONDS);
			return;
		} catch (TimeoutException | ExecutionException ex) {
			if (future.isDone()) {
				return;
			}
		} catch (InterruptedException ex) {
			Thread.currentThread().interrupt();
			return;
		}
		JDialog dialog = createDialog(handle, cancellable);
		future.whenComplete((_, _) -> SwingUtilities.invokeLater(dialog::dispose));
		dialog.setVisible(true);
	}

	private JDialog createDialog(AsyncHandle handle, boolean cancellable) {
		JDialog dialog = new JDialog(GuiUtils.windowForComponent(parent.get()), "Please wait",
				Dialog.ModalityType.APPLICATION_MODAL);
		dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		JPanel panel = new JPanel(new BorderLayout(10, 10));
		panel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		panel.add(content, BorderLayout.CENTER);
		if (content instanceof JLabel) {
			JProgressBar bar = new JProgressBar();
			bar.setIndeterminate(true);
			panel.add(bar, BorderLayout.SOUTH);
		}
		if (cancellable) {
			JButton cancel = new JButton("Cancel");
			Runnable doCancel = () -> {
				handle.cancel();
				cancel.setEnabled(false);
				cancel.setText("Cancelling...");
				if (!waitUntilFinishedIfCancelled) {
					dialog.dispose();
				}
			};
			cancel.addActionListener(_ -> doCancel.run());
			dialog.addWindowListener(new WindowAdapter() {
				@Override
				public void windowClosing(WindowEvent e) {
					doCancel.run();
				}
			});
			JPanel buttons = new JPanel();
			buttons.add(cancel);
			panel.add(buttons, BorderLayout.EAST);
		}
		dialog.getContentPane().add(panel);
		dialog.pack();
		dialog.setLocationRelativeTo(parent.get());
		return dialog;
	}
}
