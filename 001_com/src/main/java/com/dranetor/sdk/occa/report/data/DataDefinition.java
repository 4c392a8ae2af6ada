/*
 * Holds a report's data definition: its result, formula, parameter, running-total and summary
 * fields, groups, sorts, filters, custom functions and alerts. Each getter creates its member on
 * first use and, except getSorts, passes it to controllableMixin.propagateController, so callers
 * never see null. The sorts collection is derived: rebuildSortCollection fills it with clones of
 * each group's sort followed by clones of the record sorts, and setGroups, setRecordSorts and
 * copyTo call it so it stays in step. Copying (copyTo, clone, the copy constructor) and XML
 * persistence (createMember on read, save and saveContents on write) go member by member, and
 * neither covers summaryFields or viewTimeFilter.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Container class for all data definition objects:
 * Summary fields, sort fields, reports fields, formula fields, parameter fields, filters,
 * running total fields, group selection criteria
 */
public class DataDefinition implements IDataDefinition, IClone, IXMLSerializable, IControllable
{
    /**
     * Result fields
     * Instance of {@link Fields}
     * {@link IDataDefinition#getResultFields()}
     */
    private Fields<IField> resultFields = null;
   
    /**
     * Group fields
     * Instance of {@link Groups}
     * {@link IDataDefinition#getGroups()  }
     */
    private Groups groups = null;

    /**
     * For constructing a collection of sorts that handles both the groups and "straight sorts".
     * This should not be persisted.
     * Instance of {@link Sorts}
     */
    private Sorts sorts = null;

    /**
     * Collection of straight sorts only.
     * Instance of {@link Sorts}
     * {@link IDataDefinition#getRecordSorts()   }
     */
    private Sorts recordSorts = null;

    /**
     * Formula fields
     * Instance of {@link Fields}
     * {@link IDataDefinition#getFormulaFields() }
     */
    private Fields<IFormulaField> formulaFields = null;

    /**
     * Parameter fields
     * Instance of {@link Fields}
     * {@link IDataDefinition#getParameterFields()}
     */
    private Fields<IParameterField> parameterFields = null;

    /**
     * Record selection criteria
     * Instance of {@link Filter}
     * {@link IDataDefinition#getRecordFilter() }
     */
    private IFilter recordFilter = null;

    /**
     * Group selection criteria
     * Instance of {@link Filter}
     * {@link IDataDefinition#getGroupFilter()  }
     */
    private IFilter groupFilter = null;

    /**
     * Saved data filter
     * Instance of {@link Filter}
     * {@link IDataDefinition#getSavedDataFilter()}
     */
    private IFilter savedDataFilter = null;

    /**
     * ViewTime filter
     * Instance of {@link Filter}
     * {@link IDataDefinition#getViewTimeFilter()}
     */
    private IFilter viewTimeFilter = null;

    /**
     * Summary fields
     * Instance of {@link SummaryFields}
     * {@link IDataDefinition#getSummaryFields() }
     */
    private SummaryFields<ISummaryField> summaryFields = null;

    /**
     * Running total fields
     * Instance of {@link Fields}
     * {@link IDataDefinition#getRunningTotalFields()}
     */
    private Fields<IRunningTotalField> runningTotalFields = null;

    /**
     * Custom functions
     * Instance of {@link CustomFunctions}
     * {@link IDataDefinition#getCustomFunctions()}
     */
    private CustomFunctions customFunctions = null;

    /**
     * Alerts
     * Instance of {@link Alerts}
     * {@link IDataDefinition#getAlerts()}
     */
    private Alerts alerts = null;

    /**
     * Whether {@link #getGroups()} has already called {@link #adjustGroupIndex()}
     */
    private boolean groupIndexAdjusted = false;


    /**
     * Bound to this object at construction. Newly created members are passed to its
     * propagateController, most setters hand their assignment to its makeChange as an IChange, and
     * doControllerModification uses its controller's locale for the error text.
     */
    private final ControllableMixin controllableMixin= new ControllableMixin(this);

    /**
     * Copy Constructor
     * @param srcDD IDataDefinition The object to be copied
     */
    public DataDefinition(IDataDefinition srcDD)
    {
        // Always a deep copy, done by the source's own copyTo writing into this empty object; a
        // null srcDD fails with NullPointerException on this call.
        srcDD.copyTo(this,true);
    }
   
    public DataDefinition() {
    }
   
    /**
     * Starts from an empty DataDefinition and lets copyTo fill it. With deep false the clone
     * shares every member object with this one, so changing a collection through either object
     * changes both.
     */
    public Object clone(boolean deep)
    {
        DataDefinition dataDefinition= new DataDefinition();
        copyTo(dataDefinition, deep);
        return dataDefinition;
    }
   
    /** 
     * Copy to a dest DataDefinition object.  Since DataDefinition is a container 
     * object, it is necessary to copy all contained objects.
     * @param obj Object The dest DataDefinition object.  If null is passed in, 
     * a NullPointerException is thrown.
     * @param deep boolean If true, the sub objects of the source will also be copied; 
     * otherwise only the 2 objects' references are copied.
     */
    public void copyTo(Object obj, boolean deep)
    {
        if (obj == null)
            throw new NullPointerException();
        if (!(obj instanceof IDataDefinition)) 
            throw new ClassCastException();
            
        IDataDefinition dest= (IDataDefinition)obj;
        // Every member follows this pattern. When deep and the source member is non-null, it is
        // copied into dest's existing member if CloneUtil.canCopyTo accepts the pair, otherwise a
        // clone is installed. When not deep, or the source member is null, the reference is
        // assigned as is, so a shallow copy shares collections and a null source member is written
        // into dest as null. Calling dest.getResultFields() on a DataDefinition creates an empty
        // member there first, so canCopyTo never sees a null dest member in that case.
        if (this.resultFields != null && deep)
            if (CloneUtil.canCopyTo(this.resultFields, dest.getResultFields()))
                this.resultFields.copyTo(dest.getResultFields(), deep);
            else
                dest.setResultFields((Fields<IField>)this.resultFields.clone(deep));
        else
            dest.setResultFields(this.resultFields);
        if (this.formulaFields != null && deep)
            if (CloneUtil.canCopyTo(this.formulaFields, dest.getFormulaFields()))
                this.formulaFields.copyTo(dest.getFormulaFields(), deep);
            else
                dest.setFormulaFields((Fields<IFormulaField>)this.formulaFields.clone(deep));
        else
            dest.setFormulaFields(this.formulaFields);
        if (this.parameterFields != null && deep)
            if (CloneUtil.canCopyTo(this.parameterFields, dest.getParameterFields()))
                this.parameterFields.copyTo(dest.getParameterFields(), deep);
            else
                dest.setParameterFields((Fields<IParameterField>)this.parameterFields.clone(deep));
        else
            dest.setParameterFields(this.parameterFields);
        if (this.groups != null && deep)
            if (CloneUtil.canCopyTo(this.groups, dest.getGroups()))
                this.groups.copyTo(dest.getGroups(), deep);
            else
                dest.setGroups((Groups)this.groups.clone(deep));
        else
            dest.setGroups(this.groups);
       
        // Renumbers this object's own groups, not dest's. It goes through getGroups, so a null
        // groups field becomes an empty Groups here.
        adjustGroupIndex();

        if (this.recordSorts != null && deep)
            if (CloneUtil.canCopyTo(this.recordSorts, dest.getRecordSorts()))
                this.recordSorts.copyTo(dest.getRecordSorts(), deep);
            else
                dest.setRecordSorts((Sorts)this.recordSorts.clone(deep));
        else
            dest.setRecordSorts(this.recordSorts);

        // Regenerates this object's derived sorts from its current groups and record sorts before
        // they are copied, so dest receives a collection that matches the source. Because
        // rebuildSortCollection goes through getSorts, this.sorts is non-null afterwards, and a
        // deep copy always takes the copy-or-clone branch below.
        rebuildSortCollection();    

        // Runs after dest.setGroups and dest.setRecordSorts, so the sorts copied from the source
        // are set on dest after the groups and record sorts.
        if (this.sorts != null && deep)
            if (CloneUtil.canCopyTo(this.sorts, dest.getSorts()))
                this.sorts.copyTo(dest.getSorts(), deep);
            else
                dest.setSorts((Sorts)this.sorts.clone(deep));
        else
            dest.setSorts(this.sorts);

        if (this.recordFilter != null && deep)
            if (CloneUtil.canCopyTo(this.recordFilter, dest.getRecordFilter()))
                this.recordFilter.copyTo(dest.getRecordFilter(), deep);
            else
                dest.setRecordFilter((IFilter)this.recordFilter.clone(deep));
        else
            dest.setRecordFilter(this.recordFilter);
        if (this.groupFilter != null && deep)
            if (CloneUtil.canCopyTo(this.groupFilter, dest.getGroupFilter()))
                this.groupFilter.copyTo(dest.getGroupFilter(), deep);
            else
                dest.setGroupFilter((IFilter)this.groupFilter.clone(deep));
        else
            dest.setGroupFilter(this.groupFilter);
        if (this.savedDataFilter != null && deep)
            if (CloneUtil.canCopyTo(this.savedDataFilter, dest.getSavedDataFilter()))
                this.savedDataFilter.copyTo(dest.getSavedDataFilter(), deep);
            else
                dest.setSavedDataFilter((IFilter)this.savedDataFilter.clone(deep));
        else
            dest.setSavedDataFilter(this.savedDataFilter);
        if (this.runningTotalFields != null && deep)
            if (CloneUtil.canCopyTo(this.runningTotalFields, dest.getRunningTotalFields()))
                this.runningTotalFields.copyTo(dest.getRunningTotalFields(), deep);
            else
                dest.setRunningTotalFields((Fields<IRunningTotalField>)this.runningTotalFields.clone(deep));
        else
            dest.setRunningTotalFields(this.runningTotalFields);
        // Custom functions and alerts are set through DataDefinition's own setters, so dest must
        // be a DataDefinition by this point. Otherwise the cast throws ClassCastException after
        // the members above have already been set on dest. These two setters assign directly and
        // do not go through makeChange.
        if (this.customFunctions != null && deep)
            if (CloneUtil.canCopyTo(this.customFunctions, dest.getCustomFunctions()))
                this.customFunctions.copyTo(dest.getCustomFunctions(), deep);
            else
                ((DataDefinition)dest).setCustomFunctions((CustomFunctions)this.customFunctions.clone(deep));
        else
            ((DataDefinition)dest).setCustomFunctions(this.customFunctions);
        if (this.alerts != null && deep)
            if (CloneUtil.canCopyTo(this.alerts, dest.getAlerts()))
                this.alerts.copyTo(dest.getAlerts(), deep);
            else
                ((DataDefinition)dest).setAlerts((Alerts)this.alerts.clone(deep));
        else
            ((DataDefinition)dest).setAlerts(this.alerts);
    }
   
    /**
     * Rebuild the group index after adding/removing a group. Internal method.
     */
    public void adjustGroupIndex()
    {
        //re-adjust the group index
        for (int i = 0; i < getGroups().size(); i++)
            ((Group)getGroups().getGroup(i)).setGroupIndex(i);
    }

    /**
     * Internal method.  Consolidate the Groups collection and the RecordSorts collection 
     * into a single Sorts collection.
     */
    public void rebuildSortCollection()
    {    
        //clear
        getSorts().removeAllElements();        

        //add group sorts 
        int group_size = getGroups().size();
        // Group sorts come first, in group order, and groups without a sort are skipped; record
        // sorts follow in their own order. Each entry is a deep clone, so editing the consolidated
        // collection does not reach the groups or record sorts. Example: two groups where only
        // group 0 has a sort, plus three record sorts, give four entries: group 0's sort, then
        // record sorts 0, 1 and 2.
        for (int i = 0; i < group_size; i ++)
        {
            // The groups and sorts fields are read directly here. Both are non-null because
            // getGroups and getSorts above create them when missing.
            ISort sort = groups.getGroup(i).getSort();
            if (sort != null)
                sorts.add((ISort)sort.clone(true));
        }

        //add record sorts
        int sort_size = getRecordSorts().size();
        // The recordSorts field is non-null here because getRecordSorts above creates it when
        // missing.
        for (int i = 0; i < sort_size; i ++) 
            sorts.add( (ISort) recordSorts.getSort(i).clone(true));
                      
    }

    /**
     * Create the internal sub object members when the XML parser sees the XML tag.
     * Implements {@link IXMLSerializable#createMember(String, Attributes, XMLSerializationContext, Map, boolean[])}        
     */
    public Object createMember
        (
        String str,
        Attributes attributes,
        XMLSerializationContext serializationContext,
        Map elements,
        boolean[] bEmptyElement
        )
    {
        Object o;
        // The object is built from the element's attributes before the tag name is checked, and it
        // is returned for every tag. A field is replaced only when the tag matches and the result
        // is non-null, so an unknown tag or a null result leaves the members unchanged.
        o= ClassFactory.createObject(attributes, serializationContext, bEmptyElement);

        if (str.equals("ResultFields"))
        {
            if (o != null)
                resultFields= (Fields)o;
        }
        else if (str.equals("Groups"))
        {
            if (o != null)
                groups= (Groups)o;
        }
        else if (str.equals("Sorts"))
        {
            // this option is no longer in use.
            assert(false);
            // assert(false) stops here only when assertions are enabled. Otherwise a Sorts element
            // is still stored, although saveContents never writes one.
            if (o != null)
                sorts= (Sorts)o;
        }
        else if (str.equals("RecordSorts"))
        {
            if (o != null)
                recordSorts= (Sorts)o;
        }
        else if (str.equals("FormulaFields"))
        {
            if (o != null)
                formulaFields= (Fields)o;
        }
        else if (str.equals("ParameterFields"))
        {
            if (o != null)
                parameterFields= (Fields)o;
        }
        else if (str.equals("RecordFilter"))
        {
            if (o != null)
                recordFilter= (IFilter)o;
        }
        else if (str.equals("GroupFilter"))
        {
            if (o != null)
                groupFilter= (IFilter)o;
        }
        else if (str.equals("SavedDataFilter"))
        {
            if (o != null)
                savedDataFilter= (IFilter)o;
        }
        else if (str.equals("RunningTotalFields"))
        {
            if (o != null)
                runningTotalFields= (Fields)o;
        }
        else if (str.equals("CustomFunctions"))
        {
            if (o != null)
                customFunctions= (CustomFunctions)o;
        }
        else if (str.equals("Alerts"))
        {
            if (o != null)
                alerts= (Alerts)o;
        }
        // Returned whether or not it was stored, so the parser can keep filling the object with
        // the element's contents.
        return o;
    }

    public void endElement(String str, Map elements)
    {
        // no-op
    }

    public Fields<IFormulaField> getFormulaFields()
    {
        // The member is created empty on first access and given the controller. saveContents reads
        // the fields and not the getters, so a member that was never fetched or read is passed to
        // the writer as null.
        if(this.formulaFields == null)
        {
            formulaFields= new Fields();
            controllableMixin.propagateController(formulaFields);

        }
        return formulaFields;
    }

    public IFilter getGroupFilter()
    {
        if(this.groupFilter == null)
        {
            // Each lazily created filter is given the type that matches its slot, the same type
            // its setter enforces.
            groupFilter= new Filter(com.dranetor.sdk.occa.report.data.FilterType.group);
            controllableMixin.propagateController(groupFilter);
        }
        return groupFilter;
    }

    public Groups getGroups()
    {
        // A new empty Groups needs no renumbering, so groupIndexAdjusted stays false. The first
        // call that finds groups already present, for example after XML reading, renumbers them
        // once.
        if(this.groups == null)
        {
            groups= new Groups();
            controllableMixin.propagateController(groups);
        }
        else if(!groupIndexAdjusted) {
            // The flag must be set before adjustGroupIndex runs. That method calls getGroups for
            // every index, and with the flag still false each of those calls would start the
            // renumbering again and recurse without end.
            groupIndexAdjusted = true;
            adjustGroupIndex();
        }
        return groups;
    }

    public Fields<IParameterField> getParameterFields()
    {
        if(this.parameterFields == null)
        {
            parameterFields= new Fields();
            controllableMixin.propagateController(parameterFields);
        }
        return parameterFields;
    }

    public IFilter getSavedDataFilter()
    {
        if(this.savedDataFilter == null)
        {
            savedDataFilter= new Filter(com.dranetor.sdk.occa.report.data.FilterType.savedData);
            controllableMixin.propagateController(savedDataFilter);
        }
        return savedDataFilter;
    }

    public Fields<IRunningTotalField> getRunningTotalFields()
    {
        if(this.runningTotalFields == null)
        {
            runningTotalFields= new Fields();
            controllableMixin.propagateController(runningTotalFields);
        }
        return runningTotalFields;
    }

    public CustomFunctions getCustomFunctions()
    {
        if(this.customFunctions == null)
        {
            customFunctions= new CustomFunctions();
            controllableMixin.propagateController(customFunctions);
        }
        return customFunctions;
    }

    public IFilter getRecordFilter()
    {
        if(this.recordFilter == null)
        {
            recordFilter= new Filter(com.dranetor.sdk.occa.report.data.FilterType.record);
            controllableMixin.propagateController(recordFilter);
        }
        return recordFilter;
    }

    public Alerts getAlerts()
    {
        if(this.alerts == null)
        {
            this.alerts= new Alerts();
            controllableMixin.propagateController(alerts);
        }
        return this.alerts;
    }

    public Fields<IField> getResultFields()
    {
        if(this.resultFields == null)
        {
            resultFields= new Fields<IField>();
            controllableMixin.propagateController(resultFields);
        }
        return resultFields;
    }

    public Sorts getSorts()
    {
        // Unlike the other members, a new sorts collection is not given the controller; it is
        // filled at once from the groups and record sorts.
        if (sorts == null)
        {
            sorts = new Sorts();
            // rebuildSortCollection calls getSorts again, but the field is already non-null by
            // then, so the call returns this new object instead of recursing.
            rebuildSortCollection();
        }
        return sorts;
    }

    public Sorts getRecordSorts()
    {
        if (recordSorts == null)
        {
            recordSorts = new Sorts();
            controllableMixin.propagateController(recordSorts);
        }
        return this.recordSorts;
    }

    //note that getSummaryFields is never serialized.
    public SummaryFields<ISummaryField> getSummaryFields()
    {
        // summaryFields is never copied or saved. It is always rebuilt here over the live result
        // fields after creation, after reading, or after the result fields are replaced.
        if (this.summaryFields == null)
        {
            // Built over the current result fields, created here if needed. setResultFields drops
            // this cache when the fields object changes, so it is rebuilt against the new one.
            summaryFields = new SummaryFields(this.getResultFields());
            controllableMixin.propagateController(summaryFields);
        }
        return this.summaryFields;
    }

    public boolean hasContent(Object obj)
    {
        if (obj == null)
            return false;
           
        if (!(obj instanceof IDataDefinition) )
            return false;
           
        IDataDefinition dest= (IDataDefinition) obj;
        // Members are compared in pairs through CloneUtil.hasContent, and the first mismatch
        // returns false. The getters run on both objects, so any missing member is created empty
        // on each as a side effect. Sorts, summary fields and the view-time filter are not
        // compared.
        if (!CloneUtil.hasContent(getResultFields(), dest.getResultFields()))
            return false;
        if (!CloneUtil.hasContent(getGroups(), dest.getGroups()))
            return false;
        if (!CloneUtil.hasContent(getRecordSorts(), dest.getRecordSorts()))
            return false;
        if (!CloneUtil.hasContent(getFormulaFields(), dest.getFormulaFields()))
            return false;
        if (!CloneUtil.hasContent(getParameterFields(), dest.getParameterFields()))
            return false;
        if (!CloneUtil.hasContent(getRecordFilter(), dest.getRecordFilter()))
            return false;
        if (!CloneUtil.hasContent(getGroupFilter(), dest.getGroupFilter()))
            return false;
        if (!CloneUtil.hasContent(getSavedDataFilter(), dest.getSavedDataFilter()))
            return false;
        if (!CloneUtil.hasContent(getRunningTotalFields(), dest.getRunningTotalFields()))
            return false;
        if (!CloneUtil.hasContent(getCustomFunctions(), dest.getCustomFunctions()))
            return false;
        if (!CloneUtil.hasContent(getAlerts(), dest.getAlerts()))
            return false;
           
        return true;
    }


    /**
     * Implements {@link IXMLSerializable#readElement(String, String, Attributes, Map)}        
     */
    public void readElement
        (
        String rootElement,
        String currentElement,
        Attributes attributes,
        Map elements
        )
    {
        //Do Nothing
    }

    /**
     * Persist the DataDefinition object to XML
     * Implements {@link IXMLSerializable#save(XMLWriter, XMLSerializationContext)}
     */
    public void save(XMLWriter xMLWriter, XMLSerializationContext serializationContext) throws IOException
    {
        // Writes a root element with header attributes derived from this class's XML name, then
        // the members. The two-argument save and the element-name save share saveContents and
        // differ only in the enclosing element.
        xMLWriter.writeStartElement("PriteRio.DataDefinition",
            XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(getClass().getName())));

        saveContents(xMLWriter, serializationContext);

        xMLWriter.writeEndElement("PriteRio.DataDefinition");
    }

    public void save(XMLWriter xMLWriter, String elementName, XMLSerializationContext context) throws IOException
    {
        xMLWriter.writeStartObjectElement(elementName, "2", this, context);
        saveContents(xMLWriter, context);
        xMLWriter.writeEndElement(elementName);
    }

    public void saveContents(XMLWriter xMLWriter, XMLSerializationContext serializationContext)
        throws IOException
    {
        // Fields are written directly, in this order. createMember matches elements by tag name,
        // not by position. Sorts, summary fields and the view-time filter are not written. After
        // reading, sorts stays null until getSorts rebuilds it from the groups and record sorts
        // that were read.
        xMLWriter.writeObjectElement((IXMLSerializable)resultFields, "ResultFields", serializationContext);
        xMLWriter.writeObjectElement((IXMLSerializable)groups, "Groups", serializationContext);
        xMLWriter.writeObjectElement((IXMLSerializable)recordSorts, "RecordSorts", serializationContext);
        xMLWriter.writeObjectElement((IXMLSerializable)formulaFields, "FormulaFields", serializationContext);
        xMLWriter.writeObjectElement((IXMLSerializable)parameterFields, "ParameterFields", serializationContext);
        xMLWriter.writeObjectElement((IXMLSerializable)recordFilter, "RecordFilter", serializationContext);
        xMLWriter.writeObjectElement((IXMLSerializable)groupFilter, "GroupFilter", serializationContext);
        xMLWriter.writeObjectElement((IXMLSerializable)runningTotalFields, "RunningTotalFields", serializationContext);
        xMLWriter.writeObjectElement((IXMLSerializable)customFunctions, "CustomFunctions", serializationContext);
        xMLWriter.writeObjectElement((IXMLSerializable)savedDataFilter, "SavedDataFilter", serializationContext);
        xMLWriter.writeObjectElement((IXMLSerializable)alerts, "Alerts", serializationContext);
    }

    /**
     * Method to set a collection of formulas defined in the report
     * @param formulaFields Fields<IFormulaField>
     */
    public void setFormulaFields(final Fields<IFormulaField> formulaFields)
    {
        // The assignment is made only inside the IChange handed to makeChange, so it takes effect
        // when makeChange runs it. Unlike setGroups or setRecordSorts, nothing derived is rebuilt.
        controllableMixin.makeChange(new IChange() {
            public void run(){
                DataDefinition.this.formulaFields= formulaFields;
            }
        });
    }

    /**
     * Sets the group filter for the report.
     * Note that the filter type does not have to be correct.  You could 
     * pass in a record filter and RAS will correct it by setting it 
     * to be a group type filter.
     * @param groupFilter IFilter
     */
    public void setGroupFilter(final IFilter groupFilter)
    {
        controllableMixin.makeChange(new IChange() {
            public void run(){
                DataDefinition.this.groupFilter= groupFilter;
                if(DataDefinition.this.groupFilter != null)
                {
                    FilterType ft= DataDefinition.this.groupFilter.getFilterType();
                    // Corrects the type of the filter object that was passed in. A type whose
                    // value() is 0 is left as is; a null type or any other value is replaced with
                    // FilterType.group.
                    if(ft == null || ft.value() != 0)
                        DataDefinition.this.groupFilter.setFilterType(com.dranetor.sdk.occa.report.data.FilterType.group);
                }
            }
        });
    }

    public void setSavedDataFilter(final IFilter savedDataFilter)
    {
        controllableMixin.makeChange(new IChange() {
            public void run(){
                DataDefinition.this.savedDataFilter= savedDataFilter;
                if(DataDefinition.this.savedDataFilter != null)
                {
                    FilterType ft= DataDefinition.this.savedDataFilter.getFilterType();
                    // Same correction as the group filter: a type whose value() is 3 is kept, and
                    // a null or any other type becomes FilterType.savedData.
                    if(ft == null || ft.value() != 3)
                        DataDefinition.this.savedDataFilter.setFilterType(com.dranetor.sdk.occa.report.data.FilterType.savedData);
                }
            }
        });
    }

    public void setGroups(final Groups grp)
    {
        controllableMixin.makeChange(new IChange() {
            public void run(){
                DataDefinition.this.groups= grp;
                // Renumbers the new groups and rebuilds the derived sorts so both match them. With
                // grp null, adjustGroupIndex goes through getGroups, which installs a fresh empty
                // Groups, so groups is not left null afterwards.
                adjustGroupIndex();
                rebuildSortCollection();
            }
        });
    }

    public void setParameterFields(final Fields<IParameterField> parameterFields)
    {
        controllableMixin.makeChange(new IChange() {
            public void run(){
                DataDefinition.this.parameterFields= parameterFields;
            }
        });
    }

    public void setRunningTotalFields(final Fields<IRunningTotalField> runningTotalFields)
    {
        controllableMixin.makeChange(new IChange() {
            public void run(){
                DataDefinition.this.runningTotalFields= runningTotalFields;
            }
        });
    }

    public void setAlerts(Alerts alerts)
    {
        // Assigned directly without makeChange and without propagateController, unlike the
        // controlled setters; copyTo uses this setter.
        this.alerts= alerts;
    }

    void setCustomFunctions(CustomFunctions customFunctions)
    {
        // Package-private and assigned directly with no controller step; copyTo uses it on a
        // DataDefinition destination.
        this.customFunctions= customFunctions;
    }

    /**
     *Sets the record filter for the report
     * Note that the filter type does not have to be correct.  You could 
     * pass in a group filter and RAS will correct it by setting it 
     * to be a record type filter.
     * @param recordFilter IFilter
     */
    public void setRecordFilter(final IFilter recordFilter)
    {
        controllableMixin.makeChange(new IChange() {
            public void run()
            {
                DataDefinition.this.recordFilter= recordFilter;
                if(DataDefinition.this.recordFilter != null)
                {
                    FilterType ft= DataDefinition.this.recordFilter.getFilterType();
                    // A type whose value() is 1 is kept; a null or any other type is replaced with
                    // FilterType.record on the filter object that was passed in.
                    if(ft == null || ft.value() != 1)
                        DataDefinition.this.recordFilter.setFilterType(com.dranetor.sdk.occa.report.data.FilterType.record);
                }
            }
        });
    }

    /**
     * Sets the fields included in the report
     * @param resultFields Fields
     */
    public void setResultFields(final Fields<IField> resultFields)
    {
        controllableMixin.makeChange(new IChange() {
            public void run()
            {
                // Compares by identity. Passing the same Fields object keeps the summary cache,
                // and any other object, including null, drops it so that getSummaryFields rebuilds
                // it over the new fields.
                if( DataDefinition.this.resultFields != resultFields)
                    DataDefinition.this.summaryFields= null;
                DataDefinition.this.resultFields= resultFields;
            }
        });
    }

    /**
     * Set a collection of sorts to be used in the report
     * @param sorts Sorts
     */
    public void setSorts(final Sorts sorts)
    {
        controllableMixin.makeChange(new IChange() {
            public void run(){
                // The supplied collection becomes the derived sorts without a rebuild. A later
                // setGroups, setRecordSorts or copyTo empties this same object and refills it from
                // the groups and record sorts.
                DataDefinition.this.sorts= sorts;
             }
         });
    }

    /**
     * Sets the collection of sorts that are not being used for grouping
     * @param recordSorts Sorts
     */
    public void setRecordSorts(final Sorts recordSorts)
    {
        controllableMixin.makeChange(new IChange() {
            public void run(){
                DataDefinition.this.recordSorts= recordSorts;
                // With recordSorts null, the rebuild goes through getRecordSorts, which installs
                // an empty Sorts, so the field is non-null afterwards.
                rebuildSortCollection();
            }
        });
    }

    public void startElement(String str, Map elements, Attributes attributes)
    {
        // no-op
    }

    public ControllableMixin getControllableMixin() {
        return controllableMixin;
    }

    public void doControllerModification(Object changeObj) throws ReportSDKException {
        assert (isDirectlyControllable());
        // Every controller-driven modification of a DataDefinition is refused: this always throws
        // a ReportSDKException whose message is localized for the controller's locale.
        ReportSDKException.throwReportSDKException(-2147467259, SDKResourceManager.getString("Error_CannotModifyDataDefinition", controllableMixin.getControllerInterface().getLocale()));
    }

    public boolean isDirectlyControllable() {
        return true;
    }

    public void enumerateMembers(IMemberVisitor of) {
        // The visitor may replace each member, and its return value is stored back. summaryFields
        // is visited here, though it is not copied or saved; the derived sorts and viewTimeFilter
        // are not visited.
        this.resultFields = of.visit(this.resultFields, true);
        this.formulaFields = of.visit(this.formulaFields, true);
        this.parameterFields = of.visit(this.parameterFields, true);
        this.summaryFields = of.visit(this.summaryFields, true);
        this.runningTotalFields = of.visit(this.runningTotalFields, true);
        this.groups = of.visit(this.groups, true);
        this.recordSorts = of.visit(this.recordSorts, true);
        this.recordFilter = of.visit(this.recordFilter, true);
        this.savedDataFilter = of.visit(this.savedDataFilter, true);
        this.groupFilter = of.visit(this.groupFilter, true);
        this.customFunctions = of.visit(this.customFunctions, true);
        this.alerts = of.visit(this.alerts, true);
    }

    public IFilter getViewTimeFilter()
    {
        // Created lazily with the view-time type and given the controller like the other filters.
        // It is not copied, saved, compared or visited by this class.
        if(viewTimeFilter == null) {
            viewTimeFilter= new Filter(com.dranetor.sdk.occa.report.data.FilterType.viewTime);
            controllableMixin.propagateController(viewTimeFilter);
        }
        return viewTimeFilter;
    }
}
