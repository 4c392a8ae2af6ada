/*
 * Adapts a CrossTabObject to IRCMCrossTabObjectDefinition by forwarding each query to the wrapped
 * definition. Only two methods do more than delegate. The group-level lookup first resolves the
 * index to a group object. The summarized-field arrangement maps the arrangement enum to an
 * integer code.
 */
package com.dranetor.reports.formatter.recordformatter.rcmdatamodel;

import com.dranetor.reports.recordcontentmodel.IRCMCrossTabObjectDefinition;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.dranetor.reports.reportdefinition.FieldGrid;

/**
 * The cross-tab object definition wrapper.
 */
public class RCMCrossTabObjectDefinition
    implements
        IRCMCrossTabObjectDefinition
{
    /** The cross-tab object definition we wrap */
    private final CrossTabObject crossTab;

    /**
     * Creates a cross-tab object definition wrapper
     */
    RCMCrossTabObjectDefinition(CrossTabObject definition)
    {
        // Stored as given. With a null definition, every getter throws NullPointerException.
        crossTab = definition;
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMCrossTabObjectDefinition#getNRowGroups()
     */
    @Override
    public int getNRowGroups()
    {
        return crossTab.getRowGroupCount();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMCrossTabObjectDefinition#getNColumnGroups()
     */
    @Override
    public int getNColumnGroups()
    {
        return crossTab.getColumnGroupCount();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMCrossTabObjectDefinition#getRowTotalsOnTop()
     */
    @Override
    public boolean getRowTotalsOnTop()
    {
        return crossTab.isRowTotalsOnTop();
    }
    
    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMCrossTabObjectDefinition#getColTotalsOnLeft()
     */
    @Override
    public boolean getColTotalsOnLeft()
    {
        return crossTab.isColumnTotalsOnLeft();
    }
    
    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMCrossTabObjectDefinition#getGroupLevel(int)
     */
    @Override
    public int getGroupLevel(int groupIndex)
    {
        // Convert the cross-tab group index to its group level
        return crossTab.getGroupLevel(crossTab.getGroup(groupIndex));
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMCrossTabObjectDefinition#getNSummaries()
     */
    @Override
    public int getNSummaries()
    {
        return crossTab.getSummaryCount();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMCrossTabObjectDefinition#getShowSummarizedFieldLabel()
     */
    @Override
    public boolean getShowSummarizedFieldLabel()
    {
        return crossTab.isSummarizedFieldLabelShown();
    }

    /**
     * @see com.dranetor.reports.recordcontentmodel.IRCMCrossTabObjectDefinition#getSummarizedFieldArrangement()
     */
    @Override
    public int getSummarizedFieldArrangement()
    {
        // Maps HORIZONTAL to 0, VERTICAL to 1 and any other arrangement to -1. Because equals is
        // called on the returned value, getArrangement must not return null.
        FieldGrid.FieldGridArrangementType arrangement = 
            crossTab.getArrangement(); 

        if (arrangement.equals(FieldGrid.FieldGridArrangementType.HORIZONTAL))
        {
            return 0;
        }

        if (arrangement.equals(FieldGrid.FieldGridArrangementType.VERTICAL))
        {
            return 1;
        }

        // Reached for any arrangement other than the two compared above.
        return -1;
    }
}
