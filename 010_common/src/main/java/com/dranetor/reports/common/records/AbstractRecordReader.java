/*
 * Base for record readers: it keeps a stack of TypedRecord objects that callers push and pop, and
 * builds expectRecord on the subclass's readRecordHeader and endRecord.
 */
package com.dranetor.reports.common.records;

import com.dranetor.reports.common.CommonResources;

import java.util.Stack;

public abstract class AbstractRecordReader implements RecordReader3
{
    protected Stack m_records = new Stack();
    
    public AbstractRecordReader()
    {		
    }
    
    /**
     * On a key mismatch, endRecord steps back out of the record before the exception is thrown.
     */
    public Range expectRecord(ElementKey expected) throws BaseRecordException
	{
		Range range = new Range();
		
		ElementKey key = readRecordHeader(range);
		if (!key.equals(expected))
		{
			endRecord();
			throw new BaseRecordException(
				CommonResources.getFactory(), "UnexpectedRecordFound");
		}
		return range;
	}
    
    public void pushRecord(TypedRecord record)
    {
        m_records.push(record);
    }
    
    public void popRecord()
    {
        m_records.pop();
    }
}
