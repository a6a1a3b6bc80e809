/*
 * Mutable holder for one test step's timing, transaction and failed-assertion figures, filled
 * through setters and read back through getters; it computes and checks nothing itself.
 */
package com.eviware.loadui.api.events.notify.test;

public class TestStepStatistic {

	/**
	 * Until its setter runs, testStepName is null and every numeric field is zero.
	 */
	private String testStepName;
	private long minTimeTaken;
	private long maxTimeTaken;
	private long medianTimeTaken;
	private long testLastTime;
	private long transactionCount;
	/**
	 * tPS and failedRatio are doubles, while the counts and times are longs.
	 */
	private double tPS;
	private long failedAssertionsCount;
	/**
	 * Stored as given; nothing here derives failedRatio from failedAssertionsCount and
	 * transactionCount or keeps them consistent.
	 */
	private double failedRatio;

	public String getTestStepName() {
		return testStepName;
	}

	public void setTestStepName(final String testStepName) {
		this.testStepName = testStepName;
	}

	public long getMinTimeTaken() {
		return minTimeTaken;
	}

	public void setMinTimeTaken(final long minTimeTaken) {
		this.minTimeTaken = minTimeTaken;
	}

	public long getMaxTimeTaken() {
		return maxTimeTaken;
	}

	public void setMaxTimeTaken(final long maxTimeTaken) {
		this.maxTimeTaken = maxTimeTaken;
	}

	public long getMedianTimeTaken() {
		return medianTimeTaken;
	}

	public void setMedianTimeTaken(final long medianTimeTaken) {
		this.medianTimeTaken = medianTimeTaken;
	}

	public long getTestLastTime() {
		return testLastTime;
	}

	public void setTestLastTime(final long testLastTime) {
		this.testLastTime = testLastTime;
	}

	public long getTransactionCount() {
		return transactionCount;
	}

	public void setTransactionCount(final long transactionCount) {
		this.transactionCount = transactionCount;
	}

	public double gettPS() {
		return tPS;
	}

	public void settPS(final double tPS) {
		this.tPS = tPS;
	}

	public long getFailedAssertionsCount() {
		return failedAssertionsCount;
	}

	public void setFailedAssertionsCount(final long failedAssertionsCount) {
		this.failedAssertionsCount = failedAssertionsCount;
	}

	public double getFailedRatio() {
		return failedRatio;
	}

	public void setFailedRatio(final double failedRatio) {
		this.failedRatio = failedRatio;
	}
}
