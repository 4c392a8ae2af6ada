/*
 * Wraps a subreport that is laid out inside its parent as one formatted object, whose contents
 * live in a single FormattedColumn. The column is attached once after construction. Until then,
 * placement below the top returns null, and painting, text search, section collection and
 * preparing the column are skipped. prepare registers the font colour and this object with the
 * EncapsulationInfo, and encapsulate later looks both up by index, so prepare must run first on
 * the same info object.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.FindTextOptions;
import com.dranetor.reports.reportdefinition.FontColourProperties;
import com.dranetor.reports.reportdefinition.SubreportObject;
import com.dranetor.reports.reportdefinition.SubreportProperties;

import java.awt.Graphics2D;
import java.util.List;
import java.util.Stack;

/**
 * Describes a subreport that is embedded in-place within its parent.
 */
public class FormattedInPlaceSubreportObject extends FormattedReportObject implements IFormattedSubreportObject
{
	/**
	 * Registered with the EncapsulationInfo in prepare and written by its index in encapsulate.
	 */
	private final FontColourProperties fontColour;
	/**
	 * Only its name is used here: it is stored in the record and returned by getSubreportName.
	 */
	private final SubreportProperties subreportProperties;
	/**
	 * Null until setContainingColumn is called; every method that reaches into the column checks
	 * for null first.
	 */
	private FormattedColumn containingColumn;
	
	
	/**
	 * Creates the formatted subreport object at the given data position.
	 */
	protected FormattedInPlaceSubreportObject(FormattedObjectState obr, FormattedObjectState parent, SubreportObject sro, FormattingContext.SubreportObjectProperties properties, DataPosition dataPosition)
	{
		super(obr,parent, sro, properties);
		this.dataPosition = dataPosition;

		fontColour = properties.getFontProperties();
		subreportProperties = properties.getSubreportProperties();
	}

	
	/**
	 * Sets the column holding the formatted subreport; it can only be set once.
	 * @param col the formatted column.
	 */
	void setContainingColumn(FormattedColumn col)
	{
		// A second call throws even when it passes the same column, so the column is fixed for the
		// life of this object.
		if (this.containingColumn != null)
		{
			throw new IllegalStateException("Cannot change formatted column for in-place subreport.");
		}
		this.containingColumn = col;
	}
	
	
	@Override
	public String toString()
	{
		return "Formatted in-place subreport object (" + reportObject.getName() + ")";
	}
	
	
	@Override
	public SubreportObject getSubreportObject()
	{
		return (SubreportObject) getReportObject();
	}
	
	public IFormattedObjectContainer getContainer()
	{
		return this.containingColumn;
	}
	
	@Override
	public FormattedObjectState placeAt(int yPosition)
	{
		// A position at or below zero falls back to the base placement; only positive positions
		// reach the column.
		if (yPosition <= 0)
		{
			return super.placeAt(yPosition);
		}
		
		if (containingColumn == null)
		{
			return null;
		}
		// The position is checked against the column's width; at or past it, null is returned and
		// no state is changed.
		if (yPosition >= containingColumn.getSize().getWidth())
		{
			return null;
		}
		
		// This object is marked unfinished and sized from the position before the column is asked
		// to place its contents.
		this.finished = false;
		setWidthOnly(yPosition);
		
		
		// get the result and make sure it's the correct height before returning it
		FormattedContainerHorizontalState state = (FormattedContainerHorizontalState) containingColumn.placeAt(yPosition);
		// The column may return null. Otherwise its state takes this object's height before being
		// applied back to the column, so the container and this object agree on height.
		if (state != null)
		{
			// set the correct height
			state.setContainerHeight(this.getHeight());
			containingColumn.applyState(state);
		}
		return state;
	}
	

	
	
	
	
	@Override
	public void prepare(EncapsulationInfo ei) throws EncapsulationException 
    { 
        // The smart-viewer flag is turned off only while the base class prepares, then restored,
        // so the later registrations and the column see the caller's setting.
        boolean smartViewer = ei.isSmartViewer();
        ei.setSmartViewer(false);
		super.prepare(ei);
		ei.setSmartViewer(smartViewer);
		ei.addFontColour(this.fontColour);
		// These registrations supply the indices that encapsulate looks up and asserts are
		// present.
		ei.addSubreport(this);
		if (containingColumn != null)
		{
			containingColumn.prepare(ei);	
		}
    }

	
	@Override
	protected void renderForeground(Graphics2D g2d)
	{
		if (containingColumn != null)
		{
			containingColumn.paint(g2d);
		}
	}


	@Override
	public void encapsulate(EncapsulationInfo ei, ITslvOutputRecordArchive arc) throws EncapsulationException, ArchiveException
	{
		// we store the base class first, followed by the subreport object.
		arc.startRecord(66, ei.getStreamVersion(), 2);
	
		super.encapsulate(ei, arc);
		int index = ei.getFontColourIndex(this.fontColour);
		CrystalAssert.ASSERT(index != -1, "FontColour not found in encapInfo");
		arc.storeInt16Compressed(index);
		
		index = ei.getSubreportIndex(this);
		CrystalAssert.ASSERT(index != -1, "Subreport object not found in encapInfo");
		arc.storeInt16Compressed(index);
		
		storeText(arc);
		arc.storeString(this.getHyperlink());
		
		arc.storeString(this.subreportProperties.getName());
	
		this.encapsulateFormatProperties(ei,arc);
		
		arc.endRecord();	
	}


	@Override
	public boolean containsText(Stack<Integer> currentPosition, FindTextOptions search, String text)
	{
		if (this.containingColumn != null)
		{
			return this.containingColumn.containsText(currentPosition, search, text);
		}
		// With no column attached there is nothing to search.
		return false;
	}


	@Override
	public String getSubreportName()
	{
		return subreportProperties.getName();
	}
	
	


	/**
	 * @return true, as children are constrained to the parent.
	 */
	boolean areChildrenConstrained()
	{
		return true;
	}


    public void formatSections(List<FormattedSection> formattedSections)
    {
        if (containingColumn != null)
        {
            // Appends the column's sections to the caller's list; with no column the list is left
            // unchanged.
            containingColumn.collectSections(formattedSections);
        } 
    }
}
