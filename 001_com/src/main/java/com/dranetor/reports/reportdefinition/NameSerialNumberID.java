/*
 * Typed identifier over an int, with one shared instance for -1 (none) and for each of 1 to 13.
 * The private constructor and fromValue keep callers on those shared instances, so the known ids
 * can be compared by reference.
 */
package com.dranetor.reports.reportdefinition;

import com.jalrolor.reports.common.asserts.CrystalAssert;

public final class NameSerialNumberID
{
	/**
	 * The "none" value is -1, and 0 has no constant, so 0 falls into the default branch of
	 * fromValue.
	 */
	public static final int VALUE_NONE = -1;
	public static final int VALUE_1 = 1;
	public static final int VALUE_2 = 2;
	public static final int VALUE_3 = 3;
	public static final int VALUE_4 = 4;
	public static final int VALUE_5 = 5;
	public static final int VALUE_6 = 6;
	public static final int VALUE_7 = 7;
	public static final int VALUE_8 = 8;
	public static final int VALUE_9 = 9;
	public static final int VALUE_10 = 10;
	public static final int VALUE_11 = 11;
	public static final int VALUE_12 = 12;
	public static final int VALUE_13 = 13;

	/**
	 * Each constant wraps its matching VALUE_ int; fromValue hands back these same objects.
	 */
	public static final NameSerialNumberID NONE = new NameSerialNumberID(VALUE_NONE);
	public static final NameSerialNumberID ID_1 = new NameSerialNumberID(VALUE_1);
	public static final NameSerialNumberID ID_2 = new NameSerialNumberID(VALUE_2);
	public static final NameSerialNumberID ID_3 = new NameSerialNumberID(VALUE_3);
	public static final NameSerialNumberID ID_4 = new NameSerialNumberID(VALUE_4);
	public static final NameSerialNumberID ID_5 = new NameSerialNumberID(VALUE_5);
	public static final NameSerialNumberID ID_6 = new NameSerialNumberID(VALUE_6);
	public static final NameSerialNumberID ID_7 = new NameSerialNumberID(VALUE_7);
	public static final NameSerialNumberID ID_8 = new NameSerialNumberID(VALUE_8);
	public static final NameSerialNumberID ID_9 = new NameSerialNumberID(VALUE_9);
	public static final NameSerialNumberID ID_10 = new NameSerialNumberID(VALUE_10);
	public static final NameSerialNumberID ID_11 = new NameSerialNumberID(VALUE_11);
	public static final NameSerialNumberID ID_12 = new NameSerialNumberID(VALUE_12);
	public static final NameSerialNumberID ID_13 = new NameSerialNumberID(VALUE_13);

	/**
	 * The initializer is always overwritten by the constructor with the value passed in.
	 */
	private int value = VALUE_NONE;
	
	private NameSerialNumberID (int value)
	{
		this.value = value;
	}
	
	/**
	 * Maps an int to its shared instance, e.g. 7 returns ID_7, so fromValue(7) == ID_7 holds.
	 */
	public static final NameSerialNumberID fromValue(int value)
	{
		switch(value) {
			case VALUE_NONE:
				return NONE ;
			case VALUE_1:
				return ID_1 ;
			case VALUE_2:
				return ID_2 ;			
			case VALUE_3:
				return ID_3 ;	
			case VALUE_4:
				return ID_4 ;				
			case VALUE_5:
				return ID_5 ;					
			case VALUE_6:
				return ID_6 ;						
			case VALUE_7:
				return ID_7 ;							
			case VALUE_8:
				return ID_8 ;								
			case VALUE_9:
				return ID_9 ;	
			case VALUE_10:
				return ID_10 ;	
			case VALUE_11:
				return ID_11 ;	
			case VALUE_12:
				return ID_12 ;	
			case VALUE_13:
				return ID_13 ;	 
			// Any other value, e.g. 0 or 14, fails the assertion and then still returns a fresh
			// instance holding that value. Each such call builds a new object, so two calls with
			// 14 give two distinct instances.
			default: 

				CrystalAssert.ASSERT (false );
				return new NameSerialNumberID(value);
		}
	}	
	
	public int getValue()
	{
		return value;
	}

	
}
