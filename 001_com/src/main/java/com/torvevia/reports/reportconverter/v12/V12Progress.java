/*
 * Adapts a legacy worker-progress object to the newer WorkerProgress interface: step() only checks
 * for cancellation, and report() forwards a key and value as a status variable.
 */
package com.torvevia.reports.reportconverter.v12;

public class V12Progress implements com.jalrolor.reports
	.common.WorkerProgress
{
	private final com.dranetor.reports.common.progress
		.WorkerProgress progress;
	
	public V12Progress(com.dranetor.reports.common.progress
		.WorkerProgress progress)
	{
		this.progress = progress;
	}
	
	public void step()
	{
		this.progress.checkCancelled();
	}
	
	public void report(String key, Object parameterValue)
	{
		this.progress.setStatusVariable(key, parameterValue);
	}
}
