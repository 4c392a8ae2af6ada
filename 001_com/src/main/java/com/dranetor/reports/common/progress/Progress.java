package com.dranetor.reports.common.progress;

import com.torvevia.performancemonitoring.EventTimer;
import com.torvevia.performancemonitoring.NestedEventTimer;
import com.torvevia.performancemonitoring.OptimizationMonitor;
import com.torvevia.performancemonitoring.ProcessingTimerEvent;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CancellationException;

/**
 * Instances of this class can be used to hold internal state about the current operation.
 * <p>
 * The methods that access this state are synchronized on <code>this</code>.
 */
public class Progress implements ProgressManager {
	// ------------------------------------------------------------------------
	//  Member Variables
	// ------------------------------------------------------------------------

	private boolean cancelRequested;

	private final Map<String, Object> statusVariables = new HashMap<>();
	
	// Head of our singly-linked list of cancellation listeners. Guarded by this.
	private ListenerNode listeners;
	
	private int holdCount; // When non-zero, cancellation checks are no-ops.

	/**
	 * Number of times the caller has invoked {@link #checkCancelled()} since the last
	 * reset.
	 */
	private int checkCounter;
	
	/**
	 * Once {@link #checkCancelled()} has been called this many times since the last
	 * reset, it cancels even if {@link #cancel()} was not called.
	 */
	private static int checkInterval = Integer.MAX_VALUE;

	/** Time of the first call to {@link #cancel()} since the last reset, or zero. */
	private long cancelTimeNanos;
	
	private final EventTimer<ProcessingTimerEvent> eventTimer = new NestedEventTimer<>(); 
	private final OptimizationMonitor optimizationMonitor = new OptimizationMonitor(); 
	
	// ------------------------------------------------------------------------
	//  Interface Methods
	// ------------------------------------------------------------------------
	
	@Override
	public synchronized void cancel() {
		// Only the first cancel() since the last reset records the time; repeated cancels keep the
		// original value.
		if (cancelTimeNanos == 0) {
			cancelTimeNanos = System.nanoTime();
		}
		// Listeners run on the cancelling thread, under this lock and before the flag is set. A
		// listener calling isCancelled() therefore sees false, and other threads block until every
		// listener returns.
		notifyListeners();
		cancelRequested = true;
	}

	// Called from cancel() while holding this object's lock.
	private void notifyListeners() {
		// Listeners are prepended, so the most recently added one is notified first.
		for (ListenerNode node = listeners; node != null; node = node.getNext()) {
			node.getListener().onCancelled();
		}
	}

	@Override
	public synchronized void reset() {
		if (cancelTimeNanos != 0) {
			cancelTimeNanos = 0;
		}
		cancelRequested = false;
		if (!statusVariables.isEmpty()) {
			statusVariables.clear();
		}
		// Registrations are dropped here, so removing a listener registered before a reset throws
		// IllegalArgumentException.
		listeners = null;
		checkCounter = 0;
	}
	
	/**
	 * Retrieves the value of the specified status variable.
	 * 
	 * @param name the name (key) of the variable.
	 * @return the value of the variable, or {@code null} if it's undefined.
	 */
	@Override
	public synchronized Object getStatusVariable(String name) {	
		return statusVariables.get(name);
	}
	
	/**
	 * Returns an immutable mapping of all status variables currently defined.
	 */
	@Override
	public synchronized Map<String, Object> getStatusVariables() {
		// The copy means the returned map does not follow later set or reset calls.
		return Collections.unmodifiableMap(new HashMap<>(statusVariables));
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * <p> Before throwing, the progress is reset; cancellation listeners stay registered.
	 */
	@Override
	public synchronized void checkCancelled() {
		// The counter also advances while a hold is active, so a count that passed the interval
		// during a hold throws at the first check after release.
		checkCounter++;
		assert holdCount >= 0;
		// A hold suppresses both causes. cancelRequested stays true, so the exception is deferred
		// until the hold count returns to zero.
		if ((cancelRequested || checkCounter >= checkInterval) && holdCount == 0) {	
			// Resetting first clears the flag and counter, so the next check after this exception
			// does not throw again unless cancel() is called anew.
			// Registrations are kept across this reset so the caller can still remove its listeners.
			ListenerNode registered = listeners;
			reset();
			listeners = registered;
			throw new CancellationException();
		}
	}
		
	@Override
	public synchronized boolean isCancelled() {
		return cancelRequested;	
	}
	
	/**
	 * Sets a status variable. A {@code null} value removes the variable.
	 * @param name the name of the variable
	 * @param value arbitrary object, or {@code null} to remove the variable
	 * @return The value associated with the name before the call.
	 */
	@Override
	public synchronized Object setStatusVariable(String name, Object value) {
		if (value == null) {
			return statusVariables.remove(name);
		}
		return statusVariables.put(name, value);
	}
	
	@Override
	public synchronized void addCancellationListener(CancellationListener listener) {
		// A listener added twice appears twice in the list; one removal unlinks only the most
		// recent copy.
		listeners = new ListenerNode(listener, listeners);		
	}
	
	@Override
	public synchronized void removeCancellationListener(CancellationListener listener) {
	 	unlinkListener(listener);
	}
	
	private void unlinkListener(CancellationListener listener) {
	 	assert listener != null;
	 	ListenerNode prev = null;
	 	// prev is never null when advancing, because a match returns and a non-match sets prev to
	 	// the current node.
	 	for (ListenerNode node = listeners; node != null; node = prev.getNext()) {
			// Matching uses equals(), not identity.
			if (listener.equals(node.getListener())) {
				if (prev == null) {
					listeners = node.getNext();
				}
				else {
					prev.setNext(node.getNext());
				}
				return;
			}
			prev = node;
	 	}
	 	// Also reached when the list is empty.
	 	throw new IllegalArgumentException("Cancellation listener not registered. Cannot remove.");
	}
	
	/**
	 * A node in the singly-linked list of cancellation listeners. Adding to and 
	 * removing nodes from the list is done while synchronized on the owning progress.
	 */
	private static final class ListenerNode {
		private final CancellationListener listener;
		
		// only updated from within synchronized block. 
		private ListenerNode next;
		
		ListenerNode(CancellationListener listener, ListenerNode next) {
			assert listener != null;
			this.listener = listener;
			this.next = next;
		}
		
		CancellationListener getListener() {
			return listener;
		}
		
		ListenerNode getNext() {
			return next;
		}
		
		/**
		 * Should be called while synchronized on the owning progress.
		 * @param next
		 */
		void setNext(ListenerNode next) {
			this.next = next;
		}
	}

	
	/**
	 * Increments the current hold count. As long
	 * as the hold count is non-zero, {@link #checkCancelled()} does not throw.
	 * By default, the hold count is zero. It is never decremented
	 * automatically, so each call must be matched by a call to {@link #releaseHold()}.
	 */
	@Override
	public synchronized void acquireHold() {
		holdCount = holdCount + 1;
	}
	
	/**
	 * Decrements the hold count.
	 */
	@Override
	public synchronized void releaseHold() {
		// Keeps holdCount from going negative; every release must follow a matching acquire.
		if (holdCount == 0) {
			throw new IllegalStateException("There are no outstanding holds on the progress object");
		}
		holdCount = holdCount - 1;
	}

	/**
	 * Retrieves the number of calls to {@link #checkCancelled()} after which the 
	 * operation is cancelled even without a call to {@link #cancel()}.
	 */
	public static int getCheckInterval() {
		return checkInterval;
	}
	
	/**
	 * Sets the number of calls to {@link #checkCancelled()} after which the 
	 * operation is cancelled even without a call to {@link #cancel()}.
	 */
	public static void setCheckInterval(int value) {
		// This is static, so the interval applies to every Progress instance, while each instance
		// keeps its own counter.
		checkInterval = value;
	}
	
	/**
	 * This needs no lock because the field is final and set at construction.
	 */
	@Override
	public EventTimer<ProcessingTimerEvent> getEventTimer() {
		return eventTimer;
	}
	
	@Override
	public OptimizationMonitor getOptimizationMonitor() {
		return optimizationMonitor;
	}
}
