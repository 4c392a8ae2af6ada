/*
 * Type-safe enumeration of eight query kinds, coded 0 to 7, with one shared instance per known
 * code. fromValue maps a code to its instance and, for an unknown code, asserts and returns a new
 * instance carrying that code, while fromCode throws instead. The CODE_ constants and getCode
 * duplicate the VALUE constants and getValue. Since equals is not overridden, known kinds can be
 * compared by reference, but an instance made for an unknown code equals none of the constants.
 */
package com.dranetor.reports.queryengine;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Kind of query.
 */
public final class QueryType
{
	/**
	 * The codes run without gaps from 0 to 7, and isValidValue, fromValue and toString each list
	 * the same eight, so a new kind must be added to all three.
	 */
	public static final int UNKNOWN_VALUE				= 0;		// cUnknown
	public static final int COMPOSITE_QUERY_VALUE				= 1;		// cCompositeQuery
	public static final int CONSTRUCTED_COMMAND_VALUE			= 2;		// cConstructedCommand
	public static final int CUSTOM_COMMAND_VALUE				= 3;		// cCustomCommand
	public static final int STORED_PROCEDURE_VALUE=				4;		// cStoredProcedure 
	public static final int OPEN_TABLE_VALUE						= 5;		// cOpenTable       
	public static final int ATTACH_TO_ROWSET_VALUE				= 6;		// cAttachToRowset 
	public static final int OPEN_CHILD_ROWSET_VALUE				= 7;		// cOpenChildRowset
	
	public static final QueryType UNKNOWN = new QueryType(UNKNOWN_VALUE);
	public static final QueryType COMPOSITE_QUERY = new QueryType(COMPOSITE_QUERY_VALUE);
	public static final QueryType CONSTRUCTED_COMMAND = new QueryType(CONSTRUCTED_COMMAND_VALUE);
	public static final QueryType CUSTOM_COMMAND = new QueryType(CUSTOM_COMMAND_VALUE);
	public static final QueryType STORED_PROCEDURE = new QueryType(STORED_PROCEDURE_VALUE);
	public static final QueryType OPEN_TABLE = new QueryType(OPEN_TABLE_VALUE);
	public static final QueryType ATTACH_TO_ROWSET = new QueryType(ATTACH_TO_ROWSET_VALUE);
	public static final QueryType OPEN_CHILD_ROWSET = new QueryType(OPEN_CHILD_ROWSET_VALUE);

	/**
	 * @param value
	 */
	private QueryType(int value)
	{
		// The constructor is private, so instances come only from the constants above and from the
		// default branch of fromValue.
		this.value = value;
	}
	
	public static QueryType fromValue(int value)
	{
		switch (value)
		{
		case UNKNOWN_VALUE:
			return UNKNOWN;
		case COMPOSITE_QUERY_VALUE:
			return COMPOSITE_QUERY;
		case CONSTRUCTED_COMMAND_VALUE:
			return CONSTRUCTED_COMMAND;
		case CUSTOM_COMMAND_VALUE:
			return CUSTOM_COMMAND;
		case STORED_PROCEDURE_VALUE:
			return STORED_PROCEDURE;
		case OPEN_TABLE_VALUE:
			return OPEN_TABLE;
		case ATTACH_TO_ROWSET_VALUE:
			return ATTACH_TO_ROWSET;
		case OPEN_CHILD_ROWSET_VALUE:
			return OPEN_CHILD_ROWSET;
		default:
			CrystalAssert.ASSERT(false);
			// Example: fromValue(9) asserts, then returns a QueryType whose getValue is 9 and
			// whose toString also asserts and returns an empty string.
			return new QueryType(value);
		}
	}
	
	public static boolean isValidValue(int value)
	{
		switch (value)
		{
		case UNKNOWN_VALUE:
		case COMPOSITE_QUERY_VALUE:
		case CONSTRUCTED_COMMAND_VALUE:
		case CUSTOM_COMMAND_VALUE:
		case STORED_PROCEDURE_VALUE:
		case OPEN_TABLE_VALUE:
		case ATTACH_TO_ROWSET_VALUE:
		case OPEN_CHILD_ROWSET_VALUE:
			return true;
		default:
			return false;
		}
	}

	public int getValue()
	{
		return value;
	}

	public static final int CODE_UNKNOWN = UNKNOWN_VALUE;
	public static final int CODE_COMPOSITE_QUERY = COMPOSITE_QUERY_VALUE;
	public static final int CODE_CONSTRUCTED_COMMAND = CONSTRUCTED_COMMAND_VALUE;
	public static final int CODE_CUSTOM_COMMAND = CUSTOM_COMMAND_VALUE;
	public static final int CODE_STORED_PROCEDURE = STORED_PROCEDURE_VALUE;
	public static final int CODE_OPEN_TABLE = OPEN_TABLE_VALUE;
	public static final int CODE_ATTACH_TO_ROWSET = ATTACH_TO_ROWSET_VALUE;
	public static final int CODE_OPEN_CHILD_ROWSET = OPEN_CHILD_ROWSET_VALUE;

	/**
	 * Same as fromValue for a known code; an unknown code throws IndexOutOfBoundsException.
	 */
	public static QueryType fromCode(int code)
	{
		// fromCode(9) throws here, before fromValue could assert or allocate an instance.
		if (!isValidValue(code))
			throw new IndexOutOfBoundsException();
		return fromValue(code);
	}

	public static boolean isValidCode(int code)
	{
		return isValidValue(code);
	}

	public int getCode()
	{
		return value;
	}
	
	/**
	 * Returns the value as a string.
	 */
	@Override
	public String toString() {
		switch (this.value) {
		
			case UNKNOWN_VALUE:
				return "unknown";
			case COMPOSITE_QUERY_VALUE:
				return "compositeQuery";
			case CONSTRUCTED_COMMAND_VALUE:
				return "constructedCommand";
			case CUSTOM_COMMAND_VALUE:
				return "customCommand";
			case STORED_PROCEDURE_VALUE:
				return "storedProcedure";
			case OPEN_TABLE_VALUE:
				return "openTable";
			case ATTACH_TO_ROWSET_VALUE:
				return "attachToRowset";
			case OPEN_CHILD_ROWSET_VALUE:
				return "openChildRowset";
			default :
				CrystalAssert.ASSERT(false);
				return "";
		}	
	}
	
	private final int value;

}
