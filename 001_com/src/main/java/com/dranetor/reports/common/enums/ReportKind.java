/*
 * Enumeration of three report layouts as shared instances wrapping int codes 0 to 2, with from_int
 * turning a stored code back into its shared instance.
 */
package com.dranetor.reports.common.enums;

public final class ReportKind
{
	public static final int _columnar = 0;
	public static final int _mailingLabel = 1;
	public static final int _multiColumn = 2;
		
	public static final ReportKind columnar = new ReportKind(_columnar);    
	public static final ReportKind mailingLabel = new ReportKind(_mailingLabel);    
	public static final ReportKind multiColumn = new ReportKind(_multiColumn);    
	    
	private int value = 0;
    
	private ReportKind(int index)
	{    

		this.value = index;
	}

	/**
	 * An unknown code trips the assert only when assertions are enabled, then yields a fresh
	 * instance that is not == to any constant.
	 */
	public final static ReportKind from_int(int _index)
	{
		  switch (_index) {
				case 0: return columnar;        
				case 1: return mailingLabel;        
				case 2: return multiColumn;        
				default: assert false;
			}
		 return new ReportKind(_index);
	}

	public int value()
	{
	  return this.value;
	}        
}
