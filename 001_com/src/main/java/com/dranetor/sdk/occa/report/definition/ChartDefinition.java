/*
 * Holds a chart's data setup: its chart type, group type, data fields and label field, plus two
 * group lists, groups and series. A derived conditionFields list mirrors the condition field of
 * the first group in groups (slot 0) and the first group in series (slot 1). The definition
 * registers itself as listener on all three lists, and onChange carries each change one way or the
 * other so the list and the groups agree. Setters apply changes through
 * ControllableMixin.makeChange. Cloning, content comparison and XML reading and writing cover
 * every member but conditionFields, which is rebuilt from the groups when read.
 */
package com.dranetor.sdk.occa.report.definition;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.data.Fields;
import com.dranetor.sdk.occa.report.data.Group;
import com.dranetor.sdk.occa.report.data.Groups;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.IGroup;
import com.dranetor.sdk.occa.report.lib.ControllableHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IControllerInterface;
import com.dranetor.sdk.occa.report.lib.IListEventListener;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKRuntimeException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.EventObject;
import java.util.Map;

import org.xml.sax.Attributes;

public class ChartDefinition
  implements IChartDefinition, IClone, IXMLSerializable, IListEventListener, IControllable
{
    /**
     * Every public setter but setConditionFields passes its assignment through this mixin. The
     * lazy getters use it to hand the current controller on to the lists they create.
     */
    private final ControllableMixin controllableMixin = new ControllableMixin(this);

    private ChartType chartType = ChartType.group;

    /**
     * Null means not yet derived; getConditionFields builds it from groups and series on the next
     * call, and onChange skips group events while it is null.
     */
    private Fields conditionFields = null;

    protected Fields<IField> dataFields = null;

    private ChartGroupType groupType = ChartGroupType.onChangeOfGroup;

    protected IField labelField = null;

    protected Groups groups = null;

    protected Groups series = null;


    /**
     * Delegates to ov.copyTo, so ov must accept a ChartDefinition as target; the copyTo here
     * deep-copies every member.
     */
    public ChartDefinition (IChartDefinition ov)
    {
        ov.copyTo (this, true);
    }

    public ChartDefinition ()
    {
    }

    public Object clone(boolean recurse)
    {
        ChartDefinition newOV = new ChartDefinition ();
        this.copyTo (newOV, recurse);
        return newOV;
    }

    /**
     * Rejects a null target with NullPointerException and any other type with ClassCastException.
     * With recurse false the target shares the same lists and label field object. With recurse
     * true each list is copied into the target's own list when CloneUtil.canCopyTo allows, or else
     * replaced by a clone.
     */
    public void copyTo(Object ovId, boolean recurse)
    {
        if (ovId == null)
        {
            throw new NullPointerException ();
        }
        if (!(ovId instanceof ChartDefinition))
        {
            throw new ClassCastException ();
        }
        final ChartDefinition v = (ChartDefinition)ovId;
        // Throws if the target already has an enabled controller, because setChartType refuses
        // changes then.
        v.setChartType (chartType);
        // A list the target has given out would write each change of its groups into its series and
        // back while they are copied; dropped, the target derives it again on the next read.
        v.conditionFields = null;

        // -- data fields --------------------------------------------------------
        if ((dataFields != null) && recurse)
        {
          // v.getDataFields() creates the target's list on first use, so there is always a list to
          // test and copy into.
          if (com.dranetor.client.helper.CloneUtil.canCopyTo (dataFields, v.getDataFields ()))
          {
            dataFields.copyTo (v.getDataFields (), recurse);
          }
          else
          {
            v.setDataFields ((Fields)dataFields.clone (recurse));
          }
        }
        else
          v.setDataFields (dataFields);

        v.setGroupType (groupType);

        // -- label field --------------------------------------------------------
        if ((labelField != null) & recurse)
          v.setLabelField ((IField)labelField.clone (recurse));
        else
          v.setLabelField (labelField);

        // -- groups -------------------------------------------------------------
        if ((groups != null) & recurse)
        {
          // v.getGroups() creates the target's list on first use and registers the target as its
          // listener. Events raised while copying reach the target's onChange, where its null
          // conditionFields makes them return early.
          if (com.dranetor.client.helper.CloneUtil.canCopyTo (groups, v.getGroups ()))
          {
              groups.copyTo (v.getGroups (),recurse);
          }
          else
          {
              // setGroups registers the target as listener on the cloned list.
              v.setGroups ((Groups)groups.clone (recurse));
          }
        }
        else
          v.setGroups (groups);

        // -- series -------------------------------------------------------------
        if ((series!=null) & recurse)
        {
          if (com.dranetor.client.helper.CloneUtil.canCopyTo (series,v.getSeries ()))
          {
              series.copyTo (v.getSeries (),recurse);
          }
          else
          {
              v.setSeries ((Groups)series.clone (recurse));
          }
        }
        else
          v.setSeries (series);
    }


    /**
     * Builds the member object from the element's attributes and returns it so the serializer can
     * fill it. DataFields and LabelField are assigned directly, bypassing makeChange. Groups and
     * Series are assigned directly too, so the listener is registered here by hand. An unknown
     * member name still returns the created object unassigned.
     */
    public Object createMember (String memberName, Attributes attributes, final XMLSerializationContext context, final Map UIDToObjectMap, boolean [] priorityObjectHint)
    {
        Object refObj = null;
        Object newObj = ClassFactory.createObject (attributes, context, priorityObjectHint);

        if (memberName.equals("ConditionFields"))
        {
            // A missing, mistyped or empty ConditionFields element is ignored. Otherwise
            // setConditionFields rebuilds groups and series from it.
            if ((newObj == null) ||
                 !(newObj instanceof Fields) ||
                 (((Fields)newObj).size() <= 0))
            {
                // do nothing
            }
            else
            {
                this.setConditionFields ((Fields)newObj);
            }
        }
        else if (memberName.equals("DataFields"))
        {
            if(newObj != null)
              dataFields = (Fields)newObj;
        }
        else if (memberName.equals("LabelField"))
        {
            if(newObj != null)
              labelField = (IField)newObj;
        }
        else if(memberName.equals("Groups"))
        {
            if(newObj != null)
            {
              groups = (Groups)newObj;
              groups.addEventListener (this);
            }
        }

        else if (memberName.equals ("Series"))
        {
            if(newObj != null)
            {
              series = (Groups) newObj;
              series.addEventListener (this);
            }
        }
        refObj = newObj;
        return refObj;
    }

    public void endElement(String memberName,Map UIDToObjectMap){};


    public ChartType getChartType()
    {
        return chartType;
    }


    /**
     * Builds the list on the first call: the condition field of groups' first group, then that of
     * series' first group. Example: groups holds two groups and series is empty, giving a one-item
     * list holding the first group's field.
     */
    public Fields getConditionFields()
    {
        if (conditionFields == null)
        {
          conditionFields = new Fields<>();
          IControllerInterface controller = controllableMixin.getControllerInterface();
          if (controller != null)
          {
            // The controller stays off while the list is filled and is switched back on in the
            // finally block, even if a getter throws.
            controller.disable();
          }
          try
          {
            if (this.groups != null && groups.size() > 0)
            {
              IField field = groups.getGroup(0).getConditionField();
              conditionFields.add(field);
            }
            if (this.series != null && series.size() > 0)
            {
              IField field = series.getGroup(0).getConditionField();
              conditionFields.add(field);
            }
          }
          finally
          {
            if (controller != null)
            {
              controller.enable();
            }
          }
          // Registered after the fields are added, so reading the list writes nothing into groups
          // or series (a series field alone at slot 0 would be added to groups).
          conditionFields.addEventListener (this);
        }
        return conditionFields;
    }


    /**
     * Created on first read and given the current controller; later reads return the same list.
     */
    public Fields<IField> getDataFields()
    {
        if (dataFields == null)
        {
          dataFields = new Fields<>();
          controllableMixin.propagateController (dataFields);
        }
        return dataFields;
    }

    /**
     * Equal type and group type are needed first, then each member must pass CloneUtil.hasContent.
     * The getters used here create empty lists on this side if none exist, so a call can allocate.
     * conditionFields is not compared, since it is derived from groups and series.
     */
    public boolean hasContent(Object ovId)
    {
        if (ovId == null){
          return false;
        }

        if (!(ovId instanceof IChartDefinition)){
          return false;
        }
        final IChartDefinition v = (IChartDefinition)ovId;
        if (chartType != v.getChartType())
        {
          return false;
        }
        if (groupType != v.getGroupType())
        {
          return false;
        }
        if (!com.dranetor.client.helper.CloneUtil.hasContent (getDataFields(), v.getDataFields()))
        {
          return false;
        }
        if (!com.dranetor.client.helper.CloneUtil.hasContent (getLabelField(), v.getLabelField()))
        {
          return false;
        }
        if (!com.dranetor.client.helper.CloneUtil.hasContent (getGroups(), v.getGroups()))
        {
          return false;
        }
        if (!com.dranetor.client.helper.CloneUtil.hasContent (getSeries(), v.getSeries()))
        {
          return false;
        }
        return true;
    }

    /**
     * Text goes through from_string and is assigned straight to the fields, bypassing the setters'
     * checks. Unknown GroupType text makes ChartGroupType.from_string throw
     * IndexOutOfBoundsException.
     */
    public void readElement(String memberName,String textValue,Attributes attributes,Map UIDToObjectMap)
    {
        if (memberName.equals ("ChartType"))
        {
            this.chartType = ChartType.from_string (textValue);
        }
        else if(memberName.equals ("GroupType"))
        {
            do {
                this.groupType = ChartGroupType.from_string (textValue);
            }while (false);
        }
    }


    /**
     * Writes the xml representation of this object: the header element followed by
     * the members written by saveContents.
     * @param writer the XMLWriter used to write information
     * @param context the context of the running XML serialization
     * @throws IOException
     * @see <code>ChartDefinition#saveContents(XMLWriter writer, XMLSerializationContext context)</code>
     */
    public void save(XMLWriter writer,XMLSerializationContext context) throws IOException
    {
        // Header attributes come from the runtime class name, so a subclass writes its own name
        // here.
        writer.writeStartElement ("PriteRio.ChartDefinition", XMLSerializationHelper.getHeaderAttributes (XMLConverter.getXMLFromClassName (this.getClass ().getName ())));

        this.saveContents(writer,context);

        writer.writeEndElement ("PriteRio.ChartDefinition");
    }



    /**
     * Writes the same contents under a member name chosen by the enclosing object.
     */
    public void save(XMLWriter writer,String memberName,final XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement (memberName, "2", this, context);

        this.saveContents(writer,context);

        writer.writeEndElement (memberName);
    }



    /**
     * Fixed order: ChartType, DataFields, GroupType, LabelField, Groups, Series. Raw fields are
     * written, not getters, so nothing is created here. conditionFields is not written because it
     * can be derived again.
     */
    public void saveContents(final XMLWriter writer,final XMLSerializationContext context) throws IOException
    {
        writer.writeEnumElement ("ChartType", chartType,null);
        writer.writeObjectElement (dataFields,"DataFields",context);
        writer.writeEnumElement ("GroupType", groupType,null);
        writer.writeObjectElement ((IXMLSerializable)labelField,"LabelField",context);
        writer.writeObjectElement (groups,"Groups",context);
        writer.writeObjectElement (series,"Series",context);
    }

    /**
     * Null is rejected with IllegalArgumentException. While a controller is enabled the change is
     * refused with a localized ReportSDKRuntimeException. Otherwise the assignment runs through
     * makeChange.
     */
    public void setChartType(final ChartType value)
    {
        if (value == null)
          throw new IllegalArgumentException();
        if (ControllableHelper.hasEnabledController(this)){
          final String s = SDKResourceManager.getString("Error_CannotModifyChartType", this.controllableMixin.getControllerInterface().getLocale());
          throw new ReportSDKRuntimeException(s);
        }
        controllableMixin.makeChange(new IChange()
        {
            public void run()
            {
                ChartDefinition.this.chartType = value;
            }
        });
    }


    /**
     * Assigns directly, without makeChange, and rebuilds groups and series from the list. An empty
     * or null list clears both group lists. Field 0 becomes the only group in groups and field 1
     * the only group in series. Example: [A, B, C] gives groups = [Group(A)] and series =
     * [Group(B)], and C is not used. A one-field list leaves series untouched.
     */
    public void setConditionFields (Fields conditionFields)
    {
        this.conditionFields = conditionFields;
        if(this.conditionFields != null)
        {
          this.conditionFields.addEventListener(this);
          int nFields = this.conditionFields.size ();
          if(nFields == 0)
          {
            if(this.groups != null)
            {
              groups.clear ();
            }
            if(this.series != null)
            {
              series.clear ();
            }
          }
          else
          {
            for (int i = 0; i < nFields; i++) {
              IField field = this.conditionFields.getField(i);
              if ( i == 0 ) {
                if(this.groups == null)
                {
                  this.groups = new Groups ();
                }
                else
                {
                  this.groups.clear ();
                }
                IGroup group = new Group ();
                group.setConditionField(field);
                this.groups.add(group);
              }
              else if(i == 1)
              {
                if(this.series == null)
                {
                  this.series = new Groups ();
                }
                else
                {
                  this.series.clear ();
                }
                IGroup group = new Group ();
                group.setConditionField (field);
                this.series.add(group);
              }
            }
          }
        }
        else
        {
          if(this.groups != null)
          {
            this.groups.clear ();
          }
          if(this.series != null)
          {
            this.series.clear ();
          }
        }
    }



    /**
     * No controller is propagated to the new list here, unlike getDataFields.
     */
    public void setDataFields(final Fields<IField> value)
    {
        controllableMixin.makeChange(new IChange()
        {
            public void run()
            {
                ChartDefinition.this.dataFields = value;
            }
        });
    }


    public void startElement(String memberName, Map UIDToObjectMap, Attributes attributes){};


    /**
     * Created on first read, with this definition registered as listener and the controller
     * propagated, so later group edits reach onChange.
     */
    public Groups getGroups()
    {
        if (groups == null)
        {
          groups = new Groups();
          groups.addEventListener (this);
          controllableMixin.propagateController (groups);
        }
        return groups;
    }


    /**
     * The listener is added to whatever list groups holds once makeChange returns.
     */
    public void setGroups (final Groups value)
    {
        controllableMixin.makeChange (new IChange()
        {
            public void run() {
                ChartDefinition.this.groups = value;
            }
        });
        if (groups != null)
          groups.addEventListener (this);
    }


    public ChartGroupType getGroupType()
    {
        return groupType;
    }


    /**
     * Unlike setChartType, this rejects neither null nor a change while a controller is enabled.
     */
    public void setGroupType(final ChartGroupType value)
    {
        controllableMixin.makeChange(new IChange()
        {
            public void run()
            {
                ChartDefinition.this.groupType = value;
            }
        });
    }


    /**
     * No lazy creation: the result is null until a label field is set or read.
     */
    public IField getLabelField()
    {
        return labelField;
    }


    /**
     * Created on first read, as in getGroups, with listener and controller attached.
     */
    public Groups getSeries()
    {
        if (series == null)
        {
          series = new Groups();
          series.addEventListener (this);
          controllableMixin.propagateController (series);
        }
        return series;
    }


    public void setLabelField (final IField value)
    {
        controllableMixin.makeChange(new IChange()
        {
            public void run()
            {
                ChartDefinition.this.labelField = value;
            }
        });
    }


    public void setSeries (final Groups value)
    {
        controllableMixin.makeChange(new IChange()
        {
            public void run()
            {
                ChartDefinition.this.series = value;
            }
        });
        if (series != null){
          series.addEventListener (this);
        }
    }

    /**
     * Index 0 targets groups and index 1 targets series, both obtained through the lazy getters;
     * any other index does nothing. The field replaces the first group's condition field, or goes
     * into a new group appended to an empty list. Example: index 1 with an empty series adds one
     * Group holding the field.
     */
    private void applyConditionField (int fieldIndex, IField field) {
        Groups groups = null;
        if ( fieldIndex == 0 ) {
          groups = getGroups();
        }
        else if ( fieldIndex == 1 ) {
          groups = getSeries();
        }
        else {
          return;
        }
        if (groups.size() > 0) {
          groups.getGroup(0).setConditionField(field);
        }
        else {
          IGroup group = new Group();
          group.setConditionField(field);
          groups.add(group);
        }
    }

    /**
     * Syncs in both directions. Changes to conditionFields are written into groups and series, and
     * changes to groups or series are written into conditionFields. Events with no source are
     * ignored.
     */
    public void onChange(EventObject object){
      if (object == null) {
        return;
      }
      Object sourceObject = object.getSource();
      if (sourceObject == null) {
        return;
      }
      // Only the list the definition holds now writes into it; one it dropped (copyTo) no longer does.
      if (sourceObject instanceof Fields && sourceObject == conditionFields){
        Fields fields = (Fields)sourceObject;
        // A list of two fields updates both group lists, and one field updates only groups. An
        // empty list clears both. Three or more fields match no case and change nothing.
        switch (fields.size ()){
          case 2:
            applyConditionField (0, fields.getField (0));
            applyConditionField (1, fields.getField (1));
            break;
          case 0:
            if(groups != null)
            {
              groups.clear ();
            }
            if(series != null)
            {
              series.clear ();
            }
            break;
          case 1:
            applyConditionField (0, fields.getField (0));
            break;
        }
      }
      else if (sourceObject instanceof Groups) {
        // Nothing to update until conditionFields has been derived.
        if (conditionFields == null) {
          return;
        }
        int currentConditionFieldSize = conditionFields.size ();
        Groups groups = (Groups)sourceObject;
        IField newConditionField = null;
        int newGroupSize = groups.size ();
        if (newGroupSize > 0){
          newConditionField = groups.getGroup(0).getConditionField();
        }
        // A non-empty groups puts its first condition field in slot 0, replacing or adding it. An
        // empty groups removes slot 0 if present.
        if (sourceObject == this.groups) { //GROUPS Object has changed
          if (newGroupSize > 0){
            if (conditionFields.size () > 0) {
              conditionFields.set (0, newConditionField);
            }
            else {
              conditionFields.add(newConditionField);
            }
          }
          else if (currentConditionFieldSize > 0) {
            conditionFields.remove(0);
          }
        }
        else if (sourceObject == series) {//SERIES Object has changed
          if (newGroupSize > 0){
            // With zero or one entries the field is appended, so with none it lands at slot 0.
            // With two it replaces slot 1. Example: [G] plus series' first field S gives [G, S].
            switch (currentConditionFieldSize){
              case 0:
              case 1:
                conditionFields.add(newConditionField);
                break;
              case 2:
                conditionFields.set (1, newConditionField);
            }
          }
          else if (currentConditionFieldSize > 1) {
            conditionFields.remove(1);
          }
        }
      }
    }

  /**
   * Makes no change. The assertion fails whenever assertions are enabled, because
   * isDirectlyControllable always returns false.
   */
  public void doControllerModification(Object newObject)
  {
    assert isDirectlyControllable();
  }

  public ControllableMixin getControllableMixin()
  {
    return controllableMixin;
  }

  public boolean isDirectlyControllable()
  {
    return false;
  }

  /**
   * The visitor may return a replacement for each member, which is stored back. conditionFields
   * and the two enum values are not visited.
   */
  public void enumerateMembers(IMemberVisitor visitor)
  {
    dataFields = visitor.visit(dataFields, true);
    groups = visitor.visit(groups, true);
    series = visitor.visit(series, true);
    labelField = visitor.visit(labelField, false);
  }
}
