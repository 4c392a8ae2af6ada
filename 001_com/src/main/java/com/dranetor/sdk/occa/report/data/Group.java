package com.dranetor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.data.FieldValueType;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.FieldHelper;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.definition.ChartDefinition;
import com.dranetor.sdk.occa.report.definition.ChartType;
import com.dranetor.sdk.occa.report.definition.CrossTabObject;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKMultipleParentsException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * A group pairs a condition field with options, a sort and its index in the parent collection.
 * Setters route through the controllable mixin's makeChange, while the lazy getters below create
 * members without it.
 */
public class Group implements IGroup, IClone, IXMLSerializable, IControllable
{
   private IField conditionField = null;

   private IGroupOptions options = null;

   private ISort sort = null;

   private int groupIndex = -1;

   private final ControllableMixin controllableMixin = new ControllableMixin(this);


   /**
    * Creates a new instance of Group and copies the contents from another
    * Group
    * @param source
    */
   public Group(IGroup source)
   {
      // Deep-copies every member of the source into this new instance.
      source.copyTo(this, true);
   }


   /**
    * Creates a new instance of Group
    */
   public Group()
   {
   }



   /**
    * Creates a copy of this Group
    */
   @Override
   public Object clone(boolean deep)
   {
      Group group = new Group();
      this.copyTo(group, deep);
      return group;
   }



   /**
    * Copies the contents of this Group to a target Group
    * @param target
    * @param deep - if set to true a deep copy is performed
    */
   @Override
   public void copyTo(Object target, boolean deep)
   {
      // A null target throws NullPointerException and a target that is not an IGroup throws
      // ClassCastException, both before anything is written.
      if (target == null)
      {
         throw new NullPointerException();
      }
      if (!( target instanceof IGroup ))
      {
         throw new ClassCastException();
      }
      IGroup igroup = (IGroup)target;
      // A deep copy reuses the target's existing options object when CloneUtil allows it and
      // otherwise installs a clone. A shallow copy shares the reference, so a null source also
      // clears the target's options.
      if (this.options != null && deep)
      {
         if (CloneUtil.canCopyTo(this.options, igroup.getOptions()))
         {
            this.options.copyTo(igroup.getOptions(), deep);
         }
         else
         {
            igroup.setOptions((IGroupOptions)this.options.clone(deep));
         }
      }
      else
      {
         igroup.setOptions(this.options);
      }
      if (this.sort != null && deep)
      {
         // When the target is a Group, getSort() never returns null because it creates a default
         // Sort on demand.
         if (CloneUtil.canCopyTo(this.sort, igroup.getSort()))
         {
            // TopNSort is copied through copyContents with this group passed in, matching the
            // group-aware hasContentInGroup used in hasContent.
            if (this.sort instanceof TopNSort)
            {
               ((TopNSort)this.sort).copyContents(igroup.getSort(), deep, this);
            }
            else
            {
               this.sort.copyTo(igroup.getSort(), deep);
            }
         }
         else if (this.sort instanceof TopNSort)
         {
            TopNSort topnsort = new TopNSort();
            ((TopNSort)this.sort).copyContents(topnsort, deep, this);
            igroup.setSort(topnsort);
         }
         else
         {
            igroup.setSort((ISort)this.sort.clone(deep));
         }
      }
      else
      {
         igroup.setSort(this.sort);
      }
      if (this.conditionField != null && deep)
      {
         igroup.setConditionField((IField)this.conditionField.clone(deep));
      }
      else
      {
         igroup.setConditionField(this.conditionField);
      }
      // Only a concrete Group target receives the index. Other IGroup implementations keep their
      // own.
      if (igroup instanceof Group)
      {
         ((Group)igroup).setGroupIndex(this.groupIndex);
      }
   }



   /**
    * Adds a member Object to this Group by
    * creating the correct Object from the
    * passed in Attributes
    */
   @Override
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created)
   {
      // The object is created before the name is checked, so an unrecognised member is still built
      // and returned but not stored. A null result leaves the current member unchanged.
      Object object = ClassFactory.createObject(attributes, context, created);
      if (name.equals("ConditionField"))
      {
         if (object != null)
         {
            this.conditionField = (IField)object;
         }
      }
      else if (name.equals("Options"))
      {
         if (object != null)
         {
            this.options = (IGroupOptions)object;
         }
      }
      else if (name.equals("Sort"))
      {
         if (object != null)
         {
            this.sort = (ISort)object;
         }
      }
      return object;
   }



   /**
    * Called when parsing an End Element
    */
   @Override
   public void endElement(String name, Map map)
   {
   }



   /**
    * Retrieves the condition Field used to evaluate this Group.
    * @return Field Object representing condition Field
    */
   @Override
   public IField getConditionField()
   {
      return this.conditionField;
   }



   /**
    * Returns the sorting order options
    * @return ISort
    */
   @Override
   public ISort getSort()
   {
      // Lazily creates a Sort on the current condition field and hands it this group's controller.
      // Because of this the method never returns null, but calling it adds a Sort that
      // saveContents will then write.
      if (this.sort == null)
      {
         this.sort = new Sort();
         this.sort.setSortField(this.getConditionField());
         controllableMixin.propagateController(this.sort);
      }
      return this.sort;
   }



   /**
    * Returns the grouping options
    * @return IGroupOptions
    */
   @Override
   public IGroupOptions getOptions()
   {
      return this.options;
   }



   /**
    * Returns the group index.
    * @return int
    */
   @Override
   public int getGroupIndex()
   {
      return this.groupIndex;
   }



   /**
    *
    * Sets the group index within the Groups collection.
    *
    * @param groupIndex
    */
   @Override
   public void setGroupIndex(final int groupIndex)
   {
      // The index is stored through makeChange like every other setter, so the controller sees the
      // change.
      controllableMixin.makeChange(new IChange() {
         public void run() {
            Group.this.groupIndex = groupIndex;
         }
      });
   }



   /**
    * Compares two Groups and check if they have the
    * same content
    * @param other
    * @return boolean true if they are equal
    */
   @Override
   public boolean hasContent(Object other)
   {
      if (other == null || !( other instanceof IGroup ))
      {
         return false;
      }
      IGroup igroup = (IGroup)other;
      if (!CloneUtil.hasContent(this.options, igroup.getOptions()))
      {
         return false;
      }
      if (!CloneUtil.hasContent(this.conditionField, igroup.getConditionField()))
      {
         return false;
      }
      // When this group's sort is a TopNSort, that comparison decides the result on its own.
      boolean flag = this.sort != null && this.sort instanceof TopNSort;
      if (flag)
      {
         return ((TopNSort)this.sort).hasContentInGroup(peekSort(igroup), this);
      }
      else if (!CloneUtil.hasContent(peekSort(this), peekSort(igroup)))
      {
         return false;
      }
      if (this.groupIndex != igroup.getGroupIndex())
      {
         return false;
      }
      return true;
   }

   /**
    * Returns the sort of a group, or for a Group without one the default sort that getSort would
    * create, without attaching it to the group.
    */
   private static ISort peekSort(IGroup igroup)
   {
      if (igroup instanceof Group && ((Group)igroup).sort == null)
      {
         ISort defaultSort = new Sort();
         defaultSort.setSortField(igroup.getConditionField());
         return defaultSort;
      }
      return igroup instanceof Group ? ((Group)igroup).sort : igroup.getSort();
   }



   /**
    * Reads text and attributes between elements
    * @param localName
    * @param value
    * @param attributes
    * @param map
    */
   @Override
   public void readElement(String localName, String value, Attributes attributes, Map map)
   {
      if (localName.equals("GroupIndex"))
      {
         // GroupIndex arrives as element text and is parsed as an int.
         this.groupIndex = XMLConverter.getInt(value);
      }
   }



   /**
    * Saves the Group XML schema tag
    */
   @Override
   public void save(XMLWriter writer, XMLSerializationContext context)
           throws IOException
   {
      writer.writeStartElement("PriteRio.Group", XMLSerializationHelper
              .getHeaderAttributes(XMLConverter.getXMLFromClassName( this
                      .getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.Group");
   }



   /**
    * Saves the Group object member tag
    * @param writer
    * @param elementName
    * @param context
    */
   @Override
   public void save(XMLWriter writer, String elementName, XMLSerializationContext context)
           throws IOException
   {
      writer.writeStartObjectElement(elementName, "2", this, context);
      this.saveContents(writer, context);
      writer.writeEndElement(elementName);
   }



   /**
    * Saves the contents of the Group
    * @param writer
    * @param context
    */
   @Override
   public void saveContents(XMLWriter writer, XMLSerializationContext context)
           throws IOException
   {
      // Members are written from the fields, not the lazy getters, so a group without a sort saves
      // none. The element names must match those read in createMember and readElement.
      writer.writeObjectElement(( (IXMLSerializable)this.conditionField ),
              "ConditionField", context);
      writer.writeObjectElement(( (IXMLSerializable)this.sort ), "Sort", context);
      writer.writeObjectElement(( (IXMLSerializable)this.options ), "Options", context);
      writer.writeIntElement("GroupIndex", this.groupIndex, null);
   }



   /**
    * Set the condition Field which determines grouping order.
    * @param conditionField
    */
   @Override
   public void setConditionField(final IField conditionField)
   {
      // A non-null field with no existing options derives them from its type: date/time types get
      // DateGroupOptions and others get GroupOptions. Existing options are kept even when the new
      // field's type differs.
      controllableMixin.makeChange(new IChange() {
         public void run() {
            Group.this.conditionField = conditionField;
            if (Group.this.conditionField != null)
            {
               if (Group.this.options == null)
               {
                  FieldValueType fieldvaluetype = Group.this.conditionField.getType();
                  if (FieldHelper.isDateTimeType(fieldvaluetype))
                  {
                     Group.this.options = new DateGroupOptions();
                     // For type value 10 the date condition starts at hour instead of the
                     // DateGroupOptions default.
                     if (fieldvaluetype.value() == 10)
                     {
                        ( (DateGroupOptions)Group.this.options ).setDateCondition(DateCondition.hour);
                     }
                  }
                  else
                  {
                     Group.this.options = new GroupOptions();
                  }
               }
            }
            // An existing sort follows the new condition field unless it sorts on a summary field.
            // No sort is created here.
            if (Group.this.sort != null && !(Group.this.sort.getSortField() instanceof ISummaryField))
            {
               Group.this.sort.setSortField(conditionField);
            }

         }
      });
   }

   /**
    * Kept separate so setSort can retry the same change with a clone.
    */
   private void applySort(final ISort sort) {
      controllableMixin.makeChange(new IChange() {
         public void run() {
            Group.this.sort = sort;
         }
      });
   }

   /**
    * Sets the order in which records are sorted for the group
    * @param sort the sort object
    */
   @Override
   public void setSort(final ISort sort)
   {
     // If the sort already has another parent, makeChange raises ReportSDKMultipleParentsException
     // and a deep clone is stored instead. In that case the caller's object is not the one held.
     try {
        applySort(sort);
     } catch (ReportSDKMultipleParentsException e) {
        applySort((ISort) sort.clone(true));
     }
   }



   /**
    * Sets the options to be used for grouping
    * @param options
    */
   @Override
   public void setOptions( final IGroupOptions options)
   {
      controllableMixin.makeChange(new IChange() {
         public void run() {
            Group.this.options = options;
         }
      });
   }



   /**
    * Called when parsing a Start Element
    */
   @Override
   public void startElement(String name, Map map, Attributes attributes)
   {
   }

   @Override
   public ControllableMixin getControllableMixin() {
      return controllableMixin;
   }

   @Override
   public void doControllerModification( Object cloneObject)
      throws ReportSDKException
   {
      // In a crosstab, ancestor 2 is the CrossTabObject and ancestor 0 is the Groups collection
      // holding this group. The original position is passed to the controller.
      assert isDirectlyControllable();

      IGroup newGroup = (IGroup)cloneObject;
      IEROMControllerInterface eromController = (IEROMControllerInterface)controllableMixin.getControllerInterface();
      if(controllableMixin.getAncestor(2) instanceof CrossTabObject)
      {
         CrossTabObject crossTabObject = (CrossTabObject) controllableMixin.getAncestor(2);
         Groups parentGroups = (Groups)controllableMixin.getAncestor(0);
         int origGroupIndex = parentGroups.indexOf(this);
         //check if this is a row group to know which way to go
         boolean isRowGroup = parentGroups == crossTabObject.getCrossTabDefinition().getRowGroups();
         if(isRowGroup)
         {
            eromController.getCrossTabObjectController().changeRowGroup(
               crossTabObject,newGroup,origGroupIndex);
         }
         else
         {
            eromController.getCrossTabObjectController().changeColumnGroup(
                  crossTabObject,newGroup,origGroupIndex);
         }
      }
      else
      {
      //the group index cannot be changed
      if (getGroupIndex() != newGroup.getGroupIndex()){

         ReportSDKException.throwReportSDKException(-2147467259,
                                                    SDKResourceManager.getString("Error_CannotModifyGroupIndex",
                     controllableMixin.getControllerInterface().getLocale()));
      }
      eromController.getGroupController().modify(this,newGroup);
      }

   }

   @Override
   public boolean isDirectlyControllable()
   {
      // Under a ChartDefinition the group is directly controllable only for group charts. Every
      // other parent allows it.
      Object parent = controllableMixin.getAncestor(1);
      if(parent instanceof ChartDefinition)
      {
         ChartDefinition chartDef = (ChartDefinition) parent;
         if (chartDef.getChartType() == ChartType.group)
         {
            return true;
         }
         return false;
      }
      return true;
   }
   
   @Override
	public void enumerateMembers(IMemberVisitor visitor)
	{
	   // The visitor's return value replaces each member. The flag is false for the condition
	   // field and true for options and sort.
	   conditionField = visitor.visit(conditionField, false);
	   
		options = visitor.visit(options, true);
		sort    = visitor.visit(sort, true);
	}
}
