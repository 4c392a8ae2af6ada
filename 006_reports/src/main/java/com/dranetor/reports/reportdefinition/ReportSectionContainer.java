/*
 * Holds two ordered lists for a report part: areas, each a SummaryFieldDefinition, and links, each
 * a GroupDefinition. addArea, setArea, removeArea and clearAreas call attach on entries that come
 * in and unlink on entries that leave. This keeps each area's back-reference in step with the
 * list. Adding and removing links is left to subclasses. applyTo walks both lists to collect
 * fields into one set, and isSplittable checks that no slot is empty.
 */
package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.ReportSerializable;
import com.jalrolor.reports.common.asserts.CrystalAssert;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class ReportSectionContainer extends ReportPartBase
        implements ReportSerializable
{

    /**
     * Entries are SummaryFieldDefinition instances; getArea casts each one to that type.
     */
    protected List areas;
    /**
     * Entries must be GroupDefinition instances, because getLink casts each one to that type.
     */
    protected List links;
    protected boolean modified;
    protected boolean frozen;

    ReportSectionContainer(com.jalrolor.reports.reportdefinition.ReportDefinition model)
    {
        super(model);
        areas = new ArrayList();
        links = new ArrayList();
        modified = false;
        frozen = false;
    }

    public void handleEvent(Object publisher, ObjectKey event, Object params)
    {
    }

    public int getAreaCount()
    {
        return areas.size();
    }

    public com.jalrolor.reports.reportdefinition.SummaryFieldDefinition getArea(int index)
    {
        // The check covers only the upper bound; a negative index reaches the list's own bounds
        // check.
        CrystalAssert.check(index < areas.size());
        return (com.jalrolor.reports.reportdefinition.SummaryFieldDefinition)areas.get(index);
    }

    public void setArea(int index, com.jalrolor.reports.reportdefinition.SummaryFieldDefinition summaryfield)
    {
        // The old entry must exist; it is unlinked before the new one is stored and attached.
        com.jalrolor.reports.reportdefinition.SummaryFieldDefinition summaryfield1 = getArea(index);
        CrystalAssert.check(summaryfield1 != null);
        summaryfield1.unlink(this);
        areas.set(index, summaryfield);
        summaryfield.attach(this);
    }

    public void addArea(com.jalrolor.reports.reportdefinition.SummaryFieldDefinition summaryfield)
    {
        areas.add(summaryfield);
        summaryfield.attach(this);
    }

    public void removeArea(int index)
    {
        com.jalrolor.reports.reportdefinition.SummaryFieldDefinition summaryfield = getArea(index);
        CrystalAssert.check(summaryfield != null);
        areas.remove(index);
        summaryfield.unlink(this);
    }

    public void clearAreas()
    {
        for(int i = 0; i < areas.size(); i++)
            getArea(i).unlink(this);

        areas.clear();
    }

    public int indexOfArea(com.jalrolor.reports.reportdefinition.SummaryFieldDefinition summaryfield)
    {
        return areas.indexOf(summaryfield);
    }

    public int getLinkCount()
    {
        return links.size();
    }

    public FieldDefinition2 getLinkedObject(int index)
    {
        // Unlike getLink, an index at or past the end gives null instead of failing the check.
        if(index >= links.size())
        {
            return null;
        } else
        {
            GroupSettings groupsettings = getLink(index);
            return groupsettings.getConditionField();
        }
    }

    /**
     * Returns the number of links, as getKindCode also does.
     */
    public int getIndex()
    {
        return links.size();
    }

    public GroupSettings getLink(int index)
    {
        CrystalAssert.check(index < links.size());
        return (GroupDefinition)links.get(index);
    }

    abstract void insertLink(int i, GroupDefinition grouplink);

    abstract void addLink(GroupDefinition grouplink);

    abstract void removeLink(int i);

    /**
     * Unlike clearAreas, this calls nothing on the removed entries.
     */
    public void clearLinks()
    {
        links.clear();
    }

    public int getKindCode()
    {
        return links.size();
    }

    public void applyTo(Set set, DependencyCollector errorhandler)
    {
        // Areas go through FieldDefinition2.collectField and links through their own
        // collectFields; both add into the same set with the same collector.
        int i = areas.size();
        for(int j = 0; j < i; j++)
        {
            com.jalrolor.reports.reportdefinition.SummaryFieldDefinition summaryfield = getArea(j);
            FieldDefinition2.collectField(summaryfield, set, errorhandler);
        }

        int j = 1;
        i = links.size();
        for(int k = 0; k < i; k++)
        {
            GroupDefinition groupdefinition = (GroupDefinition)getLink(k);
            groupdefinition.collectFields(set, errorhandler);
        }

    }

    public boolean isSectionBased()
    {
        return true;
    }

    public boolean isModified()
    {
        return modified;
    }

    public void setModified(boolean flag)
    {
        modified = flag;
    }

    public boolean isFrozen()
    {
        return frozen;
    }

    public boolean isSplittable()
    {
        // Returns false as soon as any link lacks a condition field or any area slot is null; two
        // empty lists give true.
        int i = links.size();
        int j = areas.size();
        for(int k = 0; k < i; k++)
            if(getLinkedObject(k) == null)
                return false;

        for(int l = 0; l < j; l++)
            if(getArea(l) == null)
                return false;

        return true;
    }
}
