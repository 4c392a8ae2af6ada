package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ChangeType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * A summary grid definition.
 */
public abstract class StandardValueGridDefinition extends ValueGridDefinition
{
    // the summary fields of this grid, managed separately from the group options
    protected List<SummaryFieldDefinition> summaryFields = new ArrayList<>();
    // GroupOptions for this ValueGrid
    protected List<GroupOptions> groupOptions = new ArrayList<>();
    protected boolean hideDuplicates = false;

    protected boolean keepTogether = false;

    StandardValueGridDefinition(ReportDefinitionModel rdm)
    {
        super(rdm);
    }

    @Override
    void reset()
    {
        // summary fields are not part of GroupOptions. So need to detach them
        // separately.
        clearSummaryFields();
        super.reset();
    }

    @Override
    public void dependeeChanged(Object dependee, ChangeType type, Object info)
    {
    }

    /**
     * Returns the number of summary fields on this grid.
     *
     * @return the number of summary fields.
     */
    @Override
    public int getSummaryCount()
    {
        return summaryFields.size();
    }

    /**
     * Returns the summary at the specified index.
     *
     * @param index
     *            the index of the summary field (between 0 and <code>getSummaryCount()-1</code>,
     *            inclusive.
     * @return the summary field.
     */
    @Override
    public SummaryFieldDefinition getSummaryField(int index)
    {
        // The assert checks only the upper bound. A negative index, or any index when assertions
        // are off, fails in List.get with IndexOutOfBoundsException.
        assert index < summaryFields.size();
        return summaryFields.get(index);
    }

    /**
     * Sets the specified summary field. The summary field replaces the previous definition.
     *
     * @param index
     *            the index of the summary field (between 0 and <code>getSummaryCount()-1</code>,
     *            inclusive.
     * @param summary
     */
    public void setSummaryField(int index, SummaryFieldDefinition summary)
    {
        // The old field is detached before the new one is attached, so a field is attached exactly
        // while it sits in the list. Passing the same field detaches it and then attaches it
        // again.
        SummaryFieldDefinition sfd = getSummaryField(index);
        assert sfd != null;
        sfd.detachFrom(this);
        summaryFields.set(index, summary);
        summary.attachTo(this);
    }

    /**
     * Adds the specified summary field.
     *
     * @param summary
     */
    public void addSummaryField(SummaryFieldDefinition summary)
    {
        // Duplicates are not checked, so the same field can be added and attached twice.
        summaryFields.add(summary);
        summary.attachTo(this);
    }

    /**
     * Removes the summary field at the specified index.
     *
     * @param index
     */
    public void removeSummaryField(int index)
    {
        SummaryFieldDefinition sfd = getSummaryField(index);
        assert sfd != null;
        // The field leaves the list before it is detached, so the detach sees a grid that no
        // longer holds it.
        summaryFields.remove(index);
        sfd.detachFrom(this);
    }

    /**
     * Removes all summary fields.
     */
    public void clearSummaryFields()
    {
        // Every field is detached before the list is emptied. An empty list does nothing.
        for (int i = 0; i < summaryFields.size(); i++)
        {
            getSummaryField(i).detachFrom(this);
        }
        summaryFields.clear();
    }

    /**
     * Returns 0 when both flags are equal and the grid has groups, 1 when the flags differ and the
     * grid has exactly two groups, and -1 otherwise.
     *
     * @param firstBrowse
     * @param lastBrowse
     * @return 0, 1 or -1.
     */
    public int compareOrder(boolean firstBrowse, boolean lastBrowse)
    {
        // Example: both flags true with 3 groups gives 0. True and false with 2 groups gives 1.
        // True and false with 3 groups gives -1, and both false with 0 groups gives -1. In the
        // else branch the flags always differ, so only the group count decides.
        int compare = -1;
        int nbConditions = getGroupOptionsCount();
        if (lastBrowse && firstBrowse || !lastBrowse && !firstBrowse)
        {
            if (nbConditions > 0)
            {
                compare = 0;
            }
        }
        else if ((!lastBrowse && firstBrowse || lastBrowse && !firstBrowse) && nbConditions == 2)
        {
            compare = 1;
        }
        return compare;
    }

    /**
     * Returns the index of the specified summary field.
     *
     * @param sfd
     *            the summary field whose index is wanted.
     * @return the index of the summary field, or -1 if it is not found.
     */
    public int indexOfSummaryField(SummaryFieldDefinition sfd)
    {
        // A null argument returns -1. Fields are compared with matches rather than identity, and
        // the first match wins.
        int index = -1;
        if (sfd == null)
        {
            return index;
        }
        int gridsCount = summaryFields.size();
        for (int i = 0; i < gridsCount; i++)
        {
            SummaryFieldDefinition field = summaryFields.get(i);
            if (sfd.isEquivalentTo(field))
            {
                index = i;
                break;
            }
        }
        return index;
    }

    @Override
    public int getFieldCount()
    {
        return groupOptions.size();
    }

    @Override
    public FieldDefinition getField(int groupIndex)
    {
        // Past the end this returns null, where getGroupOptions asserts instead. isEnabled relies
        // on null meaning an undefined condition field. A negative index still throws.
        if (groupIndex >= groupOptions.size())
        {
            return null;
        }
        return getGroupOptions(groupIndex).getConditionField();
    }

    @Override
    public int getGroupOptionsCount()
    {
        return groupOptions.size();
    }

    @Override
    public IGroupOptions getGroupOptions(int groupIndex)
    {
        assert groupIndex < groupOptions.size();
        return groupOptions.get(groupIndex);
    }

    abstract void setGroupOption(int groupIndex, GroupOptions newGroupOptions);

    abstract void addGroupOption(GroupOptions newGroupOptions);

    abstract void removeGroupOption(int groupIndex);

    void clearGroupOptions()
    {
        // Removing through the iterator avoids ConcurrentModificationException. Each option is out
        // of the list before it is reset.
        Iterator it = groupOptions.iterator();
        while (it.hasNext())
        {
            GroupOptions go = (GroupOptions) it.next();
            it.remove();
            go.reset();
        }
    }

    @Override
    public int getAreaCount()
    {
        return groupOptions.size();
    }

    /*********
     * DEPENDENCY MANAGER
     ********/
    @Override
    protected void collectDependencies(Set<FieldDefinition> dependencies, DependencyFieldSetOptions dependencyFieldSetOptions)
    {
        // Summary dependencies are collected before group dependencies. The set merges any field
        // that both contribute.
        int sfCnt = summaryFields.size();
        for (int i = 0; i < sfCnt; i++)
        {
            SummaryFieldDefinition sfd = getSummaryField(i);
            FieldDefinition.addDependencies(sfd, dependencies, dependencyFieldSetOptions);
        }
        int groupCount = groupOptions.size();
        for (int i = 0; i < groupCount; i++)
        {
            GroupOptions go = (GroupOptions) getGroupOptions(i);
            go.collectDependencies(dependencies, dependencyFieldSetOptions);
        }
    }

    /**
     * A standard grid can become a cross tab when it has exactly one group and exactly one summary.
     */
    @Override
    public boolean isCrossTabCapable()
    {
        return getGroupOptionsCount() == 1 && getSummaryCount() == 1;
    }

    /**
     * Is it a group based ValueGrid?
     */
    @Override
    public boolean isGroupBased()
    {
        return true;
    }

    public boolean isHideDuplicates()
    {
        return this.hideDuplicates;
    }

    /**
     * @return boolean indicating whether cells in the same group should be kept together.
     */
    public boolean isKeepTogether()
    {
        return keepTogether;
    }

    // the grid must define at least one summary field, and each group field and
    // summary field must be defined (i.e. not null).
    /**
     * @return whether this value grid is enabled.
     */
    @Override
    public boolean isEnabled()
    {
        // With no summary fields the grid is disabled, whatever its groups hold.
        int sumncnt = summaryFields.size();
        if (sumncnt == 0)
        {
            return false;
        }
        int groupCount = groupOptions.size();
        for (int i = 0; i < groupCount; ++i)
        {
            if (getField(i) == null)
            {
                return false;
            }
        }
        for (int i = 0; i < sumncnt; ++i)
        {
            if (getSummaryField(i) == null)
            {
                return false;
            }
        }
        return true;
    }

}
