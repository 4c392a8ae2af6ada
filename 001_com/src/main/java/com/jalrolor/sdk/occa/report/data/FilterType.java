/*
 * Type-safe enumeration of filter kinds, each a shared constant holding an int code, with
 * conversions from int codes and from the names used in XML.
 */
package com.jalrolor.sdk.occa.report.data;

public final class FilterType
{

	private FilterType(int typeValue)
	{
    value = typeValue;
  }

  public static final int _unknown = -1;
	public static final FilterType unknown = new FilterType(_unknown);
  public static final int _group = 0;
	public static final FilterType group = new FilterType(_group);
  public static final int _record = 1;
	public static final FilterType record = new FilterType(_record);
  public static final int _viewTime = 2;
	public static final FilterType viewTime = new FilterType(_viewTime);

  /**
   * Codes outside -1 to 2 throw IndexOutOfBoundsException; for example from_int(1) returns record.
   */
  static public final FilterType from_int(int typeValue)
	{
	  FilterType type;
	  switch(typeValue)
	  {
	  case _unknown:
	  type = FilterType.unknown;
	  break;
	  case _group:
	  type = FilterType.group;
	  break;
	  case _record:
	  type = FilterType.record;
	  break;
	  case _viewTime:
	  type = FilterType.viewTime;
	  break;
	  default:
    throw new IndexOutOfBoundsException();
	  }
		return type;
	}


  static public final FilterType from_string(String text)
	{

	  // Matching is exact and case-sensitive: "group" or any unlisted name throws
	  // IndexOutOfBoundsException, and null text fails on the equals call.
	  if(text.equals("Group")){ return group; }
	  else{if(text.equals("Record")){ return record; }
	  else{if(text.equals("ViewTime")){ return viewTime;}
	  else{if (text.equals("Unknown")){ return unknown;}
	  else{
	    throw new IndexOutOfBoundsException();}}}}
	}

	public final String toString()
	{
	  // Produces the same names from_string accepts, so a value round-trips through XML.
	  switch(this.value)
	  {
	  case _unknown: return "Unknown";
	  case _group:   return "Group";
	  case _record:  return "Record";
	  case _viewTime: return "ViewTime";
	  }
		return null;
  }

  public int value()
  {
    return this.value;
  }

  private int value = _unknown;

}
