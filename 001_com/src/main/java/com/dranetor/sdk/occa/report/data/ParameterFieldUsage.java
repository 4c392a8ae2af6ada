/*
 * Describes how a parameter field is used, as bit flags from 0x01 to 0x80, with 0 meaning unknown.
 * Each single flag has a shared instance and a name. from_int, from_string, toInt and toString
 * convert one flag at a time. The two parseUsage overloads turn a combined mask into a
 * comma-separated list of names and back. Unmatched input falls back to unknown or 0 rather than
 * throwing, except toString(int), which returns null.
 */
package com.dranetor.sdk.occa.report.data;

final public class ParameterFieldUsage {

	/**
	 * Each value except _unknown is a distinct single bit, so flags can be summed or ORed into one
	 * mask without overlap.
	 */
	final public static int _unknown = 0; 
	final public static int _inUse = 0x00000001; 
	final public static int _notInUse = 0x00000002; 
	final public static int _currentValuesProvidedByServer = 0x00000004;
	final public static int _shownOnPanel = 0x00000008;
	final public static int _editableOnPanel = 0x00000010;
	final public static int _dataFetching = 0x00000020;
	final public static int _isLinked = 0x00000040;
	final public static int _affectsSavedDataSelection = 0x00000080;


	final public static ParameterFieldUsage unknown = new ParameterFieldUsage(_unknown); 
	final public static ParameterFieldUsage inUse = new ParameterFieldUsage(_inUse); 
	final public static ParameterFieldUsage notInUse = new ParameterFieldUsage(_notInUse); 
	
	final public static ParameterFieldUsage currentValuesProvidedByServer = new ParameterFieldUsage(_currentValuesProvidedByServer);
	final public static ParameterFieldUsage shownOnPanel = new ParameterFieldUsage(_shownOnPanel);
	final public static ParameterFieldUsage editableOnPanel = new ParameterFieldUsage(_editableOnPanel);
	final public static ParameterFieldUsage dataFetching = new ParameterFieldUsage(_dataFetching);
	final public static ParameterFieldUsage isLinked = new ParameterFieldUsage(_isLinked);
	final public static ParameterFieldUsage affectsSavedDataSelection = new ParameterFieldUsage(_affectsSavedDataSelection);




	private ParameterFieldUsage(int code) {
		this.flags = code;
	}

	private int flags = 0;

	final public static ParameterFieldUsage from_int(int code_)
	{
		// Only exact single-flag values match. A combined mask such as 9 falls through to unknown,
		// even though each of its bits is a valid flag.
		switch (code_)
		{
		case _unknown: return unknown;
			case _inUse: return inUse;		
			case _notInUse: return notInUse;		
			case _currentValuesProvidedByServer: return currentValuesProvidedByServer;
			case _shownOnPanel: return shownOnPanel;
			case _editableOnPanel: return editableOnPanel;
			case _dataFetching: return dataFetching;
			case _isLinked: return isLinked;
			case _affectsSavedDataSelection: return affectsSavedDataSelection;
		}
		// never should happen, so defaulting to unknown
		return unknown;
	}

	/**
	 * Name used for this flag in both directions. Unlike the other names it is held in a constant,
	 * which from_string, toInt and toString all share.
	 */
	final private static String affectsSavedDataSelectionTag = "AffectsSavedDataSelectionString";

	final public static ParameterFieldUsage from_string(String code_)
	{

		if (code_.equals("Unknown"))
		return unknown;
		else if (code_.equals("InUse"))
		return inUse;
		else if (code_.equals("NotInUse"))
		return notInUse;
		else if (code_.equals("CurrentValuesProvidedByServer"))
		return currentValuesProvidedByServer;
		else if (code_.equals("ShownOnPanel"))
		return shownOnPanel;
		else if (code_.equals("EditableOnPanel"))
		return editableOnPanel;
		else if (code_.equals("DataFetching"))
		return dataFetching;
		else if (code_.equals("IsLinked"))
		return isLinked;
		else if (code_.equals(affectsSavedDataSelectionTag))
		return affectsSavedDataSelection;
		

		// default to unknown.
		return unknown;

	}

	final public static int toInt(String code_)
	{
		// Returns the bit for one exact, case-sensitive name. An unmatched name, the empty string
		// included, gives 0, the unknown value.
		if (code_.equals("Unknown"))
		return _unknown;
		else if (code_.equals("InUse"))
		return _inUse;
		else if (code_.equals("NotInUse"))
		return _notInUse;
		else if (code_.equals("CurrentValuesProvidedByServer"))
		return _currentValuesProvidedByServer;
		else if (code_.equals("ShownOnPanel"))
		return _shownOnPanel;
		else if (code_.equals("EditableOnPanel"))
		return _editableOnPanel;
		else if (code_.equals("DataFetching"))
		return _dataFetching;
		else if (code_.equals("IsLinked"))
		return _isLinked;
		else if(code_.equals(affectsSavedDataSelectionTag))
		return _affectsSavedDataSelection;
	
		

		// default to unknown.
		return unknown.flags;

	}


	final public static String toString(int flags_)
	{
		// Names only 0 and single flags. A mask with more than one bit set, such as 3, returns
		// null.
		switch (flags_)
		{
		case _unknown: return "Unknown";
			case _inUse: return "InUse";
			case _notInUse: return "NotInUse";
			case _currentValuesProvidedByServer: return "CurrentValuesProvidedByServer";
			case _shownOnPanel: return "ShownOnPanel";
			case _editableOnPanel: return "EditableOnPanel";
			case _dataFetching: return "DataFetching";
			case _isLinked: return "IsLinked";
			case _affectsSavedDataSelection: return affectsSavedDataSelectionTag;
			
		}
		return null;
	}

	public String toString()
	{
		return toString(flags);
	}

	public int value()
	{
		return flags;
	}

	final public static String parseUsage(int code)
	{
		String result = "";
		int runningTotal = code;
		String seperator = ",";
		// Takes bits from 0x80 down to 1, highest first. For example, 9 gives
		// "ShownOnPanel,InUse", and 0 falls through to "Unknown".
		for (int index = 0x80; index >= 1; index/=2)
		{
			// A bit is taken when the remaining total is at least that bit. A negative code
			// therefore takes no bit and yields the name of zero.
			if (runningTotal-index>=0)
			{
				runningTotal -= index;
				if (result.length() == 0)   // first string item
					result = toString(index);
				else    // add the rest of 'em
					result += seperator+toString(index);
			}
		}
		// if nothing, use the name of zero
		if (result.length()==0)
			result=ParameterFieldUsage.toString(0);
		return result;

	}


	public final static int parseUsage(String parmFieldFlags)
	{
		// parse out the comma-separated flags.
		int total = 0;
		int fieldlen = 0;
		int from = 0;
		
		int comma = (int) ',';
		int len = parmFieldFlags.length();
		boolean done = false;
		while (!done)
		{
			// Each pass reads the text up to the next comma, or to the end when no comma is left,
			// and the next pass starts just after it.
			int comma_index =  fieldlen = parmFieldFlags.indexOf(comma, from);
			if (comma_index < 0)
				comma_index = len;
			
			String nxt = parmFieldFlags.substring(from, (comma_index));
			// trim
			nxt = nxt.trim();
			// Each trimmed name is converted with toInt and added to the total. InUse,
			// ShownOnPanel gives 1 plus 8, so 9. Unknown or empty names add 0. A repeated name is
			// added twice, so InUse,InUse gives 2.
			int val = toInt(nxt);
			total += val;
			
			from = comma_index +1;
			// Stops once the start reaches or passes the end, so a trailing comma adds nothing. An
			// empty string is read once as an empty name and gives 0.
			if (from >=len)
				done =true;
			
		}
		return total;
	}
}
