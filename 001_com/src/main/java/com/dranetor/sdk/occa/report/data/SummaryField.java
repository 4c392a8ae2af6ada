package com.dranetor.sdk.occa.report.data;

import com.jalrolor.sdk.occa.report.data.FieldValueType;

import com.dranetor.client.helper.CloneUtil;
import com.dranetor.client.helper.DataDefinitionHelper;
import com.dranetor.client.helper.FieldHelper;
import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Locale;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * A SummaryField specifies the summary of another IField in the IFields container class
 * of an IDataDefinition. Summary fields give information about the actual IField .
 * Examples are standard deviation, sum, or count. Summary fields are placed within
 * Group sections that indicate the IField being summarized. The advanced summary list
 * contains SummaryFields. SummaryFields can have up to two parameters.
 *
 */
public class SummaryField extends Field implements ISummaryField, IClone
{
   private IGroup group = null;
   private IField summarizedField = null;
   private SummaryOperation operation = SummaryOperation.sum;
   private IField secondarySummarizedField = null;
   private int operationParameter = 0;
   private boolean summarizedAcrossHierarchy = false;
   private IGroup secondGroupForPercentage = null;
   private boolean percentageSummary = false;

   // XML Tags
   private final static String groupTag = "Group";
   private final static String summarizedFieldTag = "SummarizedField";
   private final static String secondGroupTag = "SecondGroup";
   private final static String operationTag = "Operation";
   private final static String operationParameterTag = "OperationParameter";
   private final static String secondarySummarizedFieldTag = "SecondarySummarizedField";
   private final static String percentageSummaryTag = "PercentageSummary";
   private final static String summarizedAcrossHierarchyTag = "SummarizedAcrossHierarchy";


   /**
    * Copies the state of item into this new instance, with a shallow copy, so group and field
    * references are shared with item.
    */
   public SummaryField(ISummaryField item)
   {
      item.copyTo(this, true);
   }

   public SummaryField()
   {

   }

 /**
   * Updates the Field Type and length to reflect the SummaryFields final value in
   * accordance with the Summary Operation. Depending on the operation, the previous
   * type (even an unknown type) is replaced with a numeric type.
   */

 private void applyTypeForOperation() {

   FieldValueType newType;
   int newLength;

   switch (operation.value())
    { case 0:
      case 1:
      case 3:
      case 8:
      case 12:
      case 13:
      case 14:
       // Every type except a currency field ends up as a number field, unless it is
       // neither numeric nor unknown.

       if ( FieldHelper.isNumericType(type) || ( getType()== FieldValueType.unknownField) ){
         // currency fields keep their type
         if (getType() ==  FieldValueType.currencyField){
          return;}
         }

         newType = FieldValueType.numberField;
         newLength = 8;
         type = newType;
         setLength(newLength);
       break;

     case 2:
     case 7:
     case 10:
     case 11:
       newType = FieldValueType.numberField;
       newLength = 8;
       type = newType;
       setLength(newLength);
       break;

     case 6:
     case 9:

       newType = FieldValueType.int32sField;
       newLength = 4;
       type = newType;
       setLength(newLength);
       break;
    }
 }

  /**
    * Makes a standalone copy of this SummaryField. This method is needed by the xml
    * serialization mechanism.
    *
    */
   public Object clone(boolean deep)
   {
      // Starts empty and relies on copyTo to fill in every member, so nothing from the default
      // field values survives a copy.
      SummaryField result = new SummaryField();
      copyTo(result,deep);
      return result;
   }

   // Method
   public void copyTo(Object target, boolean deep)
   {
      // Passing null for the group means a deep copy clones the group itself.
      copyFieldsTo(target, deep, null);
   }

   // Method
   void copyFieldsTo(Object target, boolean deep, IGroup newGroup)
   {
      // The base Field state is copied first, so the setters below can override the type and
      // length it copied.
      super.copyTo(target, deep);
      if (target instanceof SummaryField)
      {
         SummaryField summaryFieldTarget = (SummaryField) target;
         // setOperation recomputes type and length, so the summarized field copied just below may
         // overwrite them again.
         summaryFieldTarget.setOperation(this.operation);
         // On a deep copy, an already cloned group may be passed in as newGroup;
         // it is used instead of cloning the group again.
         if (group != null && deep)
         {
            // A caller that has already cloned the owning group passes it here, so the copy points
            // at that clone rather than at a second, separate clone.
            if (newGroup != null)
            {
               summaryFieldTarget.setGroup(newGroup);
            }
            else
            {
               summaryFieldTarget.setGroup((IGroup) group.clone(deep));
            }
         }
         else
         {
            summaryFieldTarget.setGroup(this.group);
         }
         if (summarizedField != null && deep)
         {
            summaryFieldTarget.setSummarizedField(
                  (IField) summarizedField.clone(deep));
         }
         else
         {
            summaryFieldTarget.setSummarizedField(summarizedField);
         }
         summaryFieldTarget.setOperationParameter(operationParameter);
         if (secondGroupForPercentage != null && deep)
         {
            summaryFieldTarget.setSecondGroupForPercentage(
                  (IGroup) secondGroupForPercentage.clone(deep));
         }
         else
         {
            summaryFieldTarget.setSecondGroupForPercentage(secondGroupForPercentage);
         }
         if (secondarySummarizedField != null && deep)
         {
            summaryFieldTarget.setSecondarySummarizedField(
                  (IField) secondarySummarizedField.clone(deep));
         }
         else
         {
            summaryFieldTarget.setSecondarySummarizedField(secondarySummarizedField);
         }
         summaryFieldTarget.setPercentageSummary(percentageSummary);
         summaryFieldTarget.setSummarizedAcrossHierarchy(summarizedAcrossHierarchy);
      }
      else
      {
         // Only a SummaryField target can take the summary members, even though the base part
         // above has already been copied.
         throw new java.lang.ClassCastException();
      }
   }

   // Method
   public Object createMember(String tag, Attributes attributes,
         XMLSerializationContext context, Map ht, boolean[] altered)
   {
      // The object is created before the tag is checked, so it is returned to the serializer even
      // for tags this class does not keep.
      Object resultObj = ClassFactory.createObject(attributes, context, altered);
      if (tag.equals(groupTag))
      {
         // A null result leaves the current member unchanged rather than clearing it.
         if (resultObj != null)
         {
            group = (IGroup) resultObj;
         }
      }
      else if (tag.equals(summarizedFieldTag))
      {
         if (resultObj != null)
         {
            summarizedField = (IField)resultObj;
         }
      }
      else if (tag.equals(secondGroupTag))
      {
         if (resultObj != null)
         {
            secondGroupForPercentage = (IGroup) resultObj;
         }
      }
      else if (tag.equals(secondarySummarizedFieldTag))
      {
         if (resultObj != null)
         {
            secondarySummarizedField = (IField)resultObj;
         }
      }
      return resultObj;
   }

   // Method
   public void endElement(String name, Map ht)
   {

   }

   /**
    * Returns the date condition as a String, or null if the condition field type
    * has no date condition.
    */
   private String getDateConditionText(Locale locale, FieldValueType conditionFieldType, DateCondition dateCondition)
   {
      String result = null;
      // A date condition is looked up only for these three condition field type values; for any
      // other type the result stays null and no date text is shown.
      if (conditionFieldType.value() == 9
                  || conditionFieldType.value() == 15
                  || conditionFieldType.value() == 10)
      {
         // With a locale the text is a localized resource string; without one it is the formula
         // form of the condition.
         if (locale != null)
         {
            String id = DataDefinitionHelper.getDateConditionResourceID(dateCondition);
            result = SDKResourceManager.getString(id, locale);
         }
         else
         {
            result = DataDefinitionHelper.getDateConditionFormula(dateCondition);
         }
      }
      return result;
   }


   /**
    * Implements ISummaryField.getDisplayName().
    */
   public String getDisplayName(FieldDisplayNameType form, Locale locale)
   {
      // A null form is rejected explicitly here, rather than failing later inside the switch.
      if (form == null)
         throw new NullPointerException();

      switch (form.value())
      {
         case 3: // description
            String descriptionString = getDescription();
            // An empty description counts as missing, so the generated description is used
            // instead.
            if (descriptionString != null && descriptionString.length() != 0)
               return descriptionString;
            else
               return buildDisplayName(FieldDisplayNameType.description, locale);

         case 1: // short name
            return getShortName(locale);

         case 2: // long name
            return getLongName(locale);

         case 4: // formula name
            return getFormulaForm();

         case 0: // name
            return (getName() == null) ? "" : getName();
      }
      // Reached only for a form value that none of the cases handles.
      return null;
   }

   /**
    * Returns the string that name an operation as a String.
    */
   private String getOperationDisplayText(Locale locale)
   {
      String result = "";
      if (this.operation != null)
      {
         String id = DataDefinitionHelper.
               getSummaryOperationDisplayTextResourceID(this.operation, percentageSummary);

         // With no resource id the operation text stays empty, and an empty template gives a
         // display name of just nothing.
         if (id != null && !id.equals(""))
         {
            result = SDKResourceManager.getString(id, locale);
         }
      }
      return result;
   }

   //  Method
   public String getFormulaForm()
   {
      return buildDisplayName(FieldDisplayNameType.formulaName, null);
   }

   private String getOperationFormula()
   {
      if (this.operation != null)
      {
         return DataDefinitionHelper.getSummaryOperationFormula(operation, percentageSummary);
      }
      return "";
   }


   public IGroup getGroup()
   {
      return group;
   }

   //  Method
   public FieldKind getKind()
   {
      return com.dranetor.sdk.occa.report.data.FieldKind.summaryField;
   }

   //  Method
   public boolean getIsPrintTime()
   {
      return true;
   }

   /**
     *  Returns the longname as a string
     */
   public String getLongName(Locale locale)
   {
      return buildDisplayName(FieldDisplayNameType.longName, locale);
   }

   /**
     *  Returns the operation type as a DataDefinition enumerator.
     */
   public SummaryOperation getOperation()
   {
      return operation;
   }

   /**
     *  Returns the operation parameter.
     */
   public int getOperationParameter()
   {
      return operationParameter;
   }

   /**
     *  Returns the second IField .
     */
   public IField getSecondarySummarizedField()
   {
      return secondarySummarizedField;
   }

   /**
     *  Sets the second IField
     */
   public void setSecondarySummarizedField(final IField value)
   {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            secondarySummarizedField = value;
         }
      });
   }

   /**
    * Returns the "Group" object for the second group parameter of a SummaryField that is
    * a percentage type.
    */
   public IGroup getSecondGroupForPercentage() {
      return secondGroupForPercentage;
   }

   /**
    * Sets the "Group" object for the second group parameter of a SummaryField that is a
    * percentage type.
    */
   public void setSecondGroupForPercentage(final IGroup value) {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            secondGroupForPercentage = value;
         }
      });
   }

   /**
     * Checks if this field is a percentage summary field.
     *
     */
   public boolean isPercentageSummary() {
      return percentageSummary;
   }

   /**
    * Sets whether this filed is a percentage summary field.
    */
   public void setPercentageSummary(final boolean value) {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            percentageSummary = value;
         }
      });
   }

   /**
     *  Checks if the SummaryField is summarized across hierarchy.
     */
   public boolean isSummarizedAcrossHierarchy()
   {
      return summarizedAcrossHierarchy;
   }

   /**
     *  Sets whether the SummaryField is summarized across hierarchy.
     */
   public void setSummarizedAcrossHierarchy(final boolean value)
   {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            summarizedAcrossHierarchy = value;
         }
      });
   }

   /**
     *  Returns the short name as a string
     */
   public String getShortName(Locale locale)
   {
      return buildDisplayName(FieldDisplayNameType.shortName, locale);
   }

   /**
     *  Returns the IField being summarized
     */
   public IField getSummarizedField()
   {
      return summarizedField;
   }

   /**
    * Checks if the given object has all the content contained by this object.
    *
    */
   public boolean hasContent(Object otherObj)
   {
      return hasContent(otherObj, null);
   }

   /**
    * Checks if the given object has all the content contained by this object.
    * If otherGroup is given, the groups are not compared.
    */
   public boolean hasContent(Object otherObj, IGroup otherGroup)
   {
      if ( otherObj == null )
         return false;

      if ( !(otherObj instanceof SummaryField) )
         return false;

      SummaryField otherSummaryField = (SummaryField)otherObj;
      if ( !super.hasContent(otherSummaryField) )
         return false;

      if ( this.operation != otherSummaryField.getOperation() )
         return false;

      if ( this.operationParameter != otherSummaryField.getOperationParameter() )
         return false;

      // A non-null otherGroup turns off the group comparison entirely; the groups are not compared
      // to otherGroup either.
      if (otherGroup == null && !CloneUtil.hasContent(this.group, otherSummaryField.getGroup()))
         return false;

      if ( !CloneUtil.hasContent(this.summarizedField, otherSummaryField.getSummarizedField()) )
         return false;

      if ( !CloneUtil.hasContent(this.secondGroupForPercentage, otherSummaryField.getSecondGroupForPercentage()) )
         return false;

      if ( !CloneUtil.hasContent(this.secondarySummarizedField, otherSummaryField.getSecondarySummarizedField()) )
         return false;

      if ( this.percentageSummary != otherSummaryField.isPercentageSummary() )
         return false;

      if ( this.summarizedAcrossHierarchy != otherSummaryField.isSummarizedAcrossHierarchy() )
         return false;
      return true;
   }

   /**
    * The caller must pass a non-null group. An empty builder means the group has no condition
    * field.
    */
   private StringBuilder buildGroupText(IGroup group, FieldDisplayNameType form, Locale locale)
   {
      StringBuilder buf = new StringBuilder();
      IField groupConditionField = group.getConditionField();
      if (groupConditionField != null)
      {
         buf.append(groupConditionField.getDisplayName(form, locale));
         IGroupOptions options = group.getOptions();
         if (options != null)
         {
            String dc = null;
            if (options instanceof IDateGroupOptions)
            {
               dc = getDateConditionText(
                     locale,
                     groupConditionField.getType(),
                     ((IDateGroupOptions)options).getDateCondition());
            }
            // The date condition is quoted and comma separated, as in: Field, "condition".
            if (dc != null && dc.length() > 0)
            {
               buf.append(", \"");
               buf.append(dc);
               buf.append('"');
            }
         }
      }
      return buf;
   }


   /**
    * This method constructs the instance specific display name for this SummaryField
    * based on the various defined parameters and the desired format.
    * If no summarized field is set, an empty string is returned.
    */
   private String buildDisplayName(FieldDisplayNameType  form, Locale locale)
   {
      // Without a summarized field there is nothing to name, so every display form is empty.
      if  ( summarizedField == null)
      {return "";}

      String workText;
      if (form.value() == 4) // formula name
         workText = getOperationFormula();
      else
         workText =  getOperationDisplayText(locale);
      StringBuilder groupForPercentage = null;
      // The second group takes part only when the field is a percentage summary; a stored second
      // group is otherwise ignored.
      if (percentageSummary && secondGroupForPercentage != null)
         groupForPercentage = buildGroupText(secondGroupForPercentage, form, locale);

      String summarizedFieldName = null;
      if (summarizedField != null)
         summarizedFieldName = summarizedField.getDisplayName(form, locale);
      String secondarySummarizedFieldName = null;
      if (secondarySummarizedField != null)
         secondarySummarizedFieldName = secondarySummarizedField.getDisplayName(form, locale);
      StringBuilder groupConditions = null;
      if (group != null)
         groupConditions = buildGroupText(group, form, locale);

      String acrossHierachy = null;
      if (summarizedAcrossHierarchy)
      {
         if (locale != null) {
            acrossHierachy = SDKResourceManager.getString("str_AcrossHierarchy", locale);
         }
         else {
            acrossHierachy = "across hierarchy";
         }
      }

      // The template is a resource string or formula with optional placeholders. "%N" is replaced
      // by the operation parameter and "..." by the comma separated argument list.
      int pos;
      boolean first = true;
      int infixPos = -1;
      StringBuilder result = new StringBuilder();

      //  insert the "operation parameter" ("%N"):
      pos = workText.indexOf("%N");
      if (pos >= 0)
      {
         if (pos > 0)
            {result.append(workText.substring(0, pos));}
         workText = workText.substring(pos + 4);

         // first is always true at this point, so no separator is written before the parameter.
         if (!first)
            {result.append(", ");}
         result.append(this.operationParameter);
         first = false;
      }

      //  insert the infixes ("..."):
      pos = workText.indexOf("..."); // Infix in between summarized fields.

      // Arguments are added in a fixed order: summarized field, secondary field, group, percentage
      // group, across hierarchy. Each argument after the first is preceded by ", ". For example, a
      // template "Sum of ..." gives "Sum of Amount, Region".
      if ( pos >= 0)
      {
         if (pos > 0)
            {result.append(workText.substring(0, pos));}
         workText = workText.substring(pos + 3);

         if ( summarizedFieldName != null)
         {
            if (!first)
               {result.append(", ");}
            result.append(summarizedFieldName);
            first = false;
         }

         if ( secondarySummarizedFieldName != null)
         {
            if (!first)
               {result.append(", ");}
            result.append(secondarySummarizedFieldName);
            first=false;
         }

         if ( groupConditions != null)
         {
            if (!first)
               {result.append(", ");}
            result.append(groupConditions);
            first = false;
         }

         if ( groupForPercentage != null)
         {
            if (!first)
               {result.append(", ");}
            result.append(groupForPercentage);
            first = false;
         }

         if ( acrossHierachy != null)
         {
            if (!first)
               {result.append(", ");}
            result.append('\"');
            result.append(acrossHierachy);
            result.append('\"');
            first = false;
         }

       }
       // The text after the last placeholder is appended; with no placeholders the whole template
       // is the result.
       result.append(workText);
       return result.toString();
   }

   // Method
   public void readElement(String tag, String value, Attributes attrs, Map ht)
   {
      // The base class handles its own tags first. The tags below are checked independently, so a
      // tag matching none of them is ignored here.
      super.readElement(tag, value, attrs, ht);
      if (tag.equals(operationTag))
      {
         // An unparsed value is stored directly, bypassing setOperation, so the type and length
         // are not recomputed on load.
         this.operation = SummaryOperation.from_string(value);
      }
      if (tag.equals(operationParameterTag))
      {
         this.operationParameter = XMLConverter.getInt(value);
      }

      if (tag.equals(percentageSummaryTag))
      {
         this.percentageSummary = XMLConverter.getBooleanValue(value);
      }

      if (tag.equals(summarizedAcrossHierarchyTag))
      {
         this.summarizedAcrossHierarchy = XMLConverter.getBooleanValue(value);
      }
   }

   // Method
   public void save(XMLWriter writer, XMLSerializationContext context)
         throws IOException
   {
      writer.writeStartElement("PriteRio.SummaryField",
            XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
      saveContents(writer,context);
      writer.writeEndElement("PriteRio.SummaryField");
   }

   // Method
   public void save(XMLWriter writer, String tag,
         XMLSerializationContext context) throws IOException
   {
      writer.writeStartObjectElement(tag,"2",this,context);
      saveContents(writer,context);
      writer.writeEndElement(tag);
   }

   // Method
   public void saveContents(XMLWriter writer, XMLSerializationContext context)
         throws IOException
   {
      super.saveContents(writer,context);

      // The group is written only when the writer skips identical objects; otherwise it is left
      // out and must be supplied by the owner when reading.
      if (writer.isSkipWritingIdenticalObject()) {
         writer.writeObjectElement(group, groupTag, context);
      }
      writer.writeObjectElement((IXMLSerializable) summarizedField, summarizedFieldTag, context);
      writer.writeObjectElement(secondGroupForPercentage, secondGroupTag, context);
      writer.writeEnumElement(operationTag, operation, null);
      writer.writeIntElement(operationParameterTag, operationParameter, null);
      writer.writeObjectElement((IXMLSerializable) secondarySummarizedField, secondarySummarizedFieldTag, context);
      writer.writeBooleanElement(percentageSummaryTag, percentageSummary, null);
      writer.writeBooleanElement(summarizedAcrossHierarchyTag, summarizedAcrossHierarchy, null);
   }

      /**
     *  Sets the group
     */
   public void setGroup(final IGroup value)
   {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            group = value;
         }
      });
   }

   public void setOperation(final SummaryOperation value)
   {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            // A null operation falls back to sum, so operation is never null after this setter.
            if (value == null)
               operation = SummaryOperation.sum;
            else
               operation = value;

               // When a summarized field is set, the summary adopts that field's type and length,
               // and the operation does not affect the type.
               if (summarizedField != null) {
                  // Use the summarized field type and length.
                  type = summarizedField.getType();
                  setLength( summarizedField.getLength());

               }else{
                  applyTypeForOperation();}
               }


      });
   }

   // Method
   public void setOperationParameter(final int value)
   {
      this.controllableMixin.makeChange(new IChange() {
         public void run() {
            operationParameter = value;
         }
      });
   }

   /**
    * Sets the IField being summarized
    */
   public void setSummarizedField(final IField value)
   {
      this.controllableMixin.makeChange(new IChange() {
      public void run() {
         summarizedField = value;
         // The summary takes over the name, type and length of the summarized field.

         if (value != null)
         {
            // Setting a summarized field also overwrites this field's name. Clearing it keeps the
            // name and derives the type from the operation.
            name = value.getName();
            type = value.getType();
            setLength (value.getLength());
         }
         else {
            applyTypeForOperation();
            }
      }
    });
   }

   // Method
   public void startElement(String name, Map attrs, Attributes attributes)
   {
   }

   @Override
   public ControllableMixin getControllableMixin() {
      return this.controllableMixin;
   }

   /**
    * Sends the modification to the underlying model.
    *
    * <p>
    * <code>isDirectlyControllable</code> should have been called on this object
    * prior to calling this method. Assertion failure will occur otherwise!
    * </p>
    *
    * @param newAttributes
    * @throws ReportSDKException
    */
   public void doControllerModification(Object newAttributes)
         throws ReportSDKException
   {
      // The cast below requires newAttributes to be an ISummaryField.
      assert isDirectlyControllable();
      ISummaryField newField = (ISummaryField)newAttributes;
      IEROMControllerInterface controllerInterface = (IEROMControllerInterface) this.controllableMixin.getControllerInterface();
      controllerInterface.getSummaryFieldController().modifySummaryField(this, newField);
   }

   @Override
   public boolean isDirectlyControllable() {
      // The field counts as directly controllable only when its parent is the result fields
      // collection of an IDataDefinition grandparent.
      Object parent = this.controllableMixin.getAncestor(0);
      Object grandParent = this.controllableMixin.getAncestor(1);
      if (grandParent instanceof IDataDefinition
            && (parent == ((IDataDefinition) grandParent).getResultFields())) {
         return true;
      }
      return false;
   }

   @Override
   public void enumerateMembers(IMemberVisitor visitor)
   {
      // The visitor may return a replacement object, so each reference is reassigned with the
      // value it returns.
      this.summarizedField = visitor.visit(this.summarizedField, false);
      this.group = visitor.visit(this.group, false);
      this.secondarySummarizedField = visitor.visit(this.secondarySummarizedField, false);
      this.secondGroupForPercentage = visitor.visit(this.secondGroupForPercentage, false);
   }

   
}
