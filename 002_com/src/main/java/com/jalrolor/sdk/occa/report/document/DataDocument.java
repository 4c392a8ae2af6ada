/*
 * Holds a report's data document (a name, a remote ID, integer options, a timestamp, a UID
 * property bag, a database and a data definition) and handles cloning, content comparison and XML
 * reading and writing. The deep copy is the involved part. copyTo first clones the database. It
 * then rebuilds the data definition against that new database, using a SearchContext over the
 * destination collections so that field and group references in the copied groups, sorts, filters,
 * summaries, running totals and parameters are looked up among the copied objects. The copy
 * helpers depend on the call order in deepCopyDataDefinition, because each one resolves references
 * against destination lists that earlier steps fill. XML input goes through readElement for text
 * values and through createMember for the three nested objects.
 */
package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.CustomFunctions;
import com.jalrolor.sdk.occa.report.data.DataDefinition;
import com.jalrolor.sdk.occa.report.data.Database;
import com.jalrolor.sdk.occa.report.data.FieldDisplayNameType;
import com.jalrolor.sdk.occa.report.data.FieldKind;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.FilterItems;
import com.jalrolor.sdk.occa.report.data.Filters;
import com.jalrolor.sdk.occa.report.data.Groups;
import com.jalrolor.sdk.occa.report.data.IDBField;
import com.jalrolor.sdk.occa.report.data.IDataDefinition;
import com.jalrolor.sdk.occa.report.data.IDatabase;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IFieldRangeFilterItem;
import com.jalrolor.sdk.occa.report.data.IFilter;
import com.jalrolor.sdk.occa.report.data.IFilterItem;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.data.IGroupOptions;
import com.jalrolor.sdk.occa.report.data.IParameterField;
import com.jalrolor.sdk.occa.report.data.ISort;
import com.jalrolor.sdk.occa.report.data.ISpecifiedGroupOptions;
import com.jalrolor.sdk.occa.report.data.ISummaryField;
import com.jalrolor.sdk.occa.report.data.RunningTotalField;
import com.jalrolor.sdk.occa.report.data.Sorts;
import com.jalrolor.sdk.occa.report.data.Tables;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

public class  DataDocument
    implements IXMLSerializable, IDataDocument, IClone
{

    /**
     * Leaves every member null or zero; the getters for database, data definition and UID create
     * empty objects on first call.
     */
    public DataDocument()
    {
    }
    /**
     * Fills this instance from the given document with a deep copy, since copyTo is called with
     * expansion on.
     */
    public DataDocument(IDataDocument _dataDocument)
    {
        _dataDocument.copyTo(this, true);
    }
    /**
     * Creates an empty DataDocument and lets copyTo fill it, so a clone made with false shares its
     * UID, database, data definition and timestamp objects with this instance.
     */
    public Object clone(boolean isExpandReferences)
    {
        DataDocument _dataDocument = new DataDocument();
        copyTo(_dataDocument, isExpandReferences);
        return _dataDocument;
    }
    /**
     * Members are set in readElement and createMember, so the end of an element needs no work
     * here.
     */
    public void endElement(String name, Map objects)
    {
    }
    /**
     * Element starts need no handling in this class.
     */
    public void startElement(String _tag, Map _collections, Attributes _attributes)
    {
    }

    /**
     * Returns the destination counterpart of one result field. A summary field is cloned, and its
     * summarized field, group, secondary summarized field and percentage group are each replaced
     * by the match found through ctx. When a lookup returns null, the clone keeps the reference it
     * got from clone(true). Any other kind is resolved by ctx.findField, which can return an
     * object already held in a destination list rather than a new one.
     */
    private IField copyOneResultField(IField source, DataDocument.SearchContext ctx)
    {
        if (source.getKind() == FieldKind.summaryField)
        {
            IField candidate = (IField) source.clone(true);

            ISummaryField src = (ISummaryField)source;
            ISummaryField dst = (ISummaryField)candidate;

            IField sumField = src.getSummarizedField();
            IGroup group = src.getGroup();

            // The summarized field is passed without a null check; findField returns null for null
            // input, and then the clone's value is kept.
            IField fld = ctx.findField(sumField);
            if (fld != null)
            {
                dst.setSummarizedField(fld);
            }

            // Group lookup is skipped when the summary has no group, leaving the cloned value in
            // place.
            if (group != null)
            {
                IGroup grp = ctx.findGroup(group);
                if (grp != null)
                {
                    dst.setGroup(grp);
                }
            }

            IField secondarySumField = src.getSecondarySummarizedField();
            if (secondarySumField != null)
            {
                fld = ctx.findField(secondarySumField);
                if (fld != null)
                {
                    dst.setSecondarySummarizedField(fld);
                }
            }

            IGroup secondGroup = src.getSecondGroupForPercentage();
            if (secondGroup != null)
            {
                IGroup grp = ctx.findGroup(secondGroup);
                if (grp != null)
                {
                    dst.setSecondGroupForPercentage(grp);
                }
            }

            return dst;
        }
        else
        {
            // Fields of every other kind are looked up rather than cloned here. As a result, the
            // result list can hold the same objects as the copied table, formula or parameter
            // lists.
            return ctx.findField(source);
        }
    }

    // different copy methods
    private void copyResultFields(Fields src_fields,
                                  Fields dst_fields,
                                  DataDocument.SearchContext ctx)
    {
        // Copies result fields in source order, so positions match the source list; capacity is
        // reserved up front. An entry is added even when copyOneResultField returns null for it.
        int src_len = src_fields.size();
        dst_fields.ensureCapacity(src_len);

        for (int src_i = 0; src_i < src_len; src_i++)
        {
            IField source = src_fields.getField(src_i);
            IField candidate = copyOneResultField(source, ctx);
            dst_fields.add(candidate);
        }
    }

    /**
     * Clones each sort and points it at the destination field found for its sort field. Unlike the
     * summary helpers, this overwrites the sort field even when the lookup returns null. It runs
     * after copyResultFields because findField searches the destination result list for one kind
     * of field.
     */
    private void copySorts(Sorts src_sorts,
                           Sorts dst_sorts,
                           SearchContext ctx)
    {
        int src_len = src_sorts.size();
        dst_sorts.ensureCapacity(src_len);

        for (int src_i = 0; src_i < src_len; src_i++)
        {
            ISort source = src_sorts.getSort(src_i);
            ISort candidate = (ISort) source.clone(true);
            IField field = ctx.findField(source.getSortField());
            candidate.setSortField(field);

            dst_sorts.add(candidate);
        }
    }

    /**
     * Clones each running total and re-points its summarized field, secondary summarized field,
     * evaluate condition and reset condition. A condition may be a field or a group, and each form
     * is resolved against the destination lists; if no match is found, the clone keeps what
     * clone(true) gave it. Every element of src_fields is cast to RunningTotalField.
     */
    private void copyRunningTotalFields(Fields src_fields,
                                        Fields dst_fields,
                                        SearchContext ctx)
    {
        int src_len = src_fields.size();
        dst_fields.ensureCapacity(src_len);

        for (int src_i = 0; src_i < src_len; src_i++)
        {
            RunningTotalField source = (RunningTotalField)src_fields.getField(src_i);
            RunningTotalField candidate = (RunningTotalField)source.clone(true);
            IField sumField = source.getSummarizedField();
            IField secondarySum = source.getSecondarySummarizedField();
            IField fld = ctx.findField(sumField);
            if (fld != null)
            {
                candidate.setSummarizedField(fld);
            }

            if (secondarySum != null)
            {
                fld = ctx.findField(secondarySum);
                if (fld != null)
                {
                    candidate.setSecondarySummarizedField(fld);
                }
            }

            // A condition that is neither a field nor a group is left as cloned.
            if(source.getEvaluateCondition() != null &&
               source.getEvaluateCondition() instanceof IField)
            {
                fld = ctx.findField((IField)source.getEvaluateCondition());
                if (fld != null)
                {
                    candidate.setEvaluateCondition(fld);
                }
            }

            if(source.getEvaluateCondition() != null &&
               source.getEvaluateCondition() instanceof IGroup)
            {
                // Group conditions resolve only to groups already in the destination, which
                // copyGroups fills before this method runs.
                IGroup group = ctx.findGroup((IGroup)source.getEvaluateCondition());
                if (group != null)
                {
                    candidate.setEvaluateCondition(group);
                }
            }

            if(source.getResetCondition() != null &&
               source.getResetCondition() instanceof IField)
            {
                fld = ctx.findField((IField)source.getResetCondition());
                if (fld != null)
                {
                    candidate.setResetCondition(fld);
                }
            }

            if(source.getResetCondition() != null &&
               source.getResetCondition() instanceof IGroup)
            {
                IGroup group = ctx.findGroup((IGroup)source.getResetCondition());
                if (group != null)
                {
                    candidate.setResetCondition(group);
                }
            }

            dst_fields.add(candidate);
        }
    }

    /**
     * Clones each parameter field and sets its browse field to the destination match. The browse
     * field becomes null when no match is found, including when the source has no browse field.
     */
    private void copyParameterFields(Fields src_fields,
                                     Fields dst_fields,
                                     SearchContext ctx)
    {
        int src_len = src_fields.size();
        dst_fields.ensureCapacity(src_len);

        for (int src_i = 0; src_i < src_len; src_i++)
        {
            IParameterField source = (IParameterField)src_fields.getField(src_i);
            IParameterField candidate = (IParameterField)source.clone(true);
            IField fld = ctx.findField(source.getBrowseField());
            candidate.setBrowseField(fld);
            dst_fields.add(candidate);
        }
    }

    /**
     * Clones each group and re-points its condition field. For specified-value options it rebuilds
     * the filters, and for hierarchical options it re-points the parent ID field. Groups must be
     * copied before the running totals, summaries and filters that call findGroup, because that
     * search only sees groups added here.
     */
    private void copyGroups(Groups src_groups,
                            Groups dst_groups,
                            SearchContext ctx)
    {
        int src_len = src_groups.size();
        dst_groups.ensureCapacity(src_len);

        for (int src_i = 0; src_i < src_len; src_i++)
        {
            IGroup source = src_groups.getGroup(src_i);
            IGroup candidate = (IGroup) source.clone(true);
            IField condField = source.getConditionField();
            condField = ctx.findField(condField);
            candidate.setConditionField(condField);

            IGroupOptions options = source.getOptions();
            IGroupOptions candOptions = candidate.getOptions();

            // The test is made on the clone's options, but the source options are cast too, so
            // both are expected to be the specified kind.
            if (candOptions instanceof ISpecifiedGroupOptions)
            {
                ISpecifiedGroupOptions spec = (ISpecifiedGroupOptions) options;
                ISpecifiedGroupOptions candSpec =
                        (ISpecifiedGroupOptions) candOptions;
                Filters fil = spec.getSpecifiedValueFilters();
                Filters d_fil = candSpec.getSpecifiedValueFilters();

                // we cloned the filters so get rid of
                // the filters
                d_fil.removeAllElements();
                // Re-adding through copyFilters yields filter items whose range fields point into
                // the destination.
                copyFilters(fil, d_fil, ctx);
            }

            // The parent ID field is read from the source options but written through the clone's
            // options, which clone(true) is expected to have filled.
            if (options.getHierarchicalOptions() != null)
            {
                IField parentField = options.getHierarchicalOptions().getParentIDField();
                parentField = ctx.findField(parentField);
                candOptions.getHierarchicalOptions().setParentIDField(parentField);
            }

            dst_groups.add(candidate);
        }
    }

    /**
     * Clones each filter, drops the items the clone carried over, and rebuilds them with
     * copyFilterItems so their range fields are re-pointed; other filter properties come from the
     * clone.
     */
    private void copyFilters(Filters src_filters,
                             Filters dst_filters,
                             SearchContext ctx)
    {
        int filterLen = src_filters.size();
        dst_filters.ensureCapacity(filterLen);

        for (int filterIndex = 0; filterIndex < filterLen; filterIndex++)
        {
            IFilter filter_src = src_filters.getFilter(filterIndex);
            IFilter filter_dst = (IFilter) filter_src.clone(true);

            FilterItems items_src = filter_src.getFilterItems();
            FilterItems items_dst = filter_dst.getFilterItems();
            // empty them because the clone copies them
            items_dst.removeAllElements();

            copyFilterItems(items_src, items_dst, ctx);
            dst_filters.add(filter_dst);
        }
    }

    /**
     * Clones each filter item. Only field range items get extra work: their range field is
     * replaced by the destination match, or by null. Items of any other type are added as cloned.
     */
    private void copyFilterItems(FilterItems src_items,
                                 FilterItems dst_items,
                                 SearchContext ctx)
    {
        int filterItemLen = src_items.size();
        dst_items.ensureCapacity(filterItemLen);

        for (int filterItemIndex = 0; filterItemIndex < filterItemLen; filterItemIndex++)
        {
            IFilterItem filterItem = src_items.getFilterItem(filterItemIndex);
            IFilterItem candidate = (IFilterItem) filterItem.clone(true);

            if (candidate instanceof IFieldRangeFilterItem)
            {
                IFieldRangeFilterItem frf_src =
                        (IFieldRangeFilterItem) filterItem;

                IField field_src = frf_src.getRangeField();
                IField field_searched = ctx.findField(field_src);
                ((IFieldRangeFilterItem)candidate).setRangeField( field_searched );
            }

            dst_items.add(candidate);
        }
    }

    /**
     * Copies this document into obj, which must be a non-null IDataDocument; otherwise it throws
     * NullPointerException or ClassCastException. Name, remote ID and options are always set
     * directly. With isExpandReferences false, obj shares the UID, database, data definition and
     * timestamp objects. With it true, each non-null one is cloned, and the data definition is
     * rebuilt against obj's database. A null member is passed through as null in both modes.
     */
    public void copyTo(Object obj, boolean isExpandReferences)
    {
        if (obj == null)
        {
            throw new NullPointerException();
        }

        if (obj instanceof IDataDocument == false)
        {
            throw new ClassCastException();
        }

        IDataDocument _dataDocument = (IDataDocument) obj;
        _dataDocument.setName(m_Name);
        _dataDocument.setRemoteID(m_RemoteID);
        _dataDocument.setOptions(m_Options);

        if ((m_UID != null) && (isExpandReferences))
        {
            _dataDocument.setUID((com.jalrolor.sdk.occa.report.lib.PropertyBag) m_UID.clone(isExpandReferences));
        }
        else
        {
            _dataDocument.setUID(m_UID);
        }

        // The database must be set on obj before the data definition below, because the deep copy
        // resolves table fields against obj's database.
        if ((m_Database != null) && (isExpandReferences))
        {
            _dataDocument.setDatabase((IDatabase) m_Database.clone(isExpandReferences));
        }
        else
        {
            _dataDocument.setDatabase(m_Database);
        }

        if ((m_DataDefinition != null) && (isExpandReferences))
        {
            // use the database from the destination object
            // so it is a deep copy
            IDatabase db = _dataDocument.getDatabase();
            // If m_Database is null, this reads whatever database the destination returns; for a
            // DataDocument destination, getDatabase creates an empty Database when none is set.
            IDataDefinition ddef = deepCopyDataDefinition(m_DataDefinition, db);
            _dataDocument.setDataDefinition(ddef);
        }
        else
        {
            _dataDocument.setDataDefinition(m_DataDefinition);
        }

        if ((m_Timestamp != null) && (isExpandReferences))
        {
            // copy the timestamp from source
            _dataDocument.setTimestamp((Date) m_Timestamp.clone());
        }
        else
        {
            _dataDocument.setTimestamp(m_Timestamp);
        }


    }

    /**
     * Builds a new DataDefinition whose collections are copies of src's, with references resolved
     * against database's tables and the new collections. Formula fields and custom functions are
     * copied whole first, so that formula lookups succeed. Parameters, groups, running totals,
     * result fields, sorts and the two filters follow, each needing the lists filled before it.
     * For example, a group sort on a summary can only reach the copied summary once copyGroups and
     * copyResultFields have run.
     */
    private IDataDefinition deepCopyDataDefinition(IDataDefinition src,
                                                   IDatabase database)
    {
        Tables dbTables = database.getTables();
        Fields resultsFields = src.getResultFields();
        Groups groups =  src.getGroups();
        Sorts groupSorts =  src.getGroupSorts();
        Sorts recordSorts =  src.getRecordSorts();
        Fields formulaFields =  src.getFormulaFields();
        Fields parameterFields =  src.getParameterFields();
        Fields runningTotals =  src.getRunningTotalFields();
        CustomFunctions customFunctions =  src.getCustomFunctions();
        IFilter recordFilter =  src.getRecordFilter();
        IFilter groupFilter =  src.getGroupFilter();

        IDataDefinition tmp = new DataDefinition();
        Fields dstResultsFields = tmp.getResultFields();
        Groups dstGroups =  tmp.getGroups();
        Sorts dstGroupSorts =  tmp.getGroupSorts();
        Sorts dstRecordSorts =  tmp.getRecordSorts();
        Fields dstFormulaFields =  tmp.getFormulaFields();
        Fields dstParameterFields =  tmp.getParameterFields();
        Fields dstRunningTotals =  tmp.getRunningTotalFields();
        CustomFunctions dstCustomFunctions =  tmp.getCustomFunctions();
        IFilter dstRecordFilter =  tmp.getRecordFilter();
        IFilter dstGroupFilter =  tmp.getGroupFilter();

        // The context holds the new definition's own lists, so lookups see entries as the copy
        // steps below add them.
        SearchContext context = new SearchContext(dbTables,
                                                  dstResultsFields,
                                                  dstFormulaFields,
                                                  dstParameterFields,
                                                  dstRunningTotals,
                                                  dstGroups);

        formulaFields.copyTo(dstFormulaFields, true);
        customFunctions.copyTo(dstCustomFunctions, true);

        copyParameterFields(parameterFields, dstParameterFields, context);
        copyGroups(groups, dstGroups, context);
        copyRunningTotalFields(runningTotals, dstRunningTotals, context);
        copyResultFields(resultsFields, dstResultsFields, context);
        copySorts(groupSorts, dstGroupSorts, context);
        copySorts(recordSorts, dstRecordSorts, context);
        // The record and group filters are not cloned as objects. Their items are rebuilt into the
        // new definition's filters, and only the free editing text and the name are carried over.
        copyFilterItems(recordFilter.getFilterItems(),
                        dstRecordFilter.getFilterItems(),
                        context);

        dstRecordFilter.setFreeEditingText( recordFilter.getFreeEditingText() );
        dstRecordFilter.setName( recordFilter.getName() );

        copyFilterItems(groupFilter.getFilterItems(),
                        dstGroupFilter.getFilterItems(),
                        context);

        dstGroupFilter.setFreeEditingText( groupFilter.getFreeEditingText() );
        dstGroupFilter.setName( groupFilter.getName() );

        return tmp;
    }


    /**
     * Creates an empty Database on first call when none is set, so the result is never null.
     */
    public IDatabase getDatabase()
    {
        if(m_Database == null)
        {
            m_Database = new Database();
        }
        return m_Database;
    }

    /**
     * Creates an empty DataDefinition on first call when none is set, so the result is never null.
     */
    public IDataDefinition getDataDefinition()
    {
        if(m_DataDefinition == null)
        {
            m_DataDefinition = new DataDefinition();
        }
        return m_DataDefinition;
    }

    public String getName()
    {
        return m_Name;
    }

    public int getOptions()
    {
        return m_Options;
    }

    public String getRemoteID()
    {
        return m_RemoteID;
    }

    public Date getTimestamp()
    {
        return m_Timestamp;
    }

    /**
     * Creates an empty PropertyBag on first call when none is set, so the result is never null.
     */
    public PropertyBag getUID()
    {
        if(m_UID == null)
        {
            m_UID = new PropertyBag();
        }
        return m_UID;
    }

    /**
     * Compares options, name, remote ID, UID, data definition, timestamp and database with obj,
     * stopping at the first difference; obj that is null or not an IDataDocument gives false.
     * Because it uses the lazy getters, calling it on a document with a null UID, database or data
     * definition sets those to new empty objects.
     */
    public boolean hasContent(Object obj)
    {
        if( !(obj instanceof IDataDocument))
        {
            return false;
        }

        IDataDocument _dataDocument = (IDataDocument) obj;

        if(m_Options != _dataDocument.getOptions())
        {
            return false;
        }

        if( !CloneUtil.equalStrings( m_Name, _dataDocument.getName()) )
        {
            return false;
        }

        if( !CloneUtil.equalStrings( m_RemoteID, _dataDocument.getRemoteID()) )
        {
            return false;
        }

        if( !CloneUtil.hasContent( getUID(), _dataDocument.getUID()) )
        {
            return false;
        }

        if( !CloneUtil.hasContent( getDataDefinition(), _dataDocument.getDataDefinition()) )
        {
            return false;
        }

        if( !CloneUtil.equalObjects( getTimestamp(), _dataDocument.getTimestamp()) )
        {
            return false;
        }

        if( !CloneUtil.hasContent( getDatabase(), _dataDocument.getDatabase()) )
        {
            return false;
        }

        return true;
    }

    /**
     * Sets the four plain members from element text, converting Options and Timestamp with
     * XMLConverter. UID, Database and DataDefinition arrive through createMember, and any other
     * tag is ignored.
     */
    public void readElement(String _tag, String _data, Attributes _attributes, Map _collections)
    {
        if(_tag.equals("Name"))
        {
            m_Name = _data;
            return;
        }
        if(_tag.equals("RemoteID"))
        {
            m_RemoteID = _data;
            return;
        }
        if(_tag.equals("Options"))
        {
            m_Options = XMLConverter.getInt(_data);
            return;
        }
        if(_tag.equals("Timestamp"))
        {
            m_Timestamp = XMLConverter.getDate(_data);
            return;
        }
    }
    /**
     * Writes this document as a top-level element whose header attributes are derived from the
     * class name; the body comes from saveContents.
     */
    public void save(XMLWriter writer, XMLSerializationContext context)
            throws IOException
    {
        writer.writeStartElement("PriteRio.DataDocument", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));
        saveContents(writer, context);
        writer.writeEndElement("PriteRio.DataDocument");
    }

    /**
     * Writes this document as a nested object element named elementName, passing this object and
     * the literal "2" to the writer.
     */
    public void save(XMLWriter writer, String elementName, XMLSerializationContext context)
            throws IOException
    {
        writer.writeStartObjectElement(elementName, "2", this, context);
        saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    /**
     * Writes the members in a fixed order: Name, RemoteID, UID, Database, DataDefinition, Options,
     * Timestamp. Null members are handed to the writer as they are.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext context)
            throws IOException
    {
        writer.writeTextElement("Name", m_Name, null);
        writer.writeTextElement("RemoteID", m_RemoteID, null);
        writer.writeObjectElement(m_UID, "UID", context);
        writer.writeObjectElement((IXMLSerializable) m_Database, "Database", context);
        writer.writeObjectElement((IXMLSerializable) m_DataDefinition, "DataDefinition", context);
        writer.writeIntElement("Options", m_Options, null);
        // The timestamp is written as a start tag, the date text and an end tag, rather than as a
        // single text element.
        writer.writeStartElement("Timestamp", null);
        writer.writeDate(m_Timestamp);
        writer.writeEndElement("Timestamp");
    }

    /**
     * Stores the reference without copying, so later changes to the passed object show through
     * this document.
     */
    public void setDatabase(IDatabase database)
    {
        m_Database = database;
    }

    /**
     * Stores the reference without copying; a null value is replaced by an empty definition on the
     * next getDataDefinition call.
     */
    public void setDataDefinition(IDataDefinition dataDefinition)
    {
        m_DataDefinition = dataDefinition;
    }

    public void setName(String name)
    {
        m_Name = name;
    }

    public void setOptions(int options)
    {
        m_Options = options;
    }

    public void setRemoteID(String remoteID)
    {
        m_RemoteID = remoteID;
    }

    public void setTimestamp(Date timestamp)
    {
        m_Timestamp = timestamp;
    }

    public void setUID(PropertyBag uid)
    {
        m_UID = uid;
    }

    /**
     * Creates the nested object from the element's attributes through ClassFactory. It stores the
     * object when name is UID, Database or DataDefinition; for any other name the object is only
     * returned. The casts fail if the created object has a different type.
     */
    public Object createMember(String name, Attributes attrs, XMLSerializationContext serializationContext, Map collections, boolean[] handled)
    {
        Object member = ClassFactory.createObject(attrs, serializationContext, handled);
        if (name.equals("UID"))
        {
            m_UID = (PropertyBag) member;
        }
        else
        {
            if (name.equals("Database"))
            {
                m_Database = (IDatabase) member;
            }
            else
            {
                if (name.equals("DataDefinition"))
                {
                    m_DataDefinition = (IDataDefinition) member;
                }
            }
        }
        return member;
    }
    // attributes
    private IDatabase m_Database = null;
    private IDataDefinition m_DataDefinition = null;   // reference
    private String m_Name = null;
    /**
     * Integer options, compared as a whole in hasContent and copied as a plain value.
     */
    private int m_Options = 0;
    private String m_RemoteID = null;
    /**
     * Null until set or read; copyTo clones it only when expanding references.
     */
    private java.util.Date m_Timestamp = null;
    private PropertyBag m_UID = null;


    /**
     * Lookup helper for one deep copy. It maps a field or group from the source definition to its
     * counterpart among the destination tables and lists, which fill while the copy runs. As an
     * inner class, it calls back into copyOneResultField.
     */
    private class SearchContext
    {
        /**
         * Resolves src by its kind value. Kind 1 is cast to a database field and found by formula
         * name among the data fields of the table with its alias. Kinds 2, 3 and 7 search the
         * formula, parameter and running total lists. Kind 5 searches result fields and, on a
         * miss, builds a copy with copyOneResultField. Any other kind gets a deep clone, and null
         * input gives null.
         */
        IField findField(IField src)
        {
            if (src == null)
            {
                return null;
            }

            FieldKind fk = src.getKind();

            IField result = null;

            switch(fk.value())
            {
                case 1:
                {
                    IDBField df = (IDBField)src;
                    String datafieldTableAlias = df.getTableAlias();
                    int tableIndex = m_DatabaseTables.findByAlias(datafieldTableAlias);

                    Fields tableDataFields = m_DatabaseTables.getTable(tableIndex).getDataFields();

                    result = findField(df.getFormulaForm(),
                                        tableDataFields,
                                        FieldDisplayNameType.formulaName);
                    break;
                }

                case 3:
                {
                    result = findField(src.getFormulaForm(),
                                        m_ParameterFields,
                                        FieldDisplayNameType.formulaName);
                    break;
                }

                case 2:
                {
                    result = findField(src.getFormulaForm(),
                                        m_FormulaFields,
                                        FieldDisplayNameType.formulaName);
                    break;
                }

                case 7:
                {
                    result = findField(src.getFormulaForm(),
                                        m_RunningTotalFields,
                                        FieldDisplayNameType.formulaName);
                    break;
                }

                case 5:
                {
                    result = findField(src.getFormulaForm(),
                                        m_ResultFields,
                                        FieldDisplayNameType.formulaName);

                    // not copied into the result fields yet, so copy it now
                    if (result == null)
                    {
                        // The copy made here is returned to the caller but is not added to
                        // m_ResultFields.
                        result = copyOneResultField(src, this);
                    }
                    break;
                }

                default:
                    result = (IField)src.clone(true);
            }

            return (result);
        }

        SearchContext(Tables tables,
                      Fields resultFields,
                      Fields formulaFields,
                      Fields parameterFields,
                      Fields runningTotalFields,
                      Groups groups)
        {
            m_DatabaseTables = tables;
            m_ResultFields =  resultFields;
            m_FormulaFields =  formulaFields;
            m_ParameterFields =  parameterFields;
            m_RunningTotalFields =  runningTotalFields;
            m_Groups =  groups;
        }

        /**
         * Finds a field in fields by formula name using the default locale, returning null when
         * find gives a negative index.
         */
        IField findField(String formulaName, Fields fields,
                                FieldDisplayNameType type)
        {
            int index = fields.find(formulaName, type, Locale.getDefault());
            if(index >= 0)
            {
                return fields.getField(index);
            }
            return null;
        }

        /**
         * Returns the destination group at the index that findIndexOf gives for src, or null when
         * that index is negative; matching follows the rule Groups.findIndexOf applies.
         */
        IGroup findGroup(IGroup src)
        {
            int index = m_Groups.findIndexOf(src);
            if (index >= 0)
            {
                return m_Groups.getGroup(index);
            }

            return null;

        }

        /**
         * Destination collections used by every lookup in one deep copy; the constructor sets them
         * once.
         */
        private Tables m_DatabaseTables = null;
        private Fields m_ResultFields = null;
        private Fields m_FormulaFields = null;
        private Fields m_ParameterFields = null;
        private Fields m_RunningTotalFields = null;
        private Groups m_Groups = null;
    }

}
