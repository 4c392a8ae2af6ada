/*
 * Defines the shared DirectoryItemType instances, each wrapping an int code, with lookups from a
 * code or a name and back. The codes are not consecutive, so from_int accepts only the eight
 * listed values. toString returns the name that from_string accepts, and DirectoryItem reads its
 * Type element through from_string.
 */
package com.jalrolor.sdk.occa.report.data;

/**
 * The DirectoryItemType type defines what the directory item represents.
 */
public final class DirectoryItemType
{
	public static final int _unknown	= 0;
	public static final int _server	= 1;
	public static final int _folder	= 2;
	public static final int _report	= 4;
	public static final int _connection	= 8;
	public static final int _service	= 16;
	public static final int _allFolders	= 19;
	/**
	 * Equal to Integer.MAX_VALUE.
	 */
	public static final int _all		= 2147483647;

	public static final DirectoryItemType unknown	= new DirectoryItemType(_unknown);
	public static final DirectoryItemType server	= new DirectoryItemType(_server);
	public static final DirectoryItemType folder	= new DirectoryItemType(_folder);
	public static final DirectoryItemType report	= new DirectoryItemType(_report);
	public static final DirectoryItemType connection	= new DirectoryItemType(_connection);
	public static final DirectoryItemType service	= new DirectoryItemType(_service);
	public static final DirectoryItemType allFolders	= new DirectoryItemType(_allFolders);
	public static final DirectoryItemType all		= new DirectoryItemType(_all);

	/**
	 * The initial value is always overwritten by the constructor.
	 */
	private int code = _unknown;

	private DirectoryItemType(final int value)
	{
		this.code = value;
	}

	/**
	 * The case labels are the constants themselves, so only those eight codes map to an instance;
	 * codes in between, such as 3, throw IndexOutOfBoundsException.
	 */
	public static final DirectoryItemType from_int(final int value)
	{
		switch (value)
		{
			case _unknown:
				return unknown;
			case _server:
				return server;
			case _folder:
				return folder;
			case _report:
				return report;
			case _connection:
				return connection;
			case _service:
				return service;
			case _allFolders:
				return allFolders;
			case _all:
				return all;
            default:
                throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * Case-sensitive exact match on the names toString produces. A null name throws
	 * NullPointerException, and any other text throws IndexOutOfBoundsException.
	 */
	public static final DirectoryItemType from_string(final String name)
	{
		if (name.equals("All"))
		{
			return all;
		}
		else if (name.equals("Unknown"))
		{
			return unknown;
		}
		else if (name.equals("Server"))
		{
			return server;
		}
		else if (name.equals("Folder"))
		{
			return folder;
		}
		else if (name.equals("Report"))
		{
			return report;
		}
		else if (name.equals("Connection"))
		{
			return connection;
		}
		else if (name.equals("Service"))
		{
			return service;
		}
		else if (name.equals("AllFolders"))
		{
			return allFolders;
		}
		else
		{
            throw new IndexOutOfBoundsException();
		}
	}

	/**
	 * The inverse of from_string; for example, allFolders gives "AllFolders".
	 */
	public String toString()
	{
		switch (code)
		{
			case _all:
				return "All";
			case _unknown:
				return "Unknown";
			case _server:
				return "Server";
			case _folder:
				return "Folder";
			case _report:
				return "Report";
			case _connection:
				return "Connection";
			case _service:
				return "Service";
			case _allFolders:
				return "AllFolders";
			// Not reached by any instance, since each one is built from a listed code.
			default:
				return null;
		}
	}

	public int value()
	{
		return this.code;
	}
}
