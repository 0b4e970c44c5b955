/*
 * On each timer run, prints to standard output the query rate since the previous run and the
 * average rate since the cumulative timer's start. For example, ten more queries in 5000 ms print
 * 2.0.
 */
package oracle.bi.jdbctestclient;

import java.util.TimerTask;

public class TimerOutputThread extends TimerTask {
	private final QueryTimer cumulativeTime;
	private long lastUpdate;
	private long lastQueryCount;

	public TimerOutputThread(QueryTimer timer) {
		cumulativeTime = timer;
		lastUpdate = System.currentTimeMillis();
		lastQueryCount = 0;
	}

	@Override
	public void run() {
		System.out.print("Queries/sec: ");
		long currentTime = System.currentTimeMillis();
		long currentQueryCount = cumulativeTime.getQueryCount();
		System.out
				.println(1000.0 * (currentQueryCount - lastQueryCount)
						/ (currentTime - lastUpdate));
		System.out.print("Avg. Queries/sec: ");
		System.out.println(1000.0 * cumulativeTime.getQueryCount() / cumulativeTime.getWallTime());

		lastQueryCount = currentQueryCount;
		lastUpdate = currentTime;
		
	}
}
