package no.torteno.tools.io;

import java.io.Closeable;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Semaphore;

import org.jspecify.annotations.Nullable;

/**
 * An exclusive lock on a lock file, against other threads and other processes; closing it releases the lock.
 */
public final class LockedFile implements Closeable {

	/** File locks are held per process, so threads of this one queue here first. */
	private static final Map<Path, Semaphore> IN_PROCESS = new ConcurrentHashMap<>();

	private final Path file;
	private @Nullable Semaphore semaphore;
	private @Nullable FileChannel channel;
	private @Nullable FileLock lock;

	private LockedFile(Path file) {
		this.file = file.toAbsolutePath().normalize();
	}

	/** @return a handle on the lock file, not locked yet */
	public static LockedFile getUnlocked(Path file) {
		return new LockedFile(file);
	}

	/** Creates the directories of the lock file as needed and waits until this thread holds the lock. */
	public void lockCreatingDirectories() throws IOException {
		Files.createDirectories(file.getParent());
		Semaphore s = IN_PROCESS.computeIfAbsent(file, _ -> new Semaphore(1));
		try {
			s.acquire();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new InterruptedIOException("Interrupted waiting for " + file);
		}
		semaphore = s;
		FileChannel c = FileChannel.open(file, StandardOpenOption.CREATE, StandardOpenOption.WRITE);
		channel = c;
		lock = c.lock();
	}

	@Override
	public void close() throws IOException {
		try {
			if (lock != null)
				lock.release();
			if (channel != null)
				channel.close();
		} finally {
			if (semaphore != null)
				semaphore.release();
			lock = null;
			channel = null;
			semaphore = null;
		}
	}
}
