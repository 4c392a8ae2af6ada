package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.GridCondition;
import com.jalrolor.sdk.occa.report.data.GridConditions;
import com.jalrolor.sdk.occa.report.data.Group;
import com.jalrolor.sdk.occa.report.data.Groups;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IGridCondition;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.IListEventListener;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.EventObject;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Chart settings in which the condition fields are kept in step with the groups and series: field
 * 0 drives the first group condition and field 1 the first series condition, through the onChange
 * listener.
 */
public class ChartDefinition
    implements IChartDefinition, IClone, IXMLSerializable, IListEventListener
{
    
    public ChartDefinition(IChartDefinition src)
    {
        super();
        src.copyTo((Object)this, true);
    }
    
    public ChartDefinition()
    {
        super();
    }
    
    /**
     * Implementation for copying from this class to another.
     * @param dest Object to modify.
     * @param deep flag to deep copy
     */
    public void copyTo(Object dest, boolean deep)
    {
        //make sure we have something to copy to
        if (dest == null)
        {
            throw new NullPointerException();
        }
        
        //make sure we can copy to it
        if ((dest instanceof ChartDefinition) == false)
        {
            throw new ClassCastException();
        }
        
        //cast for copying
        ChartDefinition destLink = (ChartDefinition)dest;
        
        //copy the values
        destLink.setChartType(chartType);
        //copy fields
        if ((dataFields != null) && (deep))
        {
            destLink.setDataFields((Fields)dataFields.clone(deep));
        }
        else
        {
            // Without deep, or when the value is null, the destination shares this object's
            // instance.
            destLink.setDataFields(dataFields);
        }
        destLink.setGroupType(groupType);
        if ((labelField != null) & (deep))
        {
            destLink.setLabelField((IField)labelField.clone(deep));
        }
        else
        {
            destLink.setLabelField(labelField);
        }
        //copy groups
        if ((groups != null) & (deep))
        {
            destLink.setGroups((GridConditions)groups.clone(deep));
        }
        else
        {
            destLink.setGroups(groups);
        }
        //Copy series
        if ((series != null) & (deep))
        {
            destLink.setSeries((GridConditions)series.clone(deep));
        }
        else
        {
            destLink.setSeries(series);
        }
    }
    
    public Object clone(boolean deep)
    {
        Object obj = new ChartDefinition();
        
        copyTo(obj, deep);
    
        return obj;
    }
    
    public ChartType getChartType()
    {
        return chartType;
    }
    
    /**
     * Lazily built from the first group condition and the first series condition, so the list
     * holds at most two fields, in that order.
     */
    public Fields getConditionFields()
    {
        if (conditionFields == null)
        {
            conditionFields = new Fields();
            
            //populate from chart groups
            if ((groups != null) && (groups.size() > 0))
            {
                IGridCondition cond = groups.getCondition(0);
                IField field = cond.getGroup().getConditionField();
                conditionFields.add(field);
            }
            if ((series != null) && (series.size() > 0))
            {
                IGridCondition cond = series.getCondition(0);
                IField field = cond.getGroup().getConditionField();
                conditionFields.add(field);
            }
            // Registered after the fields are added, so reading the list writes nothing into groups
            // or series (a series field alone at position 0 would be added to groups).
            conditionFields.addEventListener(this);
        }
        
        return conditionFields;
    }
    
    public Fields getDataFields()
    {
        // Lazy creation means this getter never returns null, although the stored field can still
        // be null when saved.
        if (dataFields == null)
        {
            dataFields = new Fields();
        }
        return dataFields;
    }
    
    /**
     * Detremines if the contents of the object are equivilent to the contents of this object.
     * @param obj Object to test.
     */
    public boolean hasContent(Object obj)
    {
        //a little defensive programming
        if (obj == null)
        {
            return false;
        }
        
        if ((obj instanceof IChartDefinition) == false)
        {
            return false;
        }
        
        //now test equality
        IChartDefinition oHas = (IChartDefinition)obj;
        
        if (chartType != oHas.getChartType())
        {
            return false;
        }
            
        if (groupType != oHas.getGroupType())
        {
            return false;
        }
            
        if (CloneUtil.hasContent(getDataFields(), oHas.getDataFields()) == false)
        {
            return false;
        }
            
        if (CloneUtil.hasContent(getLabelField(), oHas.getLabelField()) == false)
        {
            return false;
        }
        
        // get groups calls init group if not already done
        if (CloneUtil.hasContent(getGroups(), oHas.getGroups()) == false)
        {
            return false;
        }
        
        if (CloneUtil.hasContent(getSeries(), oHas.getSeries()) == false)
        {
            return false;
        }
        
        return true;
    }
    
    /**
     * Reads a simple member value from XML.
     */
    public void readElement(java.lang.String memberName,
                            java.lang.String memberData,
                            Attributes attributes,
                            Map allowableMembers)
    {
        if (memberName.equals("ChartType"))
        {
            chartType = ChartType.from_string(memberData);
        }
        else if(memberName.equals("GroupType"))
        {
            groupType = ChartGroupType.from_string(memberData);
        }
    }
    
    public void save(XMLWriter xmlWriter, XMLSerializationContext context)
        throws IOException
    {
        // attribute is class identifier
        String className = XMLConverter.getXMLFromClassName(this.getClass().getName());
        xmlWriter.writeStartElement("PriteRio.ChartDefinition", XMLSerializationHelper.getHeaderAttributes(className));
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement("PriteRio.ChartDefinition");
    }
    
    public void save(XMLWriter xmlWriter, String attribute, XMLSerializationContext context)
        throws IOException
    {
        //attribute is member identifier
        xmlWriter.writeStartObjectElement(attribute, "2", this, context);
        saveContents(xmlWriter, context);
        xmlWriter.writeEndElement(attribute);
    }
    
    public void saveContents(XMLWriter xmlWriter, XMLSerializationContext context)
        throws IOException
    {
        xmlWriter.writeEnumElement("ChartType", chartType, null);
        // Condition fields are not written; on reload they come back from the first group and
        // series conditions through getConditionFields.
        xmlWriter.writeObjectElement(dataFields, "DataFields", context);
        xmlWriter.writeEnumElement("GroupType", groupType, null);
        xmlWriter.writeObjectElement((IXMLSerializable)labelField, "LabelField", context);
        xmlWriter.writeObjectElement(groups, "Groups", context);
        xmlWriter.writeObjectElement(series, "Series", context);
    }
    
    /**
     * Creates an object for the given member and stores it.
     * @param memberName Name of the member within the class to create.
     * @param attributes XML attributes to be passed to the object creator.
     * @param context The serialization context.
     * @param allowableMembers Map of members which can be created.
     * @return The object that has been created.
     */
    public Object createMember(java.lang.String memberName,
                               Attributes attributes,
                               XMLSerializationContext context,
                               Map allowableMembers,
                               boolean[] stop)
    {
        Object obj = ClassFactory.createObject(attributes, context, stop);
        if (memberName.equals("ConditionFields"))
        {
            // An empty ConditionFields list is ignored, so groups and series that have already
            // been read are not cleared.
            if ((obj != null) && (obj instanceof Fields) && (((Fields)obj).size() > 0))
            {
                setConditionFields((Fields)obj);
            }
        }
        else if(memberName.equals("DataFields"))
        {
            if (obj != null)
            {
                dataFields = (Fields)obj;
            }
        }
        else if(memberName.equals("LabelField"))
        {
            if (obj != null)
            {
                labelField = (IField)obj;
            }
        }
        else if(memberName.equals("Groups"))
        {
            if (obj != null)
            {
                groups = (GridConditions)obj;
                // Loaded groups and series get this object as a listener so that later edits
                // update the condition fields.
                groups.addEventListener(this);
            }
        }
        else if(memberName.equals("Series"))
        {
            if (obj != null)
            {
                series = (GridConditions)obj;
                series.addEventListener(this);
            }
        }
        return obj;
    }
    
    /**
     * Notifies the implementing class the object has been created and 
     * passed to the parent class.
     */
    public void startElement(java.lang.String name,
                             Map options,
                             Attributes attributes)
    {
        //do nothing
    }
    
    /**
     * Notifies the implementing class that loading the children objects has completed.
     */
    public void endElement(java.lang.String memberName,
                           Map allowableMembers)
    {
        //do nothing
    }
    
    /**
     * Sets the type of chart.
     * @param chartType The type of chart.
     * @throws IllegalArgumentException if chartType is null.
     */
    public void setChartType(ChartType chartType)
    {
        if (chartType == null)
        	throw new IllegalArgumentException();
    
        this.chartType = chartType;
    }
    
    /**
     * Sets the list of condition fields.
     * @param conditionFields The list of condition fields.
     * 
     * The group and series conditions are rebuilt from the given fields.
     */
    public void setConditionFields(Fields conditionFields)
    {
        // Replaces the list and rebuilds the conditions from it: field 0 becomes the only group
        // condition and field 1 the only series condition; fields at index 2 and above are
        // ignored.
        this.conditionFields = conditionFields;
        if (this.conditionFields != null)
        {
            this.conditionFields.addEventListener(this);
            
            int nSize = this.conditionFields.size();
            
            // An empty list clears both groups and series, the same as passing null.
            if (nSize == 0)
            {
                if (groups != null)
                {
                    groups.clear();
                }
                if (series != null)
                {
                    series.clear();
                }
            }
            else
            {
                for (int idx = 0; idx < nSize; idx++)
                {
                    IField field = this.conditionFields.getField(idx);
                    
                    IGridCondition gcond = null;
                    IGroup group = null;
                    if (idx == 0)
                    {
                        // A new GridConditions created here gets no listener, unlike one created
                        // by getGroups or setGroups.
                        if (groups == null)
                        {
                            groups = new GridConditions();
                        }
                        else
                        {
                            // Clearing before adding leaves exactly one group condition.
                            groups.clear();
                        }
                        
                        gcond = new GridCondition();
                        group = new Group();
                        group.setConditionField(field);
                        gcond.setGroup(group);
                        groups.add(gcond);
                    }
                    else if (idx == 1)
                    {
                        if (series == null)
                        {
                            series = new GridConditions();
                        }
                        else
                        {
                            series.clear();
                        }
                        
                        gcond = new GridCondition();
                        group = new Group();
                        group.setConditionField(field);
                        gcond.setGroup(group);
                        series.add(gcond);
                    }
                }
            }
        }
        else
        {
            if (groups != null)
            {
                groups.clear();
            }
            if (series != null)
            {
                series.clear();
            }
        }
    }
    
    /**
     * Sets the data fields to chart.
     * @param dataFields The data fields to chart.
     */
    public void setDataFields(Fields dataFields)
    {
        this.dataFields = dataFields;
    }
    
    /**
     * Lazily creates the collection and registers this object as its listener, so the result is
     * never null.
     */
    public GridConditions getGroups()
    {
        if (groups == null)
        {
            groups = new GridConditions();
            groups.addEventListener(this);
        }
        return groups;
    }
    
    /**
     * The listener is added to the new collection but not removed from the one it replaces.
     */
    public void setGroups(GridConditions groups)
    {
        this.groups = groups;
        if (this.groups != null)
        {
            this.groups.addEventListener(this);
        }
    }
    
    public ChartGroupType getGroupType()
    {
        return groupType;
    }
    
    public void setGroupType(ChartGroupType type)
    {
        this.groupType = type;
    }
    
    public IField getLabelField()
    {
        return labelField;
    }
    
    public GridConditions getSeries()
    {
        if (series == null)
        {
            series = new GridConditions();
            series.addEventListener(this);
        }
        return series;
    }
    
    public void setLabelField(IField field)
    {
        this.labelField = field;
    }
    
    public void setSeries(GridConditions series)
    {
        this.series = series;
        if (this.series != null)
        {
            this.series.addEventListener(this);
        }
    }
    
    //If ItemList is empty, add a new entry
    //If ItemList has 1 or more entries, set entry[0], other entries are left untouched.
    private void setGroupConditionField(int idx, IField field)
    {
        GridConditions gConds = null;
        
        if (idx == 0)
        {
            gConds = getGroups();
        }
        else if (idx == 1)
        {
            gConds = getSeries();
        }
        else
        {
            return;
        }
        
        if (gConds.size() > 0)
        {
            gConds.getCondition(0).getGroup().setConditionField(field);
        }
        else
        {
            IGroup group = new Group();
            group.setConditionField(field);
            
            // Here a Group is added directly, while setConditionFields wraps each group in a
            // GridCondition first.
            gConds.add(group);
        }
    }
    
    //IListEventListener interface
    public void onChange(EventObject e)
    {
        if (e == null)
        {
            return;
        }
        
        Object obj = e.getSource();
        if (obj == null)
        {
            return;
        }
        
        //ConditionFields change event
        //When a field is added/removed from condition fields, we need to adjust
        //the conditions to ensure valid set of conditions
        if (obj instanceof Fields)
        {
            Fields fields = (Fields)obj;
            
            // Sizes above 2 fall through without changing anything.
            switch (fields.size())
            {
            case 0:
                {
                    if (groups != null)
                    {
                        groups.clear();
                    }
                    if (series != null)
                    {
                        series.clear();
                    }
                }
                break;
                
            case 1:
                {
                    // With one field only the group is updated and the series is left as it is,
                    // whereas setConditionFields would leave the series untouched as well.
                    setGroupConditionField(0, fields.getField(0));
                }
                break;
                
            case 2:
                {
                    setGroupConditionField(0, fields.getField(0));
                    setGroupConditionField(1, fields.getField(1));
                }
                break;
            }
        }
        //Groups/Series change event
        //When the first group/series condition object is changed, we need to adjust the to match condition fields
        else if (obj instanceof Groups)
        {
            // Nothing syncs until the condition fields have been built, either by
            // getConditionFields or by setConditionFields.
            if (conditionFields == null)
            {
                return;
            }
            
            int nCondFieldNum = conditionFields.size();
            
            // This local shadows the groups field, which is why the comparison uses this.groups
            // explicitly.
            Groups groups = (Groups)obj;
            IField field = null;
            int nNum = groups.size();
            if (nNum > 0)
            {
                field = groups.getGroup(0).getConditionField();
            }
            
            //Groups notification
            if (obj == this.groups)
            {
                if (nNum > 0)
                {
                    if (conditionFields.size() > 0)
                    {
                        conditionFields.set(0, field);
                    }
                    else
                    {
                        conditionFields.add(field);
                    }
                }
                else
                {
                    if (nCondFieldNum > 0)
                    {
                        conditionFields.remove(0);
                    }
                }
            }
            //Series notification
            else if (obj == series)
            {
                if (nNum > 0)
                {
                    switch (nCondFieldNum)
                    {
                    // With zero condition fields the series field is appended at index 0, so it
                    // takes the group's slot.
                    case 0:
                    case 1:
                        conditionFields.add(field);
                        break;
                        
                    case 2:
                        conditionFields.set(1, field);
                        break;
                    }
                }
                else
                {
                    if (nCondFieldNum > 1)
                    {
                        conditionFields.remove(1);
                    }
                }
            }
        }
    }
    
    /**
     * Group conditions of the chart.
     */
    private GridConditions groups = null;
    
    /**
     * The condition fields.
     */
    private Fields conditionFields = null;
    
    /**
     * The fields to chart.
     */
    private Fields dataFields = null;
    
    /**
     * How the chart is grouped.
     */
    private ChartGroupType groupType = ChartGroupType.onChangeOfGroup;
    
    /**
     * Field that is used to label the chart.
     */
    private IField labelField = null;
    
    /**
     * Series conditions of the chart.
     */
    private GridConditions series = null;
    
    /**
     * The type of chart.
     */
    private ChartType chartType = ChartType.group;
}
