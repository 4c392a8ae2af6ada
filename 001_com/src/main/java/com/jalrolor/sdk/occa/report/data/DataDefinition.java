package com.jalrolor.sdk.occa.report.data;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Holds the report's fields, groups, sorts, filters and custom functions. Every collection starts
 * as null and is created on first get, so a getter never returns null, but the fields themselves
 * may still be null when copied or saved.
 */
public class DataDefinition implements IDataDefinition, IClone, IXMLSerializable
{

    private Fields resultFields = null;
    private Groups groups = null;
    private Sorts sorts = null;
    private Sorts groupSorts = null;
    private Sorts recordSorts = null;
    private Fields formulaFields = null;
    private Fields parameterFields = null;
    private IFilter recordFilter = null;
    private IFilter groupFilter = null;
    private Fields summaryFields = null;
    private Fields runningTotalFields = null;
    private CustomFunctions customFunctions = null;
    private boolean groupIndexAdjusted = false;

    public DataDefinition(IDataDefinition other)
    {
        other.copyTo(this, true);
    }

    public DataDefinition()
    {
    }

    public Object clone(boolean deep)
    {
        DataDefinition copy = new DataDefinition();
        this.copyTo(copy, deep);
        return copy;
    }

    /**
     * Copies this object's data to an existing object.
     * @param dst Object this object's data is to be copied to.
     * @param deep Should a deep copy be made of the data.
     */
    public void copyTo(Object dst, boolean deep)
    {
        if (dst == null)
        {
            throw new NullPointerException();
        }

        if (!(dst instanceof IDataDefinition))
        {
            throw new ClassCastException();
        }

        IDataDefinition dd = (IDataDefinition)dst;

        if (this.resultFields != null && deep)
        {
            dd.setResultFields((Fields)this.resultFields.clone(deep));
        }
        else
        {
            dd.setResultFields(this.resultFields);
        }

        if (this.formulaFields != null && deep)
        {
            dd.setFormulaFields((Fields)this.formulaFields.clone(deep));
        }
        else
        {
            dd.setFormulaFields(this.formulaFields);
        }

        if (this.parameterFields != null && deep)
        {
            dd.setParameterFields((Fields)this.parameterFields.clone(deep));
        }
        else
        {
            dd.setParameterFields(this.parameterFields);
        }

        if (this.groups != null && deep)
        {
            dd.setGroups((Groups)this.groups.clone(deep));
        }
        else
        {
            dd.setGroups(this.groups);
        }

        // This renumbers the groups of this object, not of the destination. The destination's
        // setGroups already renumbers its own groups.
        this.adjustGroupIndex();

        if (this.groupSorts != null && deep)
        {
            dd.setGroupSorts((Sorts)this.groupSorts.clone(deep));
        }
        else
        {
            dd.setGroupSorts(this.groupSorts);
        }

        if (this.recordSorts != null && deep)
        {
            dd.setRecordSorts((Sorts)this.recordSorts.clone(deep));
        }
        else
        {
            dd.setRecordSorts(this.recordSorts);
        }

        // This rebuilds the combined sorts of this object, not of the destination. The
        // destination's setGroupSorts and setRecordSorts already rebuild its own list.
        this.rebuildSortCollection();

        if (this.recordFilter != null && deep)
        {
            dd.setRecordFilter((IFilter)this.recordFilter.clone(deep));
        }
        else
        {
            dd.setRecordFilter(this.recordFilter);
        }

        if (this.groupFilter != null && deep)
        {
            dd.setGroupFilter((IFilter)this.groupFilter.clone(deep));
        }
        else
        {
            dd.setGroupFilter(this.groupFilter);
        }

        if (this.runningTotalFields != null && deep)
        {
            dd.setRunningTotalFields((Fields)this.runningTotalFields.clone(deep));
        }
        else
        {
            dd.setRunningTotalFields(this.runningTotalFields);
        }

        // The destination is cast to DataDefinition because the setter is package-private. Any
        // other IDataDefinition throws ClassCastException at this point, after the earlier fields
        // have already been copied.
        if (this.customFunctions != null && deep)
        {
            ((DataDefinition)dd).setCustomFunctions((CustomFunctions)this.customFunctions
                    .clone(deep));
        }
        else
        {
            ((DataDefinition)dd).setCustomFunctions(this.customFunctions);
        }

    }

    /**
     * Goes through all groups in the group collection and sets the group
     * indices for each one based on its position in the collection.
     */
    public void adjustGroupIndex()
    {
        Group group = null;
        // getGroups() lazily creates an empty Groups when none exist, so on a fresh object this
        // loop runs zero times instead of failing.
        for (int i = 0; i < this.getGroups().size(); i++)
        {
            // Each group must be a Group, or the cast throws. After this loop, index i always
            // equals the group's position, e.g. three groups get 0, 1, 2.
            group = (Group)this.getGroups().getGroup(i);
            // Reset the group index
            group.setGroupIndex(i);
        }
    }

    /**
     * Rebuilds the combined sort collection from the group sorts and the
     * record sorts.
     */
    public void rebuildSortCollection()
    {
        // getSorts() may create the list, and creating it calls back into this method. The inner
        // call clears and fills the new list, and this outer call then clears and fills it again
        // with the same sorts.
        getSorts().removeAllElements();

        // Order matters. First we add all of the group sorts.
        int groupSortsSize = getGroupSorts().size();
        for (int i = 0; i < groupSortsSize; i++)
        {
            ISort grpSort = this.groupSorts.getSort(i);
            // Group sorts whose direction is noSort are left out of the combined list. Record
            // sorts are always added, whatever their direction.
            if (grpSort.getDirection() != SortDirection.noSort)
            {
                this.sorts.add(grpSort);
            }
        }

        // After the group sorts, we add all of the record sorts.
        int recordSortsSize = getRecordSorts().size();
        for (int i = 0; i < recordSortsSize; i++)
        {
            this.sorts.add(this.recordSorts.getSort(i));
        }

    }

    public Object createMember(String qName, Attributes attrs,
            XMLSerializationContext context, java.util.Map unknown, boolean[] dataRead)
    {
        // The member object is built before the tag is checked. For a tag that is not listed here
        // it is still returned, but not stored.
        Object obj = ClassFactory.createObject(attrs, context, dataRead);

        if (qName.equals("ResultFields"))
        {
            // A null object leaves the existing field untouched rather than clearing it.
            if (obj != null)
            {
                this.resultFields = (Fields)obj;
            }
        }
        else if (qName.equals("Groups"))
        {
            if (obj != null)
            {
                // Assigned directly, so group indexes are not renumbered here. That happens lazily
                // on the first getGroups call.
                this.groups = (Groups)obj;
            }
        }
        else if (qName.equals("Sorts"))
        {
            if (obj != null)
            {
                // The combined sorts are taken from the stream as they are, not rebuilt from the
                // group and record sorts.
                this.sorts = (Sorts)obj;
            }
        }
        else if (qName.equals("GroupSorts"))
        {
            if (obj != null)
            {
                this.groupSorts = (Sorts)obj;
            }
        }
        else if (qName.equals("RecordSorts"))
        {
            if (obj != null)
            {
                this.recordSorts = (Sorts)obj;
            }
        }
        else if (qName.equals("FormulaFields"))
        {
            if (obj != null)
            {
                this.formulaFields = (Fields)obj;
            }
        }
        else if (qName.equals("ParameterFields"))
        {
            if (obj != null)
            {
                this.parameterFields = (Fields)obj;
            }
        }
        else if (qName.equals("RecordFilter"))
        {
            if (obj != null)
            {
                this.recordFilter = (IFilter)obj;
            }
        }
        else if (qName.equals("GroupFilter"))
        {
            if (obj != null)
            {
                this.groupFilter = (IFilter)obj;
            }
        }
        else if (qName.equals("RunningTotalFields"))
        {
            if (obj != null)
            {
                this.runningTotalFields = (Fields)obj;
            }
        }
        else if (qName.equals("CustomFunctions"))
        {
            if (obj != null)
            {
                this.customFunctions = (CustomFunctions)obj;
            }
        }
        return obj;
    }

    public void endElement(String qName, java.util.Map unknown)
    {
    }

    /** 
     * @return Returns the formulaFields.
     * @see com.jalrolor.sdk.occa.report.data.IDataDefinition#getFormulaFields()
     */
    public Fields getFormulaFields()
    {
        if (this.formulaFields == null)
        {
            this.formulaFields = new Fields();
        }

        return this.formulaFields;
    }

    /** 
     * @return Returns a group filter defined for the report
     * @see com.jalrolor.sdk.occa.report.data.IDataDefinition#getGroupFilter()
     */
    public IFilter getGroupFilter()
    {
        if (this.groupFilter == null)
        {
            this.groupFilter = new Filter(FilterType.group);
        }

        return this.groupFilter;
    }

    /** 
     * @return Returns the collection of Group objects.
     * @see com.jalrolor.sdk.occa.report.data.IDataDefinition#getGroups()
     */
    public Groups getGroups()
    {
        if (this.groups == null)
        {
            this.groups = new Groups();
        }
        else if (!groupIndexAdjusted)
        {
            groupIndexAdjusted = true;
            this.adjustGroupIndex();
        }

        return this.groups;
    }

    /** 
     * @return Returns the parameterFields.
     * @see com.jalrolor.sdk.occa.report.data.IDataDefinition#getParameterFields()
     */
    public Fields getParameterFields()
    {
        if (this.parameterFields == null)
        {
            this.parameterFields = new Fields();
        }

        return this.parameterFields;
    }

    /** 
     * @return Returns the runningTotalFields.
     * @see com.jalrolor.sdk.occa.report.data.IDataDefinition#getRunningTotalFields()
     */
    public Fields getRunningTotalFields()
    {
        if (this.runningTotalFields == null)
        {
            this.runningTotalFields = new Fields();
        }

        return this.runningTotalFields;
    }

    public CustomFunctions getCustomFunctions()
    {
        if (this.customFunctions == null)
        {
            this.customFunctions = new CustomFunctions();
        }
        return this.customFunctions;
    }

    /** 
     * @return Returns the recordFilter.
     * @see com.jalrolor.sdk.occa.report.data.IDataDefinition#getRecordFilter()
     */
    public IFilter getRecordFilter()
    {
        if (this.recordFilter == null)
        {
            this.recordFilter = new Filter(FilterType.record);
        }

        return this.recordFilter;
    }

    /** 
     * @return Returns the resultFields.
     * @see com.jalrolor.sdk.occa.report.data.IDataDefinition#getResultFields()
     */
    public Fields getResultFields()
    {
        if (this.resultFields == null)
        {
            this.resultFields = new Fields();
        }

        return this.resultFields;
    }

    /**
     * Gets the collection of ISort objects describing the order in which the
     * records or groups should appear in the report. This will contain both
     * group sorts and record sorts. 
     *
     * @return Sorts List of sorts.
     */
    public Sorts getSorts()
    {
        if (this.sorts == null)
        {
            this.sorts = new Sorts();
            this.rebuildSortCollection();
        }

        return this.sorts;
    }

    /**
     * Gets the collection of ISort objects describing the order in which the
     * groups should appear in the report.
     *
     * @return Sorts List of group sorts
     */
    public Sorts getGroupSorts()
    {
        if (this.groupSorts == null)
        {
            this.groupSorts = new Sorts();
        }

        return this.groupSorts;
    }

    /**
     * Gets the collection of ISort objects describing the order in which the
     * records should appear in the report.
     *
     * @return Sorts - List of record sorts.
     */
    public Sorts getRecordSorts()
    {
        if (this.recordSorts == null)
        {
            this.recordSorts = new Sorts();
        }

        return this.recordSorts;
    }

    // Summary fields are generated on request from the existing result fields.

    /**
     * @see com.jalrolor.sdk.occa.report.data.IDataDefinition#getSummaryFields()
     */
    public Fields getSummaryFields()
    {
        if (this.summaryFields == null)
        {
            // The summary is built once from the current result fields, created here if needed, and
            // cached. setResultFields drops this cache when a different instance is assigned.
            this.summaryFields = new SummaryFields(this.getResultFields());
        }

        return this.summaryFields;
    }

    /*
     * @see com.jalrolor.sdk.occa.report.lib.IClone#hasContent(java.lang.Object)
     */
    public boolean hasContent(Object other)
    {
        if (other == null)
        {
            return false;
        }

        if (!(other instanceof IDataDefinition))
        {
            return false;
        }

        IDataDefinition otherdd = (IDataDefinition)other;

        // The getters create empty collections as a side effect, on both objects, so a comparison
        // can change a null field into an empty collection.
        if (!CloneUtil.hasContent(this.getResultFields(), otherdd.getResultFields()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(this.getGroups(), otherdd.getGroups()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(this.getGroupSorts(), otherdd.getGroupSorts()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(this.getRecordSorts(), otherdd.getRecordSorts()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(this.getFormulaFields(), otherdd.getFormulaFields()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(this.getParameterFields(), otherdd.getParameterFields()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(this.getRecordFilter(), otherdd.getRecordFilter()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(this.getGroupFilter(), otherdd.getGroupFilter()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(this.getRunningTotalFields(), otherdd
                .getRunningTotalFields()))
        {
            return false;
        }

        if (!CloneUtil.hasContent(this.getCustomFunctions(), otherdd.getCustomFunctions()))
        {
            return false;
        }

        return true;
    }

    public void readElement(String qName, String buffer, Attributes attrs, Map unknown)
    {
    }

    /*
     * @see com.jalrolor.xml.serialization.IXMLSerializable#save(com.jalrolor.xml.serialization.XMLWriter,
     *      com.jalrolor.xml.serialization.XMLSerializationContext)
     */
    public void save(XMLWriter writer, XMLSerializationContext context)
            throws IOException
    {
        writer.writeStartElement("PriteRio.DataDefinition",
                XMLSerializationHelper.getHeaderAttributes(XMLConverter
                        .getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.DataDefinition");
    }

    /*
     * @see com.jalrolor.xml.serialization.IXMLSerializable#save(com.jalrolor.xml.serialization.XMLWriter,
     *      java.lang.String,
     *      com.jalrolor.xml.serialization.XMLSerializationContext)
     */
    public void save(XMLWriter writer, String name, XMLSerializationContext context)
            throws IOException
    {
        // The version attribute written here is the literal "2".
        writer.writeStartObjectElement(name,
                "2", this,
                context);
        this.saveContents(writer, context);
        writer.writeEndElement(name);
    }

    /*
     * @see com.jalrolor.xml.serialization.IXMLSerializable#saveContents(com.jalrolor.xml.serialization.XMLWriter,
     *      com.jalrolor.xml.serialization.XMLSerializationContext)
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
            throws IOException
    {
        // result Fields
        writer.writeObjectElement(this.resultFields, "ResultFields", context);

        // Groups
        writer.writeObjectElement(this.groups, "Groups", context);

        // group sorts
        writer.writeObjectElement(this.groupSorts, "GroupSorts", context);

        // record sorts
        writer.writeObjectElement(this.recordSorts, "RecordSorts", context);

        // Formula Fields
        writer.writeObjectElement(this.formulaFields, "FormulaFields", context);

        // parameter Fields
        writer.writeObjectElement(this.parameterFields, "ParameterFields",
                context);

        // record filter
        writer.writeObjectElement((IXMLSerializable)this.recordFilter, "RecordFilter", context);

        // group filter
        writer.writeObjectElement((IXMLSerializable)this.groupFilter, "GroupFilter", context);

        // running total fields
        writer.writeObjectElement(this.runningTotalFields, "RunningTotalFields", context);

        writer.writeObjectElement(this.customFunctions, "CustomFunctions", context);
    }

    /**
     * @param fields The formulaFields to set.
     * @see com.jalrolor.sdk.occa.report.data.IDataDefinition#setFormulaFields(Fields)
     */
    public void setFormulaFields(Fields fields)
    {
        this.formulaFields = fields;
    }

    /**
     * @param groupFilter Group filter to be applied to the report.
     * @see com.jalrolor.sdk.occa.report.data.IDataDefinition#setGroupFilter(com.jalrolor.sdk.occa.report.data.IFilter)
     */
    public void setGroupFilter(IFilter groupFilter)
    {
        this.groupFilter = groupFilter;
        if (this.groupFilter != null)
        {
            FilterType filterType = this.groupFilter.getFilterType();
            // A filter whose type value is not 0 is forced to the group type. This mutates the
            // caller's filter object.
            if (filterType == null || filterType.value() != 0)
            {
                this.groupFilter.setFilterType(FilterType.group);
            }
        }
    }

    /**
     * @param groups The groups to set.
     * @see com.jalrolor.sdk.occa.report.data.IDataDefinition#setGroups(Groups)
     */
    public void setGroups(Groups groups)
    {
        this.groups = groups;
        // Renumbering and the sort rebuild both create empty collections when they are null, so
        // this never leaves them null.
        this.adjustGroupIndex();
        this.rebuildSortCollection();
    }

    /**
     * @param parameterFields The parameterFields to set.
     * @see com.jalrolor.sdk.occa.report.data.IDataDefinition#setParameterFields(Fields)
     */
    public void setParameterFields(Fields parameterFields)
    {
        this.parameterFields = parameterFields;
    }

    /**
     * @param runningTotalFields The runningTotalFields to set.
     * @see com.jalrolor.sdk.occa.report.data.IDataDefinition#setRunningTotalFields(Fields)
     */
    public void setRunningTotalFields(Fields runningTotalFields)
    {
        this.runningTotalFields = runningTotalFields;
    }

    /**
     * @param customFunctions The customFunctions to set.
     */
    void setCustomFunctions(CustomFunctions customFunctions)
    {
        this.customFunctions = customFunctions;
    }

    /**
     * @param filter Record filter to be applied to the report.
     * @see com.jalrolor.sdk.occa.report.data.IDataDefinition#setRecordFilter(com.jalrolor.sdk.occa.report.data.IFilter)
     */
    public void setRecordFilter(IFilter filter)
    {
        this.recordFilter = filter;
        if (this.recordFilter != null)
        {
            FilterType filterType = this.recordFilter.getFilterType();
            // A filter whose type value is not 1 is forced to the record type. This mutates the
            // caller's filter object.
            if (filterType == null || filterType.value() != 1)
            {
                this.recordFilter.setFilterType(FilterType.record);
            }
        }

    }

    /** 
     * @param fields New result field list to be used as the basis for the report's
     *        data table.
     * @see com.jalrolor.sdk.occa.report.data.IDataDefinition#setResultFields(Fields)
     */
    public void setResultFields(Fields fields)
    {
        // The summary cache is dropped only when a different instance is given. Changing the
        // contents of the same Fields keeps the stale summary.
        if (this.resultFields != fields)
        {
            this.summaryFields = null;
        }
        this.resultFields = fields;
    }

    /** 
     * @param sorts Combined list of group and record sorts.
     * @see com.jalrolor.sdk.occa.report.data.IDataDefinition#setSorts(Sorts)
     */
    public void setSorts(Sorts sorts)
    {
        // Stored as given. A later setGroups, setGroupSorts or setRecordSorts clears it and
        // refills it.
        this.sorts = sorts;
    }

    /**
     * @param groupSorts The groupSorts to set.
     * @see com.jalrolor.sdk.occa.report.data.IDataDefinition#setGroupSorts(Sorts)
     */
    public void setGroupSorts(Sorts groupSorts)
    {
        this.groupSorts = groupSorts;
        this.rebuildSortCollection();
    }

    /**
     * @param recordSorts The recordSorts to set.
     * @see com.jalrolor.sdk.occa.report.data.IDataDefinition#setRecordSorts(Sorts)
     */
    public void setRecordSorts(Sorts recordSorts)
    {
        this.recordSorts = recordSorts;
        this.rebuildSortCollection();
    }

    public void startElement(String qName, Map unknown, Attributes attrs)
    {
    }

}
