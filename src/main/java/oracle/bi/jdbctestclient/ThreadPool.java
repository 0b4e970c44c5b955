package oracle.bi.jdbctestclient;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Runs tasks side by side on a fixed number of threads.
 */
public class ThreadPool {
	private final ExecutorService executor;
	private final List<Future<?>> tasks = new ArrayList<Future<?>>();

	/**
	 * A size below one still gives one thread.
	 */
	public ThreadPool(int size) {
		executor = Executors.newFixedThreadPool(Math.max(1, size));
	}

	public synchronized void runTask(Runnable task) {
		tasks.add(executor.submit(task));
	}

	/**
	 * Waits until every task given so far has ended.
	 */
	public synchronized void join() {
		for (Future<?> task : tasks) {
			try {
				task.get();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			} catch (ExecutionException e) {
				e.getCause().printStackTrace();
			}
		}
		tasks.clear();
	}

	public void close() {
		executor.shutdown();
	}
}
