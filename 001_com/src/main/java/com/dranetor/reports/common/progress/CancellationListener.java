package com.dranetor.reports.common.progress;

/**
 * Clients can register cancellation listeners with a {@link ProgressManager}. 
 * Listeners will be notified immediately after the cancellation is requested, on the requesting 
 * thread. The method should return quickly.
 */
public interface CancellationListener {
	/**
	 * Implementers should return as quickly as possible.
	 */
	public void onCancelled();
}
