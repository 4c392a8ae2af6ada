package com.dranetor.reports.common.progress;

import java.util.Map;

/**
 * Provides access to the current status variables of an operation. 
 */
public interface ClientProgress {
	
	/**
	 * Cancels the current operation. This method can be called on any thread. The 
	 * operation will stop at the next checkpoint.
	 */
	void cancel();
    
    /**
     * Retrieves an arbitrary status variable.
     * @param name    The name of the resource.
     * @return        The resource.
     */
    Object getStatusVariable(String name);
    
    /**
     * Returns an immutable mapping of all current status variables.
     */
    Map<String, Object> getStatusVariables();
    
    /**
     * Clears the cancel flag, the status variables and the cancellation listeners. 
     * The same happens, except for the listeners, when a worker thread's
     * cancellation check throws a {@code CancellationException}.
     */
    void reset();

}
