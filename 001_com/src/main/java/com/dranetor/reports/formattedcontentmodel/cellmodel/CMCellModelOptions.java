/*
 * Holds the settings and progress flags for building a cell model. Whether the page header and
 * footer are modelled is fixed at construction. The minimum object width and height default to 100
 * and can be changed later, and the column count starts at 0. The two finished flags start false
 * and can only move to true, so a caller marks the header or footer done once and checks it later.
 */
package com.dranetor.reports.formattedcontentmodel.cellmodel;

/**
 * <p> This class holds the option/configuration settings that control the
 * cell model creation process. </p>
 */
public class CMCellModelOptions
{
	/**
	 * Default for both minimum object width and height; this code does not fix the units.
	 */
	static public final int DefaultDelta = 100;
	private final boolean modelPageHeader;
	private final boolean modelPageFooter;
	/**
	 * Starts at 0; setNColumns stores any value without a check.
	 */
	private int nColumns;
	// Threshold to prevent models including really small objects.
	private int minObjectWidth;
	private int minObjectHeight;

	// Set once the page header / page footer has been modelled.
	private boolean pageHeaderFinished;
	private boolean pageFooterFinished;

	/**
	 * Both arguments are stored as given, and every other field gets the same default as in the
	 * no-argument constructor.
	 */
	public CMCellModelOptions( final boolean _modelPageHeader,
							   final boolean _modelPageFooter )
	{
		this.modelPageFooter = _modelPageFooter;
		this.modelPageHeader = _modelPageHeader;
		pageFooterFinished = false;
		pageHeaderFinished = false;
		minObjectHeight = CMCellModelOptions.DefaultDelta;
		minObjectWidth = CMCellModelOptions.DefaultDelta;
		nColumns = 0;
	}

	/**
	 * Models both the header and the footer, the same as passing true and true to the other
	 * constructor.
	 */
	public CMCellModelOptions()
	{
		modelPageHeader = true;
		modelPageFooter = true;
		pageFooterFinished = false;
		pageHeaderFinished = false;
		minObjectHeight = CMCellModelOptions.DefaultDelta;
		minObjectWidth = CMCellModelOptions.DefaultDelta;
		nColumns = 0;
	}

	public boolean getModelPageHeader()
	{
		return modelPageHeader;
	}

	public boolean getModelPageFooter()
	{
		return modelPageFooter;
	}

	/**
	 * No method sets either finished flag back to false, so a reset needs a new options object.
	 */
	public void setPageHeaderFinished()
	{
		pageHeaderFinished = true;
	}

	public void setPageFooterFinished()
	{
		pageFooterFinished = true;
	}

	public boolean isPageHeaderFinished()
	{
		return pageHeaderFinished;
	}

	public boolean isPageFooterFinished()
	{
		return pageFooterFinished;
	}

	/**
	 * No range check, so zero or negative sizes are stored as given.
	 */
	public void setMinObjectHeight( int minHeight )
	{
		minObjectHeight = minHeight;
	}

	public void setMinObjectWidth( int minWidth )
	{
		minObjectWidth = minWidth;
	}

	public int getMinObjectHeight()
	{
		return minObjectHeight;
	}

	public int getMinObjectWidth()
	{
		return minObjectWidth;
	}

	public int getNColumns()
	{
		return nColumns;
	}

	public void setNColumns( int nColumns )
	{
		this.nColumns = nColumns;
	}
}
