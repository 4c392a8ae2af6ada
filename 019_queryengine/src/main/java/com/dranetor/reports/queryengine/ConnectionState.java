/*
 * Defines three shared connection states (open, closed, opening), each tied to an int code. The
 * private constructor means only these three instances exist, so states can be compared with ==,
 * as QuerySession.findMatchingRecord does. fromCode maps a code back to its shared instance, and
 * toString gives the lowercase name.
 */
package com.dranetor.reports.queryengine;

/*
 * connection status for query table record sessions
 */
public final class ConnectionState
{
	public final static int OPEN_CODE = 0;
	public final static int CLOSED_CODE = 1;
	public final static int OPENING_CODE = 2;
	
	public final static ConnectionState OPEN = new ConnectionState(OPEN_CODE);
	public final static ConnectionState CLOSED = new ConnectionState(CLOSED_CODE);
	public final static ConnectionState OPENING = new ConnectionState(OPENING_CODE);

	private ConnectionState(int code)
	{
		this.code = code;
	}
	public static final ConnectionState fromCode(int code)
		throws IndexOutOfBoundsException
	{
		switch (code)
		{
			case OPEN_CODE:
				return OPEN;
			case CLOSED_CODE:
				return CLOSED;
			case OPENING_CODE:
				return OPENING;
		}
		
		// Any code other than 0, 1 or 2 reaches this throw.
		throw new IndexOutOfBoundsException();
	}
	
	public int getCode()
	{
		return code;
	}
	
	/**
	 * Starts as OPEN_CODE, but the constructor overwrites it every time.
	 */
	private int code = OPEN_CODE;
	
	public String toString()
	{
		switch (code)
		{
			case OPEN_CODE:
				return "open";
			case CLOSED_CODE:
				return "closed";
			case OPENING_CODE:
				return "opening";
		}
		return "";
	}
}
