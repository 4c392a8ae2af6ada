/*
 * Enumeration of four sort directions as shared instances built on int codes 0 to 3. fromInt turns
 * a stored code back into its shared instance, and toString gives a readable word for messages.
 */
package com.dranetor.reports.common.enums;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class SortDirection
{
	public static final int _ascendingOrder = 0;
	public static final int _descendingOrder = 1;
	public static final int _originalOrder = 2;
	public static final int _specifiedOrder = 3;
		
	public static final SortDirection ascendingOrder = new SortDirection(_ascendingOrder);
	public static final SortDirection descendingOrder = new SortDirection(_descendingOrder);    
	public static final SortDirection originalOrder = new SortDirection(_originalOrder);    
	public static final SortDirection specifiedOrder = new SortDirection(_specifiedOrder);    
	    
	private final int value;
    
	private SortDirection(int index)
	{    

		this.value = index;
	}

	/**
	 * Codes 0 to 3 return the shared instances. Any other code fails CrystalAssert.ASSERT and, if
	 * that call returns, falls through to a new instance holding the unknown code, whose toString
	 * gives "???".
	 */
	public final static SortDirection fromInt(int _index)
	{
		  switch (_index) {
				
				case 0: return ascendingOrder;        
				case 1: return descendingOrder;        
				case 2: return originalOrder;        
				case 3: return specifiedOrder;        
				default: CrystalAssert.ASSERT(false);
			
			}
		 return new SortDirection(_index);
	}

	public int value()
	{
	  return this.value;
	}        
	
	/**
	 * Returns a string that can be used as part of dialogs, error messages, and the like...
	 */
	public String toString()
	{
		// Switches on the int code, so an unknown-code instance from fromInt still produces text
		// instead of failing.
		switch (value)
		{
			case _ascendingOrder:return "ascending";
			case _descendingOrder:return "descending";
			case _originalOrder:return "original order";
			case _specifiedOrder:return "specified order";
			default:return "???";
		}
	}
}
