package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.format.FormatStyle;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.Value;
import com.dranetor.reports.common.value.ValueType;

/**
 * A field holding a boolean value.
 */
class BooleanFormula2 extends ReportFieldBase
{
	/**
	 * Stays false until readBody reads a value from the stream.
	 */
	private boolean  value= false;
	

	public BooleanFormula2(){}

	/**
	 * Get Formula Value
	 * 
	 * @return the stored value as a BooleanValue
	 */
	public Value getFormulaValue()
	{
		return BooleanValue.fromBoolean (value);
	}


	protected void write(ITslvOutputRecordArchive writer)throws ReportException, ReadException
	{
		// The base fields go inside this record, ahead of the boolean. readBody depends on this
		// order: it gets past the base part first and then reads the value.
		writer.startRecord(350, 1792, 4);
		super.write(writer);
        writer.storeBoolean(value);
        writer.endRecord();
	}

	
	/**
	* Reads the base part of the record and then the stored value.
	*/
	protected void readBody(ITslvInputRecordArchive reader)throws ReportException
	{
		// This has to consume the whole base part written by super.write, or the boolean read
		// below lands on the wrong bytes.
		skipItem(reader);
		this.value= reader.loadBoolean();
		reader.skipRestOfRecord();
	}

    
	/**
	* Returns the stored value formatted as text.
	*/
    public final String getName() 
    {
		return ValueFormatter.format(ValueType.BOOLEAN,
                                  BooleanValue.fromBoolean (value),
                                  FormatStyle.STANDARD);
	}

}
