/*
 * Builds a FormattedArea for the area of the starting position and installs it as the column that
 * the base class fills. isPositionAllowed limits positions to that area, or to a report part's
 * section codes, and to the container's existing position. formatObjectAt formats each section
 * through formatSection, offsetting it by the hierarchical indent, and places it in the area. For
 * underlay areas it reads baseHeight and underlayHeight, which layoutItems wrote on its last pass,
 * so the two methods alternate.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.TwipPoint;
import com.dranetor.reports.common.TwipSize;
import com.dranetor.reports.common.enums.SpecialVarFieldType;
import com.dranetor.reports.common.value.NumericValue;
import com.dranetor.reports.dataengine.DataEngineException;
import com.dranetor.reports.dataengine.DataPosition;
import com.dranetor.reports.formatter.formatter.ReportPartFormatInfo;
import com.dranetor.reports.reportdefinition.Area;
import com.dranetor.reports.reportdefinition.AreaCode;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SectionProperties;
import com.dranetor.reports.reportdefinition.SpecialVarFieldDefinition;
import com.priterio.sdk.enums.PageOrientationType;
import com.priterio.sdk.enums.SectionOrientation;

import java.util.ArrayList;

/**
 * Formats the sections of one report area and stacks them vertically.
 */
class ObjectFormatterBase extends ColumnFormatter
{
	private final FormattedArea formattedArea;
	private final AreaCode areaCode;
	/** The area's own underlay setting (SectionProperties.isUnderlaySection of its current properties). */
	private final boolean underlaid;
	
	/**
	 * Both heights are written only on the underlay pass of layoutItems and read back in
	 * formatObject. baseHeight is the final y; underlayHeight may also cover special-six children
	 * that extend below it.
	 */
	private int underlayHeight = 0;
	private int baseHeight = 0;
	
	public ObjectFormatterBase(IObjectFormatter objectFormatter, ObjectFormattingOptions objectFormattingOptions, DataPosition dataPosition) throws GeneralException
	{
		super(objectFormatter, objectFormattingOptions, 0);
		
		// The area comes from the section code of the starting position. Later positions are
		// compared with this code.
		areaCode = dataPosition.getSectionCode().getAreaCode();
		
		Area area = getReportDefinition().getAreaByCode(areaCode);
		SectionProperties props = area.getSectionProperties().getCurrentSectionProperties(objectFormatter);
		// The area is also installed as container, so layoutItems and the base class
		// lay out into this same object.
		formattedArea = new FormattedArea(objectFormattingOptions.hiddenState, objectFormattingOptions.keepState, area, props);
		underlaid = props.isUnderlaySection();
		column = formattedArea;
	}
	
	@Override
	protected boolean isPositionAllowed(DataPosition dataPosition)
	{
		// Report parts skip the base and area checks entirely: only the part's section codes
		// decide.
		if (options.isReportPart())
		{
			ReportPartFormatInfo info = (ReportPartFormatInfo)options.formatInfo;
			
			return info.hasSectionCode(dataPosition.getSectionCode());
		}
		if (!super.isPositionAllowed(dataPosition))
			return false;

		if (!dataPosition.getSectionCode().getAreaCode().equals(areaCode))
			return false;
	
		// Once the area holds children, a new position must match the container's position, so one
		// area keeps one data position.
		if (container.getChildCount() > 0)
		{
			DataPosition containerPosition = container.getPosition(true);
			assert containerPosition != null;
			if (!dataPosition.matches(containerPosition))
				return false;
		}
		return true;
	}
	
	/**
	 * Lets formatSection return the indent offset alongside the section, so formatObjectAt can
	 * place it.
	 */
	static class PointHolder
	{
		TwipPoint position = TwipPoint.ZERO_POSITION;
	}
	
	private IFormattedSection formatSection(DataPosition dataPosition, ObjectFormattingResults results, PointHolder positionHolder) throws GeneralException
	{
		IFormattedSection section;
		boolean deepClone = false;
		// The first child is detected by the container having no data position yet.
		boolean isFirstChild = container.findDataPosition(true, false) == null;
		
		FormattedContainerHorizontalState hState = getStateAt(dataPosition);

		// Only a first child that is not continued, with no pending objects, receives the hidden
		// state in its options. Every other section gets null.
		if (isFirstChild && !dataPosition.isContinued() && !formatter.hasPendingObjects())
			deepClone = true;
		
		TwipSize maxSize = getMaxSizeFor(hState);
		
		int depth = 0;
		try
		{
			SpecialVarFieldType field =  SpecialVarFieldType.hierarchicalIndent;
			SpecialVarFieldDefinition def = getReportDefinition().getFieldManager().getSpecialVarField(field);
			// The indent depth is the value of the hierarchicalIndent special field. A value that
			// cannot be read as an integer gives 0.
			depth = NumericValue.getAsInteger(formatter.getValue(def),0);
			
		}
		catch (FieldFetchException e)
		{
			throw new GeneralException("JRC00002162","",e);
		}

		//
		// Handle section indentation
		//
		TwipPoint position = TwipPoint.ZERO_POSITION;
		boolean minimal = options.newPage;
		
		if (depth > 0)
		{
			
			// the indent may already have been applied by the layout
			int start = 0;
			// Any offset already applied by the keep state is subtracted. Example: depth 720 and
			// offset 240 give an indent of 480, so the position is (480,0).
			if (options.keepState != null)	
				start = options.keepState.getOffset();
			
			int indent = depth - start;
			if (indent > 0)
				position = new TwipPoint(indent,0);
		}
		
		// The width available shrinks by the indent and is clamped at zero. Example: 10000 minus
		// 480 gives 9520.
		int cx = maxSize.cx;
		if (position.x > 0)
		{
			cx -= position.x;
		}
		
		if (cx < 0) cx = 0;
		if (cx != maxSize.cx)
			maxSize = new TwipSize (cx, maxSize.cy);
		
		// With no width left and no fixed height, the section is formatted minimally.
		if (maxSize.cx == 0 && !options.fixedHeight)
			minimal = true;
		
		// The collapse flag is true for the first child of a collapsed container, and always for
		// underlay areas.
		ObjectFormattingOptions opts = new ObjectFormattingOptions(
				options.formatInfo, 
				maxSize, 
				minimal, 
				options.sectionIndex,
				options.depth, 
				deepClone ? options.hiddenState : null, 
				hState, 
				(isFirstChild && options.isCollapsed()) || hasUnderlay(),
				options.fixedHeight, 
				0, 
				options.objects,
				minimal,
				options.isDetail
				);
		// These two settings are not constructor arguments, so they are copied onto the new
		// options here.
		opts.reuseFormat = options.reuseFormat;
		opts.containerState = options.containerState;
		
		section = formatter.formatSection(opts, results);
		
		positionHolder.position = position;
		return section;
	}
	
	@Override
	protected IFormattedObject formatObjectAt(DataPosition dataPosition, ObjectFormattingResults results) throws GeneralException
	{
		// suspended is set before any formatting.
		suspended = true;
		IFormattedSection section = null;
		
		PointHolder positionHolder = new PointHolder();
		
		if (hasUnderlay())
		{
			// 
			// Format once to compute the size
			//
			finishFormatting();
			// baseHeight and underlayHeight hold the heights from the previous layoutItems pass.
			// The size limit is recomputed from usedHeight.
			usedHeight = baseHeight; // clear out the underlay height.
			currentMaxSize = computeMaxSize();
			section = formatSection(dataPosition, results, positionHolder);
			
			// A special-six section gets a second limit based on underlayHeight. It is formatted
			// again only when its top offset exceeds that height.
			if (section != null && section.isSpecialSix())
			{
				usedHeight = underlayHeight;
				currentMaxSize = computeMaxSize();
				if (section.getTopOffset() > currentMaxSize.getHeight())
				{
					// Format again to account for the size of this section.
					section = formatSection(dataPosition, results, positionHolder);
					if (section != null)
						assert section.isSpecialSix() : "Internal error, the formatted section should be underlayed.";
				}
			}
		}
		else
		{
			section = formatSection(dataPosition, results, positionHolder);
		}
		
		if (section != null)
		{
			// Group seeking and the hidden and suppressed flags apply only outside page headers,
			// page footers and underlaid areas.
			if (!areaCode.isPageHeader() && !underlaid && !areaCode.isPageFooter())
			{
				// Seek to the group of the first section formatted in this area.
				GroupPath groupPath = ((FormattedSection)section).getGroupPath();
				if (formattedArea.getChildCount() == 0 && groupPath != null)
				{
					// The seek happens only for the first section in the area. A group header
					// whose group path has level 0 is skipped.
					if (!areaCode.isGroupHeader() || groupPath.getGroupLevel() != 0)
						formatter.seekGroup(groupPath);
				}
				// The hidden flag takes the result of shouldPrintEmpty, and the suppressed flag
				// takes the result of usesPageBreak.
				section.setHidden(shouldPrintEmpty());
				section.setSuppressed(usesPageBreak());
			}
			// In non-detail areas with no pending objects, keep-together is set exactly when the
			// orientations differ.
			if (!areaCode.isDetail())
			{
				if ( !formatter.hasPendingObjects())
					section.setKeepTogether(isOrientationMismatch(section.getSectionProperties().getOrientation()));
			}
			
			// The indent offset from formatSection becomes the section's position in the area.
			formattedArea.setPosition(section, positionHolder.position);
		}
		
		return section;
	}
	
	/**
	 * Return true when the section orientation and the page orientation of the report do not match.
	 * @param value the orientation of the section
	 */
	private boolean isOrientationMismatch(SectionOrientation value)
	{
		// Equal orientations match. When either side is defaultToPage, the other side is compared
		// with the printer's page orientation. Example: formatter defaultToPage, section landscape
		// and page orientation value 0 match, so the method returns false.
		boolean match = false;
		SectionOrientation orientation = formatter.getSectionOrientation();
		if (orientation == value)
			match = true;
		else if (orientation == SectionOrientation.defaultToPage || value == SectionOrientation.defaultToPage)
		{
			PageOrientationType pageOrientation = getReportDefinition().getPrinter().getOrientation();
			SectionOrientation llValue = value;
			if (value == SectionOrientation.defaultToPage)
				llValue = orientation;
			if (pageOrientation.intValue() == 0 && llValue == SectionOrientation.landscape)
				match = true;
			if (pageOrientation.intValue() == 1 && llValue == SectionOrientation.portrait)
				match = true;
		}

		
		return !match;
	}
	
	private boolean shouldPrintEmpty() 
	{
		return formatter.isAreaActive(areaCode);
	}
	
	private boolean usesPageBreak() 
	{
		boolean printPage = false;
		// Report and group headers use the first-page state. Every other area asks the formatter
		// about section 0.
		if (areaCode.isReportHeader() || areaCode.isGroupHeader())
			printPage = formatter.isFirstPage();
			else
				printPage = formatter.isSectionActive(0);
		return printPage;
	}
	
	private FormattedArea getFormattedArea()
	{
		// Returns null when the container is not a FormattedArea.
		FormattedArea ret = null;
		if (container instanceof FormattedArea)
		{
			ret = (FormattedArea)container;
		}
		return ret;
	}
	
	/**
	 * Stacks the children top to bottom, with spacing between them, and skips drawing objects.
	 * Unless the info is special, special-four children are only collected into bodyObjects and
	 * not placed. A special-six child is placed at currentTop without moving it, and
	 * belowSpecialSixHeight tracks the lowest bottom of a run of such children.
	 */
	@Override
	protected void layoutItems(ColumnFormatterPositioningInfo columnLayoutInfo)
	{
		//
		// Special-six objects do not advance the vertical position, so the
		// area may need extra height below them.
		//
		int belowSpecialSixHeight = 0;
		boolean previousSixSpecial = false;
		int specialSixWidth = 0;
		
		columnLayoutInfo.bodyObjects = null;
		columnLayoutInfo.columnHeight = 0;
		columnLayoutInfo.columnWidth = 0;
		columnLayoutInfo.currentTop = 0;
		int count = container.getChildCount();
		for (int i=0; i < count; i++)
		{
			IFormattedObject child = container.getChild(i);
			assert child != null;
			if (child instanceof FormattedDrawingObject)
				 continue;
			
			if (!columnLayoutInfo.special && child.isSpecialFour())
			{
				if (columnLayoutInfo.bodyObjects == null)
					columnLayoutInfo.bodyObjects = new ArrayList<>();
				columnLayoutInfo.bodyObjects.add(child);
			}
			else
			{
				//
				// Add row spacing:
				//
				if (columnLayoutInfo.currentTop > 0)
					columnLayoutInfo.currentTop += spacing;

				//
				// Layout the object at the correct (x,y):
				//
				TwipPoint position = container.getChildOffset(child);
				position = new TwipPoint(position.x, columnLayoutInfo.currentTop);
				container.setPosition(child, position);
				
				//
				// Measure horizontal and vertical sizes:
				//	
				TwipSize preferredSize = child.getPreferredSize();
				int w = position.x + preferredSize.getWidth();
				
				boolean lastSIxSpecial = previousSixSpecial;
				previousSixSpecial = child.isSpecialSix();
				
				if (previousSixSpecial)
				{
					if (lastSIxSpecial)
					{
						if(belowSpecialSixHeight < columnLayoutInfo.currentTop + preferredSize.getHeight())
							belowSpecialSixHeight = columnLayoutInfo.currentTop + preferredSize.getHeight();
					}
					else
						belowSpecialSixHeight = columnLayoutInfo.currentTop + preferredSize.getHeight();
				}
				else
				{
					// If the next child is special-six, currentTop jumps past the overhang.
					// Example: a six of height 500 at 0, then a normal child of height 200, gives
					// currentTop 200. The next child is a six, so currentTop becomes 500.
					columnLayoutInfo.currentTop += preferredSize.getHeight();
					if (i+1 < count)
					{
					    if (container.getChild(i+1).isSpecialSix())
					    {
					    	if (belowSpecialSixHeight > columnLayoutInfo.currentTop)
					    		columnLayoutInfo.currentTop = belowSpecialSixHeight;
					    }
					}
				}
				
				if (columnLayoutInfo.columnHeight < columnLayoutInfo.currentTop)
					columnLayoutInfo.columnHeight = columnLayoutInfo.currentTop;
				
				int posA = w;
				// Without a fixed height, the column width counts at most the width limit.
				if (!options.fixedHeight && posA > options.getWidthLimit())
					posA = options.getWidthLimit();

				if (columnLayoutInfo.columnWidth < posA)
	            	columnLayoutInfo.columnWidth = posA; 
			}
		}

		// setSectionIndex receives the column height before it is raised to the special-six
		// overhang.
		getFormattedArea().setSectionIndex(columnLayoutInfo.columnHeight);
		if (columnLayoutInfo.columnHeight <= belowSpecialSixHeight)
			columnLayoutInfo.columnHeight =  belowSpecialSixHeight;

		// Both heights start at the final currentTop. underlayHeight is raised to the overhang
		// only when the last child was not special-six.
		if (hasUnderlay())
		{
			underlayHeight = columnLayoutInfo.currentTop;
			baseHeight = columnLayoutInfo.currentTop;
			if (!previousSixSpecial && belowSpecialSixHeight > columnLayoutInfo.currentTop)
				underlayHeight = belowSpecialSixHeight;
		}
	}
	
	protected boolean hasUnderlay()
	{
		return underlaid;
	}
	
	@Override
	protected TwipSize computeMaxSize()
	{
		// Section-sized contexts use the full width limit and the current section's height. A
		// DataEngineException falls back to the base size when assertions are off.
		if (options.formatContext.isSectionSized())
		{
			Section section = null;
			try
			{
				section = formatter.getCurrentSection();
			}
			catch (DataEngineException e)
			{
				assert false;
				return super.computeMaxSize();
			}
			int height = section.getHeight();
			return new TwipSize(options.getWidthLimit(), height);
		}
		else
			return super.computeMaxSize();
	
	}
	
	@Override
	protected boolean canPageBreakBefore(IFormattedObject object)
	{
		// Report parts never take a page break before an object, or within one below.
		if (options.isReportPart())
			return false;
		else
			return super.canPageBreakBefore(object);
	}
	
	@Override
	protected boolean canInsertPageBreak(IFormattedObject object)
	{
		if (options.isReportPart())
			return false;
		else
			return super.canInsertPageBreak(object);
	}
	
}
