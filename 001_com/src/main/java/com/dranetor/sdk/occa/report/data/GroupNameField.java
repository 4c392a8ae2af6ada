package com.dranetor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.data.FieldValueType;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.DataDefinitionHelper;
import com.dranetor.client.helper.FieldHelper;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * GroupNameField resembles the "GroupName" formula function in the Crystal
 * Reports formula language, just as Field resembles user-defined formulas. A
 * GroupNameField presents the value of a database field or formula used to
 * define a group.
 */
public class GroupNameField extends Field implements IGroupNameField

{

   /**
    * Holds the group whose condition field this field presents. It stays null until set, read or
    * deserialised.
    */
   private IGroup group = null;



   /**
    * Creates a new instance of GroupNameField
    */
   public GroupNameField(IGroupNameField source)
   {
      source.copyTo(this, true);
   }



   /**
    * Creates a new instance of GroupNameField
    */
   public GroupNameField()
   {
      // Starts as a string field sized by FieldHelper. setGroup later replaces the type with the
      // condition field's type, or with unknownField.
      FieldValueType fieldValueType = FieldValueType.stringField;
      this.setType(fieldValueType);
      this.setLength(FieldHelper.getFieldValueSize(fieldValueType));
   }



   /**
    * Creates a copy of this GroupNameField
    */
   @Override
   public Object clone(boolean shouldClone)
   {
      GroupNameField groupNameField = new GroupNameField();
      this.copyTo(groupNameField, shouldClone);
      return groupNameField;
   }



   /**
    * Copies the contents of this GroupNameField to an target object
    * @param target
    * @param deep - if true, clone
    */
   @Override
   public void copyTo(Object target, boolean deep)
   {
      // The base copy runs before the IGroupNameField check, so a target that fails the check may
      // already hold the copied Field contents.
      super.copyTo(target, deep);
      if (!( target instanceof IGroupNameField ))
      {
         throw new ClassCastException();
      }
      IGroupNameField ingroupnamefield = (IGroupNameField)target;
      if (this.group != null && deep)
      {
         // setGroup also resets the target's type from the group's condition field, overriding the
         // type copied by the base class.
         ingroupnamefield.setGroup((IGroup)this.group.clone(deep));
      }
      else
      {
         ingroupnamefield.setGroup(this.group);
      }
   }



   /**
    * Adds a member Object to this GroupNameField by
    * creating the correct Object from the passed in Attributes
    */
   @Override
   public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] created)
   {
      Object object = super.createMember(name, attributes, context, map, created);
      if (name.equals("Group"))
      {
         if (object != null)
         {
            this.group = (IGroup)object;
         }
      }
      return object;
   }



   /**
    * Retrieve the formula form of thefield name.
    * @return String form of name
    */
   @Override
   public String getFormulaForm()
   {
      return buildDisplayName(FieldDisplayNameType.formulaName, Locale
              .getDefault());
   }



   /**
    * Retrieve the group used in this field. The group defines a single
    * diminsion/segment in the PageDefinition.
    * @return IGroup
    */
   @Override
   public IGroup getGroup()
   {
      // Creates an empty Group without makeChange. hasContent calls this on both sides, so
      // comparing can add a group to either field.
      if (this.group == null)
      {
         this.group = new Group();
      }
      return this.group;
   }



   /**
    * Retrieve the value kind. This value is to be considered read-only metadata
    * and should not be set in code by the programmer.
    * @return FieldKind the value kind of the value type.
    */
   @Override
   public FieldKind getKind()
   {
      return FieldKind.groupNameField;
   }



   /**
    * If false, this field should not be affected by the print time setting
    * @return true
    */
   @Override
   public boolean getIsPrintTime()
   {
      // Always reports print time, whatever the group.
      return true;
   }



   /**
    * long form of the name
    * @param locale
    * @return String long form of the name
    */
   @Override
   public String getLongName(Locale locale)
   {
      return this.buildDisplayName(FieldDisplayNameType.longName, locale);
   }



   /**
    * short form of the name
    * @param locale
    * @return String short form of the name
    */
   @Override
   public String getShortName(Locale locale)
   {
      return this.buildDisplayName(FieldDisplayNameType.shortName, locale);
   }



   /**
    * Compares two Group Name Fields and return true
    * if they have the same content
    * @param other
    */
   @Override
   public boolean hasContent(Object other)
   {
      if (other == null)
      {
         return false;
      }
      if (!( other instanceof IGroupNameField ))
      {
         return false;
      }
      IGroupNameField ingroupnamefield = (IGroupNameField)other;
      if (!super.hasContent(ingroupnamefield))
      {
         return false;
      }
      if (!CloneUtil.hasContent(this.getGroup(), ingroupnamefield.getGroup()))
      {
         return false;
      }
      return true;
   }



   /**
    * Constructs a localized name
    * @param type - form name type
    * @param locale - locale
    * @return String of the built name
    */
   private String buildDisplayName(FieldDisplayNameType type, Locale locale)
   {
      // Returns an empty name when there is no group or no condition field. It reads the field
      // directly, so no group is created here.
      if (this.group == null)
      {
         return "";
      }
      IField ifield = this.group.getConditionField();
      if (ifield == null)
      {
         return "";
      }
      String s = null;
      s = ifield.getDisplayName(type, locale);
      StringBuilder stringbuilder = new StringBuilder();
      // For a field whose formula name is F and date condition text D, this yields GroupName (F,
      // "D"), or GroupName (F) when there is no condition text. The other forms use the localised
      // Str_GroupName prefix instead.
      if (type.equals(FieldDisplayNameType.formulaName))
      {
         stringbuilder.append("GroupName");
         stringbuilder.append(" (");
         stringbuilder.append(s);
         s = formulaForDateCondition(ifield.getType());
         if (s != null && s.length() > 0)
         {
            stringbuilder.append(", \"");
            stringbuilder.append(s);
            stringbuilder.append('"');
         }
         stringbuilder.append(')');
      }
      else
      {
         stringbuilder.append(SDKResourceManager.getString("Str_GroupName", locale));
         stringbuilder.append(" (");
         stringbuilder.append(s);
         stringbuilder.append(')');
      }
      return stringbuilder.toString();
   }



   /**
    * Retrieves the date condition value of this field
    * @param valueType
    * @return String de-localized condition value
    */
   private String formulaForDateCondition(FieldValueType valueType)
   {
      // Condition text exists only for type values 9, 10 and 15 with date group options.
      // Everything else returns null and adds no suffix.
      switch (valueType.value())
      {
         case 9:
         case 10:
         case 15: {
            IGroupOptions igroupoptions = this.group.getOptions();
            if (igroupoptions instanceof IDateGroupOptions)
            {
               IDateGroupOptions idategroupoptions = (IDateGroupOptions)igroupoptions;
               return DataDefinitionHelper.getDateConditionFormula(idategroupoptions.getDateCondition());
            }
            break;
         }
      }
      return null;
   }



   /**
    * Reads the contents of a GroupNameField
    * @param name
    * @param value
    * @param attributes
    * @param map
    */
   @Override
   public void readElement(String name, String value, Attributes attributes, Map map)
   {
      super.readElement(name, value, attributes, map);
   }



   /**
    * Saves the GroupNameField XML schema tag contents
    * @param writer structured stream writer
    * @param context serialization context
    */
   @Override
   public void save(XMLWriter writer, XMLSerializationContext context)
           throws IOException
   {
      writer.writeStartElement("PriteRio.GroupNameField", XMLSerializationHelper
              .getHeaderAttributes(XMLConverter.getXMLFromClassName( this
                      .getClass().getName())));
      this.saveContents(writer, context);
      writer.writeEndElement("PriteRio.GroupNameField");
   }



   /**
    * Saves the GroupNameField as an object member tag
    * @param writer structured stream writer
    * @param elementName member tag name
    * @param context serialization context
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
    * Saves the contents of the GroupNameField
    * @param writer
    * @param context
    */
   @Override
   public void saveContents(XMLWriter writer, XMLSerializationContext context)
           throws IOException
   {
      super.saveContents(writer, context);
      // The group is written after the base contents under "Group", the name createMember reads
      // back.
      writer.writeObjectElement(this.group, "Group", context);
   }



   /**
    * Sets the group
    * @param group
    */
   @Override
   public void setGroup(final IGroup group)
   {
      // The type follows the group's condition field at the time it is set. Later changes to that
      // field do not update it, and a null group or field gives unknownField.
      controllableMixin.makeChange(new IChange() {
         public void run() {
            GroupNameField.this.group = group;
            IField field = null;
            if (group != null)
            {
               field = group.getConditionField();
            }
            GroupNameField.this.setType((field != null)
                                        ? field.getType()
                                        : FieldValueType.unknownField);

         }
      });
   }

   @Override
   public void doControllerModification(Object cloneObject)
   {
      assert isDirectlyControllable();
   }

   @Override
   public boolean isDirectlyControllable()
   {
      // Never directly controllable, so doControllerModification only asserts.
      return false;
   }
   
   @Override
	public void enumerateMembers(IMemberVisitor visitor)
	{
		// The visitor may replace the group. The flag passed is false.
		group  = visitor.visit(group, false);
	}
}
