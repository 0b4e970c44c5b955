/*
 * Holds query timings in milliseconds, either for a single query or as running sums. A per-query
 * instance comes from the six-argument constructor. A cumulative one starts from a batch start
 * time and grows through add, which also counts queries. add has no locking of its own.
 */
package oracle.bi.jdbctestclient;

final class QueryTimer {
	private final long batchStart;
	private long prepareTime = 0;
	private long executeTime = 0;
	private long fetchTime = 0;
	private long totalTime = 0;
	private long rowsFetched = 0;
	private int queryCount = 0;

	/**
	 * Creates new QueryTimer and records the beginning time.
	 */
	public QueryTimer(long sTime) {
		batchStart = sTime;
	}

	public QueryTimer(long sTime, long pTime, long eTime, long fTime, long tTime,
			long rFetched) {
		batchStart = sTime;
		prepareTime = pTime;
		executeTime = eTime;
		fetchTime = fTime;
		totalTime = tTime;
		rowsFetched = rFetched;
	}

	public long getStartTime() {
		return batchStart;
	}

	public long getPrepareTime() {
		return prepareTime;
	}

	public long getExecuteTime() {
		return executeTime;
	}

	public long getFetchTime() {
		return fetchTime;
	}

	public long getTotalTime() {
		return totalTime;
	}

	public long getRowsFetched() {
		return rowsFetched;
	}

	public long getWallTime() {
		return System.currentTimeMillis() - batchStart;
	}

	public int getQueryCount() {
		return queryCount;
	}

	/**
	 * Each call counts as one query: adding timers with 300 and 500 ms execute time to an empty
	 * one gives 800 and a count of 2.
	 */
	public void add(QueryTimer otherTimer) {
		this.prepareTime += otherTimer.prepareTime;
		this.executeTime += otherTimer.executeTime;
		this.fetchTime += otherTimer.fetchTime;
		this.totalTime += otherTimer.totalTime;
		this.rowsFetched += otherTimer.rowsFetched;
		queryCount += 1;
	}
}
