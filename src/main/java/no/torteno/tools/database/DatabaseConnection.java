package no.torteno.tools.database;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;

import no.torteno.tools.database.queries.DatabaseQuery;
import no.torteno.tools.database.queries.FetchQuery;
import no.torteno.tools.database.queries.StatelessDatabaseQuery;
import no.torteno.tools.database.queries.StatelessValuedDatabaseQuery;
import no.torteno.tools.logging.Log;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;

/**
 * A Hibernate connection to a JDBC database whose tables are made from and updated to the entity classes; runs
 * queries in transactions, now or in order on a background thread.
 */
public final class DatabaseConnection implements AutoCloseable {

	private final SessionFactory sessionFactory;
	private final ExecutorService executor = Executors.newSingleThreadExecutor(Thread.ofPlatform().daemon().factory());

	/**
	 * Connects, and creates or updates the tables of the entities.
	 *
	 * @param url the JDBC URL
	 * @param entities the entity classes
	 */
	public DatabaseConnection(String url, Collection<? extends Class<?>> entities) {
		Configuration configuration = new Configuration()
				.setProperty(AvailableSettings.JAKARTA_JDBC_URL, url)
				.setProperty(AvailableSettings.HBM2DDL_AUTO, "update");
		entities.forEach(configuration::addAnnotatedClass);
		sessionFactory = configuration.buildSessionFactory();
	}

	/** @param query the query, run now in a transaction */
	public void executeQuery(DatabaseQuery query) {
		sessionFactory.inTransaction(query::execute);
	}

	/** @param query the query, run now in a transaction */
	public void executeStatelessQuery(StatelessDatabaseQuery query) {
		sessionFactory.inStatelessTransaction(query::execute);
	}

	/**
	 * @param <T> the value
	 * @param query the query, run now in a transaction
	 * @return its value
	 */
	public <T> T executeStatelessValuedQuery(StatelessValuedDatabaseQuery<T> query) {
		return sessionFactory.fromStatelessTransaction(query::executeAndGetValue);
	}

	/**
	 * @param <T> the entity
	 * @param query the query, run now in a transaction
	 * @return the rows fetched
	 */
	public <T> List<T> executeFetchQuery(FetchQuery<T> query) {
		return executeStatelessValuedQuery(query);
	}

	/** @param query the query, run after the queries queued before it */
	public void asyncExecuteQuery(DatabaseQuery query) {
		executor.execute(() -> logged(() -> executeQuery(query)));
	}

	/** @param query the query, run after the queries queued before it */
	public void asyncExecuteStatelessQuery(StatelessDatabaseQuery query) {
		executor.execute(() -> logged(() -> executeStatelessQuery(query)));
	}

	/** Waits until the queued queries have run. */
	public void waitUntilFinished() {
		try {
			executor.submit(() -> { }).get();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (ExecutionException e) {
			throw new IllegalStateException(e.getCause());
		}
	}

	private static void logged(Runnable task) {
		try {
			task.run();
		} catch (RuntimeException e) {
			Log.global.log(Level.WARNING, "Database query failed", e);
		}
	}

	/** Runs the queued queries, then closes the connection. */
	@Override
	public void close() {
		executor.close();
		sessionFactory.close();
	}
}
