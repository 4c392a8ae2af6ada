/*
 * Represents the column axis of a cross tab grid. It reports itself as a column and answers each
 * query about totals, groups, grand total sizes, stagger offsets and level count by casting the
 * inherited definition to CrossTabColumnDefinition and delegating to it. The constructor hands
 * parent, axis data and group index to GridAxis unchanged.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.reportdefinition.CrossTabAxisDefinition;
import com.dranetor.reports.reportdefinition.CrossTabColumnDefinition;
import com.dranetor.reports.reportdefinition.CrossTabGroup;

import java.util.List;

public class CrossTabColumnFormatter
    extends GridAxis
{
    /**
     * @param parent the parent in the format object tree.
     * @param data the format data.
     * @param group the group index of the cross tab.
     */
    CrossTabColumnFormatter(ContainerFormatter parent,
                            CrossTabAxisDefinition data,
                            int group)
    {
        super(parent, data, group);
    }

    /**
     * Fixed at true for this axis type, whatever the definition holds.
     */
    boolean isColumn()
    {
        return true;
    }


    boolean showsTotals()
    {
        // The cast assumes the definition given to the constructor is a CrossTabColumnDefinition;
        // any other CrossTabAxisDefinition makes this and each accessor below throw
        // ClassCastException.
        return ((CrossTabColumnDefinition) definition).showsTotals();
    }


    int getGroupCount()
    {
        return ((CrossTabColumnDefinition) definition).getGroupCount();
    }


    CrossTabGroup getGroup(int index)
    {
        return ((CrossTabColumnDefinition) definition).getGroup(index);
    }


    List getGroups()
    {
        return ((CrossTabColumnDefinition) definition).getGroups();
    }




    int getGrandTotalSize(int grandTotal)
    {
        return ((CrossTabColumnDefinition) definition).getGrandTotalSize(grandTotal);
    }




    int getStaggerOffset(int staggerIndex)
    {
        return ((CrossTabColumnDefinition) definition).getStaggerOffset(staggerIndex);
    }


    int getLevelCount()
    {
        return ((CrossTabColumnDefinition) definition).getLevelCount();
    }

}
