/*
 * Base for archive writers holding a stack of TypedRecord objects that callers push and pop in
 * nested order.
 */
package com.dranetor.reports.common.records;

import java.util.Stack;

public abstract class AbstractRecordWriter implements ArchiveWriter2
{
	protected Stack m_records = new Stack();

	public AbstractRecordWriter()
	{    
	}

	public void pushRecord(TypedRecord typer)
	{
		m_records.push(typer);
	}

	public void popRecord()
	{
		m_records.pop();
	}        
}
