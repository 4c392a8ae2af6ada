/*
 * Abstract base for report parts. It holds the owning document, an alignment defaulting to
 * FIRST_VALUE and a line width defaulting to 0. Subclasses supply content, format, kind code,
 * section basis, reference collection and serialization. By default a part is not resizable, is
 * splittable, and clearCache does nothing.
 */
package com.dranetor.reports.reportdefinition;

import java.util.Set;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;

public abstract class ReportPartBase implements com.dranetor.reports.common.ReportSerializable
{
	public int getLineWidth()
	{
		return lineWidth;
	}


	public abstract boolean hasContent();


	public boolean isResizable()
	{
		return false;
	}


	public abstract FieldSourceKind getFormat();


	public ReportPositionType getAlignment()
	{
		return alignment;
	}


	void setAlignment(ReportPositionType newSetting)
	{
		alignment = newSetting;
	}


	com.jalrolor.reports.reportdefinition.ReportDefinition getDocument()
	{
		return document;
	}


	abstract int getKindCode();


	public void clearCache()
	{
	}


	/**
	 * A null pair resets the line width to 0; otherwise the line width takes the pair's nesting
	 * level.
	 */
	public void setLineWidth(AreaPair areaPair)
	{
		if(areaPair == null)
			lineWidth = 0;
		else
			lineWidth = areaPair.getNestingLevel();
	}


	public abstract void collectReferences(Set set, DependencyCollector dc);


	public abstract boolean isSectionBased();


	public boolean isSplittable()
	{
		return true;
	}


	public abstract void write(ITslvOutputRecordArchive binaryWriter, com.jalrolor.reports.reportdefinition.ReportDefinition reportDocument2)
	throws ReportException, ArchiveException;


	protected ReportPositionType alignment = ReportPositionType.FIRST_VALUE;


	protected int lineWidth = 0;


	protected com.jalrolor.reports.reportdefinition.ReportDefinition document;


	/**
	 * Package-private, so only subclasses in this package can construct a part.
	 */
	ReportPartBase(com.jalrolor.reports.reportdefinition.ReportDefinition theDocument)
	{
		document = theDocument;
	}

}
