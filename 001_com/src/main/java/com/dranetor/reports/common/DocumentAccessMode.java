/*
 * Type-safe enumeration of the four ways a document file can be opened, each with an int code, a
 * display name and the open-mode string given to RandomAccessPOIFileSystem. The constructor is
 * private and only these four instances are made, so callers compare modes by reference.
 */
package com.dranetor.reports.common;

public class DocumentAccessMode
{
	public static final int READ_WRITE_CODE = 1;
	public static final int READ_ONLY_CODE = 2;
	public static final int READ_ONLY_DENY_WRITE_CODE = 3;
	public static final int READ_ONLY_DISCARD_DATA_CODE = 4;
	public static final DocumentAccessMode READ_WRITE = new DocumentAccessMode(1);
	public static final DocumentAccessMode READ_ONLY = new DocumentAccessMode(2);
	public static final DocumentAccessMode READ_ONLY_DENY_WRITE = new DocumentAccessMode(3);
	public static final DocumentAccessMode READ_ONLY_DISCARD_DATA = new DocumentAccessMode(4);
	protected int code = 0;

	private DocumentAccessMode(int code)
	{
		this.code = code;
	}

	public int getCode()
	{
		return this.code;
	}

	public String toString()
	{
		String text;
		switch(this.code)
		{
			case 1:
				text = "Read/Write";
				break;
			case 2:
				text = "Read Only";
				break;
			case 3:
				text = "Read Only Deny Write";
				break;
			case 4:
				text = "Read Only Discard Data";
				break;
			default:
				throw new IndexOutOfBoundsException();
		}

		return text;
	}

	/**
	 * Only READ_WRITE maps to "rw"; the three read-only modes share "r" and differ only in how
	 * Document.loadFromFile treats them.
	 */
	public String getOpenMode()
	{
		String openMode;
		switch(this.code)
		{
			case 1:
				openMode = "rw";
				break;
			case 2:
			case 3:
			case 4:
				openMode = "r";
				break;
			default:
				throw new IndexOutOfBoundsException();
		}

		return openMode;
	}
}
