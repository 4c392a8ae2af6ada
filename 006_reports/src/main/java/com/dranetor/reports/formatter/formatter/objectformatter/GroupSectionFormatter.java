/*
 * Formats one group header or footer section by building child parameters from this formatter's
 * own parameters, then handing them to a footer or non-footer section formatter chosen from the
 * page layout. canFormatAt limits footers and other sections to different data positions.
 * allowsBreakAfter can accept a conditional break that the base class refuses, based on where the
 * first object past the last data position sits in the section.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.diagnostics.Assertions;
import com.dranetor.reports.dataengine.DataContext;
import com.dranetor.reports.formatter.formatter.FormatException;
import com.dranetor.reports.reportdefinition.PageLayout;

class GroupSectionFormatter extends GroupFormatterBase
{
    /**
     * Page layout being formatted; its first and last areas go to the base class, and isFooter()
     * picks both the formatter type and the canFormatAt rule.
     */
    private final PageLayout section;
    
    public GroupSectionFormatter(FormatterContext formatterContext, 
            ObjectFormatParams params,
            PageLayout section, PendingBreak pendingBreak)    {
        super(formatterContext, params, section.getFirstArea(), section.getLastArea(), pendingBreak);
        this.section = section;
    }
    
    protected FormattedObject createFormatter(DataContext dataPosition, LayoutOutcome layoutOutcome) throws FormatException
    {
        formatted = false;
        // Independent of dataPosition - always check for (Real) data below.
        boolean anyData = ( area.findFirstDataPosition( false ) == null );
        // When the area has no first data position (the lookup returns null), the child starts
        // from params.noDataState; otherwise it starts from initialState.
        FormatState pendingPosition = anyData ? params.noDataState : initialState;
        boolean startVisible = isStartVisible( anyData );

        ContainerLayout containerLayout = getContainerLayout( dataPosition );

        // The child keeps the parent's page, group, options and bounds but takes the pending
        // state, container layout and start visibility computed above.
        ObjectFormatParams childParams = formatterContext.createParams(
            params.parent,
            getParentLayout( containerLayout ),
            params.pageContext,
            params.groupContext,
            params.options,
            pendingPosition,
            containerLayout,
            startVisible,
            params.startOptions,
            params.endOptions,
            params.bounds);
        
        SectionObjectFormatter sectionFormatter = null;
        // Footers get a PendingBreakSectionFormatter carrying the pending break; other sections
        // get a BasicSectionFormatter using the section's repeat mode.
        if ( section.isFooter() )
        {
            sectionFormatter= new PendingBreakSectionFormatter(
                formatterContext,
                childParams,
                section.getSectionDefinition(),
                pendingBreak);
        }
        else
        {
            sectionFormatter = new BasicSectionFormatter(
                formatterContext,
                childParams,
                section.getSectionDefinition(),
                section.getRepeatMode() );
        }
        return formatSection( sectionFormatter, layoutOutcome );
    }
    
    protected boolean canFormatAt(DataContext dataPosition) throws FormatException
    {
        // A refusal from the base class is final; the checks below can only refuse further.
        if (!super.canFormatAt(dataPosition))
        {
            return false;
        }
        if ( section.isFooter() )
        {
            // A footer is refused at a group end or report end, and the assertion requires such a
            // position not to have a header section code.
            if (dataPosition.isGroupEnd()
                || dataPosition.isReportEnd())
            {
                Assertions.check(
                    !dataPosition.getSectionCode().getIsHeader(),
                    "Failed Assert: !dataPosition.getSectionCode().getIsHeader ()");
                return false;
            }
        } 
        else
        {
            // A non-footer section is only formatted at a group start.
            if (!dataPosition.isGroupStart())
            {
                return false;
            }
        }
        return true;
    }

    protected boolean allowsBreakAfter(DataContext lastDataPosition)
    {
        // the base check comes first
        if ( super.allowsBreakAfter( lastDataPosition ) )
        {
            return true;
        }

        // Find the area child whose last data position lies after
        // lastDataPosition, then its first child that does. If that
        // object is near/at the top of the page, the conditional
        // break is discarded.
        final int iAreaChildren = area.getChildCount();
        // Only the first area child whose last data position lies after lastDataPosition is
        // examined; if there is none, the break is refused.
        for (int i1 = 0; i1 < iAreaChildren; ++i1)
        {
            FormattedObject formattedObject = area.getChild( i1 );
            // get the last dataposition of this ancester
            DataContext dataPosition =
                formattedObject.findLastDataPosition(true);
            // just on case we ever get a null
            if (dataPosition != null
                && dataPosition.compareTo(lastDataPosition) > 0)
            {
                // Area children reaching this cast must be AreaFormatter instances, or the cast
                // throws.
                AreaFormatter areaFormatter = (AreaFormatter)formattedObject;
                for ( int i2 = 0, iCount = areaFormatter.getChildCount();
                      i2 < iCount; ++i2 )
                {
                    FormattedObject childFormattedObject = areaFormatter.getChild( i2 );
                    dataPosition =
                        childFormattedObject.findLastDataPosition(true);
                    // just on case we ever get a null
                    if (dataPosition != null
                        && dataPosition.compareTo(lastDataPosition) > 0)
                    {
                        // the section height is the reference height
                        int iSectionHeight = params.getSectionSize().getHeight();
                        int in_y = areaFormatter.getPosition(childFormattedObject).y;
                        // With a section height of 1440, a child at y 600 is below 720, so the
                        // break is refused; a child at y 900 allows it.
                        return !(in_y < iSectionHeight * .5);
                    }
                }
                // If no child of that area lies past lastDataPosition, the break is allowed.
                return true;
            }
        }
        return false;
    }

}
