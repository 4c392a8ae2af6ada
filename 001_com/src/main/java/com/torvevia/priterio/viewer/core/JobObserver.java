package com.torvevia.priterio.viewer.core;

/**
 * Receiver of Stoppable when a job is created for the request.
 */
public interface JobObserver 
{
	/**
	 * Add this job to the list of jobs executing for this request.
	 */
	public void addJob(Stoppable job);
        
	/**
	 * Remove this job from the list of jobs executing for this request.
	 */
	public void removeJob(Stoppable job);
}
