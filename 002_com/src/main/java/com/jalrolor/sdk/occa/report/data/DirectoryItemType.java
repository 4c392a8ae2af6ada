/*
 * Defines the kinds of directory item as bit-flag codes, together with combined masks for
 * filtering. As with the other enum-style classes, only the static constants exist and they are
 * compared by identity. The parsers accept exactly the listed codes and names.
 */
package com.jalrolor.sdk.occa.report.data;

public final class DirectoryItemType
{
	 public static final int _unknown = 0;

	 /**
	  * Each single kind takes its own bit (1, 2, 4, 8, 16), so kinds can be OR-ed into masks.
	  * Unknown is 0 and sets no bit.
	  */
	 public static final int _server = 1;

	 public static final int _folder = 2;

	 public static final int _report = 4;

	 public static final int _connection = 8;

	 public static final int _service = 16;

	 /**
	  * Combines server, folder and service: 1 | 2 | 16 = 19. Report and connection are not part of
	  * this mask.
	  */
	 public static final int _allFolders = _server | _folder | _service;

	 /**
	  * Integer.MAX_VALUE sets all 31 non-sign bits, so this mask covers every single-kind bit.
	  */
	 public static final int _all = Integer.MAX_VALUE;
 

	public static final DirectoryItemType unknown = new DirectoryItemType(_unknown);

	public static final DirectoryItemType server = new DirectoryItemType(_server);

	public static final DirectoryItemType folder = new DirectoryItemType(_folder);

	public static final DirectoryItemType report = new DirectoryItemType(_report);

	public static final DirectoryItemType connection = new DirectoryItemType(_connection);

	public static final DirectoryItemType service = new DirectoryItemType(_service);

	public static final DirectoryItemType allFolders = new DirectoryItemType(_allFolders);

	public static final DirectoryItemType all = new DirectoryItemType(_all);


	/**
	 * Matches only the eight defined codes and does no bit decomposition. For example, 3 (server |
	 * folder) throws IndexOutOfBoundsException.
	 */
	public static final DirectoryItemType from_int(int value)
	{
	switch (value)
			{
				case _unknown : return unknown; 
				case _server : return server; 
				case _folder : return folder; 
				case _report : return report; 
				case _connection : return connection; 
				case _service : return service; 
				case _allFolders : return allFolders; 
				case _all : return all; 
				default : throw new IndexOutOfBoundsException();
			}
	}

	/**
	 * Exact, case-sensitive names, the same strings toString returns. Anything else throws
	 * IndexOutOfBoundsException, and null throws NullPointerException.
	 */
	public static final DirectoryItemType from_string(String value)
	{
	if(value.equals("All")){
				return all;
			}
	else if( value.equals("Unknown")){
				return unknown;
			}
	else if( value.equals("Server")){
				return server;
			}
	else if( value.equals("Folder")){
				return folder;
			}
	else if( value.equals("Report")){
				return report;
			}
	else if( value.equals("Connection")){
				return connection;
			}
	else if( value.equals("Service")){
				return service;
			}
	else if( value.equals("AllFolders")){
				return allFolders;
			}
	else{
				throw new IndexOutOfBoundsException();
			}
	}

	/**
	 * The null default cannot be reached, because the private constructor is only ever called with
	 * the listed codes.
	 */
	@Override
	public String toString()
	{
	switch (_value)
			{
				case _unknown : return "Unknown"; 
				case _server : return "Server"; 
				case _folder : return "Folder"; 
				case _report : return "Report"; 
				case _connection : return "Connection"; 
				case _service : return "Service"; 
				case _allFolders : return "AllFolders"; 
				case _all : return "All"; 
				default : return null;
			}
	}


public int value() {
return(this._value);
}

	private DirectoryItemType(int value)
	{
		_value = value;
	}

	private int _value;
}
