package com.dranetor.reports.queryengine.driver;

import com.dranetor.reports.queryengine.metadata.ResultTable;

/**
 * Encodes a raw value and gives the data a description.
 *
 * 
 */
public class BinaryValue
{
	/**
	 * Both fields start null, so readers must check them before use.
	 */
	public ResultTable descriptor = null;
	public byte[] data = null;
}
