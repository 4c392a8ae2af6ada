package com.torvevia.priterio.viewer.core;

/**
 * ExportFormatInfo describes the attributes of an
 * export format.
 */
public class ExportFormatInfo 
{
	/**
	 * The format number.
	 */
	private int formatN;
	
	/**
	 * The format name.
	 */
	private String formatName;
	
	/**
	 * Extension on file name used by format.
	 */
	private String extension;
	
	/**
	 * Whether the format supports page ranges.
	 */
	private boolean supportsPageRanges;

	/**
	 * Constructor method. 
	 */
	public ExportFormatInfo(int formatN, String formatName, String extension,
									  boolean supportsPageRanges)
	{
		this.formatN = formatN;
		this.formatName = formatName;
		this.extension = extension;
		this.supportsPageRanges = supportsPageRanges;
	}

	/**
	 * The format number. 
	 */
	public int getFormatN()
	{
		return formatN;
	}

	/**
	 * The format name string. 
	 */
	public String getFormatName()
	{
		return formatName;
	}

	/**
	 * The file extension.
	 */
       
	public String getExtension()
	{
		return extension;
	}

	/**
	 * Does this format support retrieval of specific pages?
	 */
	public boolean formatSupportsPageRanges()
	{
		return supportsPageRanges;
	}
}
