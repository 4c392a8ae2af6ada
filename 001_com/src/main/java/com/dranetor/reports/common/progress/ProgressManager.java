package com.dranetor.reports.common.progress;

/**
 * Combines the worker and client views of an operation's progress. 
 */
public interface ProgressManager extends WorkerProgress, ClientProgress {
	// No new members.
 }
