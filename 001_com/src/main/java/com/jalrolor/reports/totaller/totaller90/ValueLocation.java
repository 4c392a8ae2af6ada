/*
 * Pairs a cell's in-memory field values with its file offset; findRow returns one with null values
 * when only the offset is known.
 */
package com.jalrolor.reports.totaller.totaller90;

import com.jalrolor.reports.totaller.IGridFieldValues;

class ValueLocation
{
	final long offset;
	final IGridFieldValues fieldValues;


	ValueLocation( IGridFieldValues loValues, long loOffset )
	{ 
	    super();
	    fieldValues = loValues;
	    offset = loOffset;
    }
}
