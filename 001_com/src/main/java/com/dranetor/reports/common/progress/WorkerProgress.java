package com.dranetor.reports.common.progress;

import com.torvevia.performancemonitoring.EventTimer;
import com.torvevia.performancemonitoring.OptimizationMonitor;
import com.torvevia.performancemonitoring.ProcessingTimerEvent;

/**
 * Provides access to the status variables of an operation. 
 */
public interface WorkerProgress {

	/**
	 * Checks for cancellation, throwing a {@code CancellationException} if necessary.
	 * 
	 */
	void checkCancelled();

	/** 
	 * Retrieves the status of this progress if cancellation has been requested. 
	 * @return {@code false} if the cancellation has not been requested, {@code true} otherwise.
	 */
	public boolean isCancelled(); 
	
	/**
	 * Sets an arbitrary status variable. For example, this
	 * could be the number of records processed, the current page number.
	 * Setting a variable to {@code null} removes it from the list of
	 * defined variables.
	 *
	 * @param name    The name of the resource.
	 * @param value    The corresponding progress value.
	 * @return        The old value of the resource.
	 */
	public Object setStatusVariable(String name, Object value);
	
	/**
	 * Requests that the cancellation listener be invoked when 
	 * {@link ProgressManager#cancel()} is called. The listener is invoked on the 
	 * thread that calls {@code cancel()}, so listeners should exit quickly.
	 * <p>
	 * Listeners must unregister themselves. 
	 */
	void addCancellationListener(CancellationListener listener);
	
	/** 
	 * Unregisters this cancellation listener. A listener missing from the
	 * listener registry will cause an {@code IllegalArgumentException}
	 * to be thrown. 
	 */
	void removeCancellationListener(CancellationListener listener);

	/**
	 * Resets the progress, clearing the cancel flag and removing all 
	 * defined status variables.
	 */
	void reset();
	
	/**
	 * Increments the current hold count. As long as the hold count is non-zero,
	 * {@link #checkCancelled()} does not throw.
	 * <p>
	 * It is important to match calls of {@code acquireHold()} with 
	 * {@code releaseHold()} calls. By default, the hold count is zero. The hold 
	 * count is never decremented automatically.
	 */
	void acquireHold();
	
	/**
	 * Decrements the hold count.
	 */
	void releaseHold();
	
	/**
	 * Retrieves the object that accumulates timing information at various
	 * places during processing operations.
	 */
	OptimizationMonitor getOptimizationMonitor();
	
	/**
	 * Retrieves the object used to record timing information
	 * during processing operations.
	 */
	EventTimer<ProcessingTimerEvent> getEventTimer();

	/**
	 * Marks one finished step of a long operation: a point at which the operation may be cancelled.
	 */
	default void step() {
		checkCancelled();
	}
	
}
