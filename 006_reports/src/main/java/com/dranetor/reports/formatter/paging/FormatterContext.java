/*
 * Holds per-thread paging pools: getInstance returns the calling thread's own instance, created by
 * initialValue on that thread's first call, so threads never share these pools.
 */
package com.dranetor.reports.formatter.paging;

public class FormatterContext
{
	public static FormatterContext getInstance() { return (FormatterContext) context.get(); }
	
	public final ContentSource.Pool sectionPool = new ContentSource.Pool();
	
	public final ReportSection.ReportSectionPool reportSectionPool = new ReportSection.ReportSectionPool();

	private static ThreadLocal context = new ThreadLocal()
		{
			protected Object initialValue() { return new FormatterContext(); }
		};
		
	/**
	 * @see #getInstance()
	 */
	private FormatterContext()
	{}
}
