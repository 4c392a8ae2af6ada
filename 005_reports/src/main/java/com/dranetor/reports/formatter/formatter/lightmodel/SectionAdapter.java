/*
 * Adapts a report section's border object to the content model, both as a section and, when
 * visible in a group area, as group info. Sizes, names and flags are read from the border object,
 * its top border and its data area. Layout runs the shared cell layout and may add a line at the
 * section's bottom edge. It then narrows the object's lines to the section's own height and marks
 * those lines with the background colour.
 */
package com.dranetor.reports.formatter.formatter.lightmodel;

import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.ScreenPoint;
import com.dranetor.reports.common.enums.AreaPairKind;
import com.dranetor.reports.common.logging.ILoggerService;
import com.dranetor.reports.common.logging.LogLevel;
import com.dranetor.reports.formattedcontentmodel.FormattedObjectType;
import com.dranetor.reports.formattedcontentmodel.IFCMGroupInfo;
import com.dranetor.reports.formattedcontentmodel.IFCMLineContents;
import com.dranetor.reports.formattedcontentmodel.IFCMSection;
import com.dranetor.reports.formatter.formatter.objectformatter.BorderObject;
import com.dranetor.reports.reportdefinition.AreaData;
import com.dranetor.reports.reportdefinition.ReportDefinition;

import java.awt.Color;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

/**
  * This class an adapter for the <code>BorderObject</code> of a section of the report.
  */
class SectionAdapter extends FormatterObject implements IFCMSection, IFCMGroupInfo
{
	final BorderObject section;
		
	public SectionAdapter( BorderObject section, 
						   ScreenPoint origin,
						   ILoggerService logger )
		{
		super( section, origin, logger );
		this.section = section;
		if ( this.logger.isEnabled( LogLevel.DEBUG ))
			this.logger.logDebugMessage( "FCM: section object is being created" );
		}
		
	public Color getBackgroundColour()
		{
		return this.section.getBackgroundColor();
		}

	public AreaPairKind getSectionType()
		{
		return this.section.getAreaPairKind();
		}

	public boolean isLongSection()
		{
		return this.section.hasChildren();
		}

	public TwipSize getSize()
		{
		return this.section.getSize();
		}

	public TwipSize getFullSize()
		{
		return this.section.getDisplayedSize();
		}

	public FormattedObjectType getObjectType()
		{
		if ( this.logger.isEnabled( LogLevel.DEBUG ))
			this.logger.logDebugMessage(this.logger.getSharedStringBuffer().reset().append("FCM: object type is: ").append(FormattedObjectType.section));
		return FormattedObjectType.section;
		}
		
	public int getDefaultsVector()
		{
		// The defaults vector and the CSS class are both taken from the top border only.
		return this.section.getTopBorder().getDefaultsVector();
		}
	
	public java.lang.String getCssClass()
		{ 
		return this.section.getTopBorder().getCssClass(); 
		}
        
	public String getName()
		{
		if ( this.logger.isEnabled( LogLevel.DEBUG ))
			this.logger.logDebugMessage(this.logger.getSharedStringBuffer().reset().append("FCM: section object: name is ").append( this.section.getSectionKey() ));
			
		return this.section.getSectionKey();
		}

	public boolean isUnderlayed()
		{
		return this.section.needsReformat();
		}

	public boolean isHeader()
		{
		return this.section.isLayoutFlag();
		}

	public IFCMLineContents layout( SortedMap mapLines, 
									SortedMap mapColumns, 
									int maxDepth,
									int xLocation,
									int yLocation )
		{
		super.layout( mapLines, mapColumns, maxDepth, xLocation, yLocation );
	
		extendColumns( mapColumns, maxDepth );
	
		// When newFlag is set and no line exists from the bottom edge up to maxDepth below it, a
		// line is added at the bottom edge; for example, y 100 and height 50 check keys 150 to 159
		// and, if none are found, add a line at 150.
		if (  this.newFlag 	&& 
			this.lines.subMap( new Integer(this.location.y + getCellSize().cy), new Integer(this.location.y + getCellSize().cy + maxDepth)).size() == 0 )
			{
			this.placeLine(new ContentLine(this.location.y + getCellSize().cy, 0), maxDepth, false);
			}
		
		int compensation = 0;
		// Compensation trims maxDepth off the end of the range only when the section is taller
		// than maxDepth; otherwise the whole height is kept.
		if (maxDepth < getCellSize().cy)
			compensation = maxDepth;
		
		// This replaces the lines field with a view over allLines; with y 100, height 50 and
		// maxDepth 10, it covers keys 100 to 139.
		this.lines = allLines.subMap(new Integer(this.location.y), new Integer(this.location.y + this.getCellSize().cy - compensation));
		
		if ( getBackgroundColour() != null )
			{
			// iterate through all the lines of the object
			for ( Map.Entry entry : (Set<Map.Entry>) this.lines.entrySet() )
				{
				ContentLine fl = (ContentLine) entry.getValue();
				// The background goes to lines more than maxDepth from the bottom edge; in the
				// example above, the line at 139 is 11 away from 150 and qualifies.
				if ( Math.abs(this.location.y + getCellSize().cy - fl.getYOffset()) > maxDepth )
					fl.addBackground(this);
				}
			}
		
		return this;
		}

	
	/**
	 * Returns this object when the section is visible and belongs to a group area, otherwise null
	 */
	public IFCMGroupInfo getGroupInfo()
		{
		// visible comes from the superclass; both conditions must hold, otherwise null is
		// returned.
		if ( visible && this.section.getDataArea().getArea().isGroupArea() )
			return this;
		
		return null;
		}

	public int getGroupLevel()
		{
		return this.section.getGroupPath().getLevel();
		}

	public int getGroupDepth()
		{
		AreaData sft = this.section.getDataArea().getArea().getAreaData();
		int compositeDepth = 0;
		// A report-level area is checked first, and its depth is its index plus one, so index 2
		// gives 3. A sortable area uses the report definition's object count plus one. Any other
		// area gives 0.
		if (sft.isReportLevel())
			{
			compositeDepth = sft.getIndex() + 1;
			}
		else if (sft.isSortable())
			{
			compositeDepth = ((ReportDefinition)this.section.getOwner().getDefinition()).getObjectCount() + 1;
			}
		return compositeDepth;
		}

	public String getGroupNamePath()
		{
		return this.section.getLabel();
		}

	public String getGroupName()
		{
		return this.section.getPathLabel();
		}

	public int[] getGroupPath()
		{
		return this.section.getGroupPath().toIntArray();
		}

}
