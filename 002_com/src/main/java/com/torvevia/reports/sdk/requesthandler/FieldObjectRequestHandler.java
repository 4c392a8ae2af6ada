/*
 * Applies client requests that insert or modify a field object in a report document, turning the
 * client's field format into report-definition formatting attributes. An insert finds the host
 * section and the field definition, creates the object through an insert command (or through the
 * summary helper for summary fields), then looks the new object up by name and copies its object,
 * font and format properties onto it. A modify finds the existing object by its old name, edits
 * the summary when the field is a summary, syncs properties and renames the object last. Format
 * syncing collects only the attributes whose value differs or that carry a condition formula, and
 * issues a single set-properties command when that collection is not empty.
 */
package com.torvevia.reports.sdk.requesthandler;

import com.torvevia.reports.sdk.JRCAdapterResources;
import com.torvevia.reports.sdk.builder.EROMFieldObjectBuilder;
import com.dranetor.proxy.remoteagent.GenericRequest;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.LogicalFont;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.NumberValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.AreaPair;
import com.dranetor.reports.reportdefinition.BooleanFieldProperties;
import com.dranetor.reports.reportdefinition.BooleanFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.DateFieldProperties;
import com.dranetor.reports.reportdefinition.DateFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.DateTimeFieldProperties;
import com.dranetor.reports.reportdefinition.DateTimeFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.EditSummaryCommand;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FieldObject;
import com.dranetor.reports.reportdefinition.FieldProperties;
import com.dranetor.reports.reportdefinition.FieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.FormattingAttribute;
import com.dranetor.reports.reportdefinition.FormulaDescription;
import com.dranetor.reports.reportdefinition.GroupNameFieldDefinition;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IGroupOptions;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.InsertFieldObjectCommand;
import com.dranetor.reports.reportdefinition.MemberFieldProperties;
import com.dranetor.reports.reportdefinition.MemberFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.NumericFieldProperties;
import com.dranetor.reports.reportdefinition.NumericFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.dranetor.reports.reportdefinition.ReportObject;
import com.dranetor.reports.reportdefinition.ReportObjectPropertiesEnum;
import com.dranetor.reports.reportdefinition.Section;
import com.dranetor.reports.reportdefinition.SetObjectPropertiesCommand;
import com.dranetor.reports.reportdefinition.StringFieldProperties;
import com.dranetor.reports.reportdefinition.StringFieldPropertiesEnum;
import com.dranetor.reports.reportdefinition.SummaryFieldDefinition;
import com.dranetor.reports.reportdefinition.TimeFieldProperties;
import com.dranetor.reports.reportdefinition.TimeFieldPropertiesEnum;
import com.dranetor.sdk.occa.report.data.IField;
import com.dranetor.sdk.occa.report.data.ISummaryField;
import com.dranetor.sdk.occa.report.definition.BooleanFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.BooleanFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.CommonFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.CommonFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.DateFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.DateFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.DateTimeFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.DateTimeFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.IBooleanFieldFormat;
import com.dranetor.sdk.occa.report.definition.ICommonFieldFormat;
import com.dranetor.sdk.occa.report.definition.IDateFieldFormat;
import com.dranetor.sdk.occa.report.definition.IDateTimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.IFieldFormat;
import com.dranetor.sdk.occa.report.definition.IFieldObject;
import com.dranetor.sdk.occa.report.definition.IFontColor;
import com.dranetor.sdk.occa.report.definition.IIndentAndSpacingFormat;
import com.dranetor.sdk.occa.report.definition.IMemberFieldFormat;
import com.dranetor.sdk.occa.report.definition.INumericFieldFormat;
import com.dranetor.sdk.occa.report.definition.IReportObject;
import com.dranetor.sdk.occa.report.definition.IStringFieldFormat;
import com.dranetor.sdk.occa.report.definition.ITimeFieldFormat;
import com.dranetor.sdk.occa.report.definition.NumericFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.NumericFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.StringFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.StringFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.definition.TimeFieldFormatConditionFormulaType;
import com.dranetor.sdk.occa.report.definition.TimeFieldFormatConditionFormulas;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.priterio.sdk.enums.AMPMType;
import com.priterio.sdk.enums.BooleanOutputType;
import com.priterio.sdk.enums.CalendarType;
import com.priterio.sdk.enums.ClockType;
import com.priterio.sdk.enums.CurrencyPosition;
import com.priterio.sdk.enums.CurrencySymbolType;
import com.priterio.sdk.enums.DateOrder;
import com.priterio.sdk.enums.DateSystemDefaultType;
import com.priterio.sdk.enums.DateTimeOrder;
import com.priterio.sdk.enums.DayOfWeekEnclosure;
import com.priterio.sdk.enums.DayOfWeekPosition;
import com.priterio.sdk.enums.DayOfWeekType;
import com.priterio.sdk.enums.DayType;
import com.priterio.sdk.enums.EraType;
import com.priterio.sdk.enums.HourType;
import com.priterio.sdk.enums.LineSpacingType;
import com.priterio.sdk.enums.MemberDisplayType;
import com.priterio.sdk.enums.MinuteType;
import com.priterio.sdk.enums.MonthType;
import com.priterio.sdk.enums.NegativeType;
import com.priterio.sdk.enums.ReadingOrderType;
import com.priterio.sdk.enums.RoundingType;
import com.priterio.sdk.enums.SecondType;
import com.priterio.sdk.enums.TextInterpretationType;
import com.priterio.sdk.enums.YearType;

import java.awt.Color;
import java.util.HashSet;
import java.util.Set;

/**
 * Request handler for field objects. The document it edits is the inherited requestDocument, which
 * every instance method here reads or passes on to commands and helpers.
 */
class FieldObjectRequestHandler
  extends ReportObjectRequestHandlerBase
{ public static FieldObjectRequestHandler newHandler(ReportDocument doc) {
    // The constructor is private, so this factory is the only way to get a handler bound to a
    // document.
    return new FieldObjectRequestHandler(doc);
  }
  
  /**
   * Hands the document to the base class, which keeps it as requestDocument for all later requests
   * on this handler.
   */
  private FieldObjectRequestHandler(ReportDocument doc) {
    super(doc);
  }
  
  /**
   * Inserts a field object described by the request and returns its client-side form. The request
   * bag must hold the host section name and the client field object, and that object must have a
   * font colour with a font, because both paths read it. A missing section or an unknown field
   * spec throws before any command runs, so a failed lookup leaves the report untouched.
   */
  @Override
  public IXMLSerializable handleInsertObjectRequest(GenericRequest genericRequest) throws CrystalException {
    PropertyBag requestBag = (PropertyBag)genericRequest.getObject();
    // InsDelGeneric_HostName names the target section and InsDelGeneric_Object carries the
    // client's field object. Its data source name is the field spec that is resolved later in
    // formula form.
    String sectionName = requestBag.getStringValue("InsDelGeneric_HostName");
    IFieldObject insertedObject = (IFieldObject)requestBag.get("InsDelGeneric_Object");
    String fieldSpec = insertedObject.getDataSourceName();
    IReportDefinition reportDefinition = this.requestDocument.getReportDefinition();
    FieldDefinition defn = null;
    // The section is looked up by name across the whole report definition; a name that is not
    // found yields null and is rejected below.
    Section newParent = reportDefinition.findSectionByName(sectionName);
    if (newParent == null) {
      String[] arrayArgs = { sectionName };
      // The section name is passed as the only message argument, so the error text can say which
      // section was missing.
      throw new GeneralException("JRC00001811", "", 
          JRCAdapterResources.getFactory(), 
          "AreaSectionNotFound", arrayArgs);
    }

    // The Field entry is optional. When it is absent the value is null, and null is never an
    // instance of ISummaryField, so the plain field path runs.
    IField sdkFieldObject = (requestBag.containsKey("Field") ? (IField)requestBag.get("Field") : null);
    if (sdkFieldObject instanceof ISummaryField) {
      // Summary fields are created by the summary helper, which only gets the section, name and
      // font. No rectangle or colour is computed on this path, and defn stays null.
      LogicalFont font = getLogicalFont(insertedObject.getFontColor().getIFont());
      ResultFieldRequestHandler.insertNewSummary(this.requestDocument, (ISummaryField)sdkFieldObject, 
          newParent, insertedObject.getName(), font);
    } else {
      // Resolves the field spec to a definition, or throws FieldNotFound. In a group area the
      // definition may be swapped for the section's own group name field.
      defn = fieldDefinitionRequestHandle(fieldSpec, newParent);
      // The content rectangle comes from the client object through the base-class helper.
      TwipRect rect = makeReportObjectContentRect(insertedObject, null);
      LogicalFont font = getLogicalFont(insertedObject.getFontColor().getIFont());
      
      // The colour passed to the insert command is converted from the client's font colour, not
      // from any separate background setting on the object.
      Color crBackColor = EROMToJRCTypeUtility.convertToJRCColor(insertedObject.getFontColor().getColor());
      
      Color clrBackColor = null;
      
      // The object is created under the client's name, which is what lets the lookup after this
      // branch find it again.
      performCommand(InsertFieldObjectCommand.CreateCommand(this.requestDocument, defn, font, 
            newParent, rect, false, 
            crBackColor, insertedObject.getName()));
    } 

    // Both branches create the object under insertedObject.getName(), so the same lookup by name
    // in the section finds the new object whichever path ran.
    ReportObject jrcReportObject = findObjectInSection(newParent, insertedObject.getName());

    // Object-level properties are synced first, and field format properties after them, on the
    // object that now exists in the report.
    syncReportObjectProperties(jrcReportObject, insertedObject);
    
    // Format syncing is skipped only for a group name field whose field properties are already
    // set. On the summary path defn is still null, which fails this instanceof test, so summary
    // objects always get their format synced.
    if (defn instanceof GroupNameFieldDefinition) {
      if (!((GroupNameFieldDefinition)defn).areFieldPropertiesSet()) {
        syncFieldObjectProperties((FieldObject)jrcReportObject, insertedObject, this.requestDocument);
      }
    } else {
      
      syncFieldObjectProperties((FieldObject)jrcReportObject, insertedObject, this.requestDocument);
    } 
    
    // The response is built from the new report object together with the client object and the
    // document's preferred viewing locale.
    return (IXMLSerializable)EROMFieldObjectBuilder.build(
        (FieldObject)jrcReportObject, insertedObject, this.requestDocument.getPreferredViewingLocale());
  }
  
  /**
   * Looks up the definition whose formula form matches fieldSpec. A miss is logged and then thrown
   * as FieldNotFound with the spec as argument. The group-area substitution below only runs when
   * both the definition is a group name field and the section lies in a group area.
   */
  private FieldDefinition fieldDefinitionRequestHandle(String fieldSpec, Section newParent) {
    FieldDefinition defn = getFieldDefinitionByFormulaForm(fieldSpec);
    if (defn == null) {
      logger.error("Insert field object failed because underlying field was not found");
      String[] arrayArgs = { fieldSpec };
      throw new GeneralException("JRC00004750", "", 
          JRCAdapterResources.getFactory(), 
          "FieldNotFound", arrayArgs);
    } 

    // In a group area, prefer the section's own group name field when it has the same formula form
    if (defn.isGroupNameField() && newParent.getArea().isGroupArea()) {
      // isGroupNameField() is taken to guarantee a GroupNameFieldDefinition; the cast throws
      // ClassCastException if it does not hold.
      int groupN = ((GroupNameFieldDefinition)defn).getGroupN();
      // A group area's area pair is cast to the group pair so that its group number and group
      // options can be read.
      AreaPair.GroupAreaPair groupPair = (AreaPair.GroupAreaPair)newParent.getAreaPair();
      IGroupOptions groupOptions = groupPair.getGroupOptions();
      
      // Example: the spec resolves to the name field of group 1, the section belongs to group 2,
      // and group 2's name field has the same formula form, so group 2's definition is used. If
      // the group numbers match, or the formula forms differ, the first definition is kept.
      if (groupN != groupPair.getGroupN() && 
        groupOptions.getGroupNameField().getFormulaForm().equals(fieldSpec)) {
        defn = groupOptions.getGroupNameField();
      }
    } 
    return defn;
  }
  
  /**
   * Applies a modified field object to the existing one found under its old name, and returns the
   * request's own new object. The steps run in a fixed order: summary edit, object properties,
   * field format, then the rename.
   */
  @Override
  public IXMLSerializable handleModifyObjectRequest(GenericRequest genericRequest) throws CrystalException {
    PropertyBag requestBag = (PropertyBag)genericRequest.getObject();
    // ModifyGeneric_NewObject carries the desired state and ModifyGeneric_OldName the name the
    // object has in the report right now.
    IReportObject toBeModified = (IReportObject)requestBag.get("ModifyGeneric_NewObject");
    String oldName = requestBag.getStringValue("ModifyGeneric_OldName");
    ReportObject targetObject = findReportObjectByName(oldName);
    
    // The assertion only runs when assertions are enabled. Without it, the two casts below throw
    // ClassCastException if either object is not a field object.
    assert targetObject instanceof FieldObject && toBeModified instanceof IFieldObject;
    IFieldObject newFieldObj = (IFieldObject)toBeModified;
    FieldObject target = (FieldObject)targetObject;

    // The definition is read before any change, so isSummaryField reflects the field the object
    // showed when the request arrived.
    FieldDefinition defn = target.getFieldDefinition();
    boolean isSummaryField = defn.isSummaryField();
    
    // Summary editing runs first, so the currency check inside syncFieldObjectProperties reads the
    // field definition as it stands after this step.
    if (isSummaryField) {
      modifySummaryFieldObject(target, newFieldObj);
    }

    // Object-level properties are synced from the new object onto the object found under the old
    // name.
    syncReportObjectProperties(targetObject, toBeModified);
    
    syncFieldObjectProperties(target, newFieldObj, this.requestDocument);
    // The rename comes after every property command, and those commands work on the object
    // reference held here rather than on a name lookup.
    syncReportObjectName(targetObject, toBeModified);
    
    EROMFieldObjectBuilder.build(target, newFieldObj, this.requestDocument.getPreferredViewingLocale());
    
    return (IXMLSerializable)toBeModified;
  }
  
  /**
   * Copies font, colour and field format from a client field object onto a report field object.
   * Font and colour always go through the base-class helper. Format attributes are diffed against
   * the object's current field properties and applied with one command on the document passed in,
   * and only when at least one attribute changed.
   */
  void syncFieldObjectProperties(FieldObject reportObject, IFieldObject fieldObject, ReportDocument reportDoc) throws CrystalException {
    IFieldFormat fieldFormat = fieldObject.getFieldFormat();
    IFontColor fontAndColor = fieldObject.getFontColor();
    syncFontColourProperties(reportObject, reportObject.getFontColour(), fontAndColor);

    // Currency fields keep their numeric formatting in the currency field properties
    ValueType vType = reportObject.getFieldDefinition().getBaseValueType();
    // Example: for a field whose base value type is currency, the numeric format is compared
    // against and written to the currency field properties; any other base type uses the number
    // field properties.
    boolean isCompatabilityFieldFormat = (vType == ValueType.currency);
    
    FieldProperties fieldProperties = reportObject.getFieldProperties();
    // The set holds only attributes that differ from the current properties or carry a condition
    // formula.
    Set changedFormatProperties = fetchFieldFormatPropertiesToChange(reportObject, fieldProperties, fieldFormat, isCompatabilityFieldFormat);
    
    // A request whose format matches the object's current state leaves the set empty, and then no
    // command is issued at all.
    if (changedFormatProperties.size() > 0) {
      // Every changed attribute goes into this one set-properties command, so all of them are
      // applied through a single command on the object.
      reportDoc.performCommand(SetObjectPropertiesCommand.CreateCommand(reportDoc, reportObject, changedFormatProperties, true));
    }
  }
  
  /**
   * Builds the attribute set for all format categories in turn: common, boolean, string, numeric,
   * date, time, date-time and member. fieldFormat itself must not be null, since its parts are
   * read directly. Each category helper returns without adding anything when its part of the
   * format is null, so a client format holding only a numeric part yields attributes from the
   * numeric and common checks at most.
   */
  static Set<FormattingAttribute> fetchFieldFormatPropertiesToChange(ReportObject reportObject, FieldProperties fieldProperties, IFieldFormat fieldFormat, boolean isCompatabilityFormat) {
    // A raw HashSet is used, so attributes come out in no particular order. Each helper adds at
    // most one attribute per property it checks.
    Set changedProperties = new HashSet();

    fetchCommonFieldFormatPropertiesToChange(changedProperties, reportObject, fieldProperties, fieldFormat.getCommonFormat());
    
    fetchBooleanFieldFormatPropertiesToChange(changedProperties, fieldProperties.getBooleanFieldProperties(), fieldFormat.getBooleanFormat());
    
    fetchStringFieldFormatPropertiesToChange(changedProperties, fieldProperties.getStringFieldProperties(), fieldFormat.getStringFormat());

    // The same currency flag computed by the caller picks which numeric property group is diffed,
    // so numeric attributes are compared against the group they will be written to.
    NumericFieldProperties nfp = isCompatabilityFormat ? fieldProperties.getCurrencyFieldProperties() : fieldProperties.getNumberFieldProperties();
    
    fetchNumericFieldFormatPropertiesToChange(changedProperties, nfp, fieldFormat.getNumericFormat());
    
    fetchDateFieldFormatPropertiesToChange(changedProperties, fieldProperties.getDateFieldProperties(), fieldFormat.getDateFormat());
    
    fetchTimeFieldFormatPropertiesToChange(changedProperties, fieldProperties.getTimeFieldProperties(), fieldFormat.getTimeFormat());
    
    fetchDateTimeFieldFormatPropertiesToChange(changedProperties, fieldProperties.getDateTimeFieldProperties(), fieldFormat.getDateTimeFormat());

    fetchMemberFieldFormatPropertiesToChange(changedProperties, fieldProperties.getMemberFieldProperties(), fieldFormat.getMemberFormat());
    
    return changedProperties;
  }
  
  /**
   * Diffs the format settings shared by every field type: suppress-if-duplicated, system default
   * formatting, multi-value separator and the display string formula. Nothing is added when the
   * common format is null.
   */
  private static void fetchCommonFieldFormatPropertiesToChange(Set<FormattingAttribute> changedProperties, ReportObject reportObject, FieldProperties fieldProperties, ICommonFieldFormat commonFieldFormat) {
    if (commonFieldFormat == null)
      return; 
    CommonFieldFormatConditionFormulas condFormula = commonFieldFormat.getConditionFormulas();
    
    // The attribute is added when the flag differs from the current value or when the formula
    // helper returns a description. Example: the current value is false, the request says false
    // and no formula comes back, so nothing is added; with a formula returned, an attribute
    // carrying false and that formula is added.
    boolean suppressIfDupeBool = commonFieldFormat.getEnableSuppressIfDuplicated();
    FormulaDescription suppressIfDupeFormula = buildFormulaDescription(condFormula
        .getFormula(CommonFieldFormatConditionFormulaType.suppressIfDuplicated), 
        fieldProperties
        .getSuppressIfDuplicateFormula());
    // A non-null formula description forces the attribute in even when the plain value is
    // unchanged, so that the formula travels with it. The same rule repeats for every
    // formula-backed property below.
    if (suppressIfDupeBool != fieldProperties.isSuppressIfDuplicate() || suppressIfDupeFormula != null) {
      FormattingAttribute<BooleanValue> formatSuppressIfDupe = new FormattingAttribute(FieldPropertiesEnum.suppressIfDuplicate, suppressIfDupeBool ? BooleanValue.TRUE : BooleanValue.FALSE, suppressIfDupeFormula);
      changedProperties.add(formatSuppressIfDupe);
    } 

    // System default formatting has no condition formula here, so only a change of the flag itself
    // adds an attribute.
    boolean enableSysDefaultBool = commonFieldFormat.getEnableSystemDefault();
    if (enableSysDefaultBool != fieldProperties.isUseSystemDefaultFormatting()) {
      FormattingAttribute<BooleanValue> formatSysDefault = new FormattingAttribute(FieldPropertiesEnum.systemDefaultFormatting, enableSysDefaultBool ? BooleanValue.TRUE : BooleanValue.FALSE);
      changedProperties.add(formatSysDefault);
    } 
    
    // equals is called on the request's separator, so the request must supply a non-null value
    // here; an empty string is compared like any other value.
    String multiValueSep = commonFieldFormat.getMultiValueSeparatorSymbol();
    if (!multiValueSep.equals(fieldProperties.getMultiValueSeparatorSymbol())) {
      FormattingAttribute<StringValue> properties = new FormattingAttribute(FieldPropertiesEnum.multiValueSeparatorSymbol, StringValue.fromString(multiValueSep));
      changedProperties.add(properties);
    } 
    
    // The display string is compared against the object's own properties, not the field
    // properties, and is keyed by ReportObjectPropertiesEnum. It is added only when a formula
    // description comes back, and the description is the attribute's value.
    FormulaDescription displayStringFormula = buildFormulaDescription(condFormula
        .getFormula(CommonFieldFormatConditionFormulaType.displayString), reportObject
        .getObjectProperties()
        .getDisplayStringFormula());
    if (displayStringFormula != null) {
      FormattingAttribute<StringValue> formatDisplayString = new FormattingAttribute(ReportObjectPropertiesEnum.displayString, displayStringFormula);
      changedProperties.add(formatDisplayString);
    } 
  }
  
  /**
   * Diffs the boolean output type and its condition formula. Nothing is added when the boolean
   * format is null.
   */
  private static void fetchBooleanFieldFormatPropertiesToChange(Set<FormattingAttribute> changedProperties, BooleanFieldProperties booleanFieldProperties, IBooleanFieldFormat booleanFieldFormat) {
    if (booleanFieldFormat == null)
      return; 
    BooleanFieldFormatConditionFormulas condFormula = booleanFieldFormat.getConditionFormulas();

    // The client's output format is converted to the report enum before comparing, so the
    // comparison is enum to enum against the stored output type.
    BooleanOutputType outPutType = EROMToJRCTypeUtility.convertToBooleanOutputType(booleanFieldFormat.getOutputFormat());
    FormulaDescription outPutTypeFormula = buildFormulaDescription(condFormula
        .getFormula(BooleanFieldFormatConditionFormulaType.outputFormat), booleanFieldProperties
        .getOutputTypeFormula());
    if (outPutType != booleanFieldProperties.getOutputType() || outPutTypeFormula != null) {
      // Enum properties are stored as numbers: the enum's intValue is wrapped in a NumberValue.
      // The same encoding is used for every enum attribute in this class.
      FormattingAttribute<NumberValue> changedFormat = new FormattingAttribute(BooleanFieldPropertiesEnum.outputType, NumberValue.fromLong(outPutType.intValue()), outPutTypeFormula);
      
      changedProperties.add(changedFormat);
    } 
  }
  
  /**
   * Diffs string field formatting: character spacing, maximum lines, reading order, text
   * interpretation, and the indents and line spacing taken from the nested indent-and-spacing
   * format. Nothing is added when the string format is null.
   */
  private static void fetchStringFieldFormatPropertiesToChange(Set<FormattingAttribute> changedProperties, StringFieldProperties stringFieldProperties, IStringFieldFormat stringFieldFormat) {
    if (stringFieldFormat == null)
      return; 
    StringFieldFormatConditionFormulas condFormula = stringFieldFormat.getConditionFormulas();

    // Character spacing and the maximum line count have no condition formulas, so they are added
    // only when their int values differ.
    int sCharSpacing = stringFieldFormat.getCharacterSpacing();
    if (sCharSpacing != stringFieldProperties.getCharacterSpacing()) {
      FormattingAttribute<NumberValue> changedFormat = new FormattingAttribute(StringFieldPropertiesEnum.characterSpacing, NumberValue.fromLong(sCharSpacing));

      changedProperties.add(changedFormat);
    } 

    int maxNumberOfLines = stringFieldFormat.getMaxNumberOfLines();
    if (maxNumberOfLines != stringFieldProperties.getMaxNLines()) {
      FormattingAttribute<NumberValue> changedFormat = new FormattingAttribute(StringFieldPropertiesEnum.maxNLines, NumberValue.fromLong(maxNumberOfLines));
      
      changedProperties.add(changedFormat);
    } 

    // Reading order is converted to the report enum and then follows the value-or-formula rule.
    ReadingOrderType roType = EROMToJRCTypeUtility.convertToReadingOrderType(stringFieldFormat.getReadingOrder());
    FormulaDescription roTypeFormula = buildFormulaDescription(condFormula
        .getFormula(StringFieldFormatConditionFormulaType.readingOrder), stringFieldProperties
        .getReadingOrderFormula());
    
    if (roType != stringFieldProperties.getReadingOrder() || roTypeFormula != null) {
      FormattingAttribute<NumberValue> changedFormat = new FormattingAttribute(StringFieldPropertiesEnum.readingOrder, NumberValue.fromLong(roType.intValue()), roTypeFormula);

      changedProperties.add(changedFormat);
    } 
    
    // Text interpretation is also converted and follows the value-or-formula rule.
    TextInterpretationType textInterpType = EROMToJRCTypeUtility.convertToTextInterpretationType(stringFieldFormat.getTextFormat());
    
    FormulaDescription textInterpFormula = buildFormulaDescription(condFormula
        .getFormula(StringFieldFormatConditionFormulaType.textFormat), stringFieldProperties
        .getTextInterpretationFormula());
    if (textInterpType != stringFieldProperties.getTextInterpretation() || textInterpFormula != null) {
      FormattingAttribute<NumberValue> changedFormat = new FormattingAttribute(StringFieldPropertiesEnum.textInterpretation, NumberValue.fromLong(textInterpType.intValue()), textInterpFormula);
      
      changedProperties.add(changedFormat);
    } 

    // The indent-and-spacing part is read without a null check, so a string format must always
    // carry one.
    IIndentAndSpacingFormat iis = stringFieldFormat.getIndentAndSpacingFormat();
    
    int firstLineIndent = iis.getFirstLineIndent();
    if (firstLineIndent != stringFieldProperties.getFirstLineIndent()) {
      FormattingAttribute<NumberValue> changedFormat = new FormattingAttribute(StringFieldPropertiesEnum.firstLineIndent, NumberValue.fromLong(firstLineIndent));

      changedProperties.add(changedFormat);
    } 

    int leftIndent = iis.getLeftIndent();
    if (leftIndent != stringFieldProperties.getLeftIndent()) {
      FormattingAttribute<NumberValue> changedFormat = new FormattingAttribute(StringFieldPropertiesEnum.leftIndent, NumberValue.fromLong(leftIndent));
      
      changedProperties.add(changedFormat);
    } 

    int rightIndent = iis.getRightIndent();
    if (rightIndent != stringFieldProperties.getRightIndent()) {
      FormattingAttribute<NumberValue> changedFormat = new FormattingAttribute(StringFieldPropertiesEnum.rightIndent, NumberValue.fromLong(rightIndent));
      
      changedProperties.add(changedFormat);
    } 

    // The line spacing type is converted first because the spacing value conversion below depends
    // on it.
    LineSpacingType lineSpaceType = EROMToJRCTypeUtility.convertToLineSpacingType(iis.getLineSpacingType());
    if (lineSpaceType != stringFieldProperties.getLineSpacingType()) {
      FormattingAttribute<NumberValue> changedFormat = new FormattingAttribute(StringFieldPropertiesEnum.lineSpacingType, NumberValue.fromLong(lineSpaceType.intValue()));
      
      changedProperties.add(changedFormat);
    } 

    // Line spacing is converted to a long using the converted type, and the result is compared
    // with the stored long spacing. Changing only the type can therefore also change this value
    // and add a second attribute.
    long lineSpacing = EROMToJRCTypeUtility.convertLineSpacingToLong(lineSpaceType, iis.getLineSpacing());
    if (lineSpacing != stringFieldProperties.getLineSpacing()) {
      FormattingAttribute<NumberValue> changedFormat = new FormattingAttribute(StringFieldPropertiesEnum.lineSpacing, NumberValue.fromLong(lineSpacing));
      
      changedProperties.add(changedFormat);
    } 
  }
  
  /**
   * Diffs numeric formatting against the given property group, which is either the currency or the
   * number group chosen by the caller. Most properties follow the value-or-formula rule. The
   * zero-value string and the accounting format flag are compared by value only. Nothing is added
   * when the numeric format is null.
   */
  private static void fetchNumericFieldFormatPropertiesToChange(Set<FormattingAttribute> changedProperties, NumericFieldProperties numericFieldProperties, INumericFieldFormat numericalFieldFormat) {
    if (numericalFieldFormat == null)
      return; 
    NumericFieldFormatConditionFormulas condFormula = numericalFieldFormat.getConditionFormulas();

    // Currency position is converted to the report enum before comparing with the stored position
    // type.
    CurrencyPosition curPos = EROMToJRCTypeUtility.convertToCurrencyPosition(numericalFieldFormat.getCurrencyPosition());
    
    FormulaDescription curPosFormula = buildFormulaDescription(condFormula
        .getFormula(NumericFieldFormatConditionFormulaType.currencyPosition), numericFieldProperties
        .getCurrencyPositionTypeFormula());
    if (curPos != numericFieldProperties.getCurrencyPositionType() || curPosFormula != null) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(NumericFieldPropertiesEnum.currencyPositionType, NumberValue.fromLong(curPos.intValue()), curPosFormula);

      changedProperties.add(properties);
    } 
    
    // A null currency symbol from the client is treated as an empty string, so null and "" compare
    // the same against the stored symbol.
    String currencySymbol = (numericalFieldFormat.getCurrencySymbol() == null) ? "" : numericalFieldFormat.getCurrencySymbol();
    
    FormulaDescription curSymbolFormula = buildFormulaDescription(condFormula
        .getFormula(NumericFieldFormatConditionFormulaType.currencySymbol), numericFieldProperties
        .getCurrencySymbolFormula());
    if (!currencySymbol.equals(numericFieldProperties.getCurrencySymbol()) || curSymbolFormula != null) {
      FormattingAttribute<StringValue> properties = new FormattingAttribute(NumericFieldPropertiesEnum.currencySymbol, StringValue.fromString(currencySymbol), curSymbolFormula);

      changedProperties.add(properties);
    } 

    // Currency symbol format maps to the stored currency symbol type.
    CurrencySymbolType currencyTypeFormat = EROMToJRCTypeUtility.convertToCurrencySymbol(numericalFieldFormat.getCurrencySymbolFormat());
    
    FormulaDescription curSymbolTypeFormula = buildFormulaDescription(condFormula
        .getFormula(NumericFieldFormatConditionFormulaType.currencySymbolFormat), numericFieldProperties
        .getCurrencySymbolTypeFormula());
    if (currencyTypeFormat != numericFieldProperties.getCurrencySymbolType() || curSymbolTypeFormula != null) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(NumericFieldPropertiesEnum.currencySymbolType, NumberValue.fromLong(currencyTypeFormat.intValue()), curSymbolTypeFormula);
      
      changedProperties.add(properties);
    } 

    // A null decimal symbol is also normalised to an empty string before the comparison.
    String decimalSymbol = (numericalFieldFormat.getDecimalSymbol() == null) ? "" : numericalFieldFormat.getDecimalSymbol();
    FormulaDescription decimalSymbolFormula = buildFormulaDescription(condFormula
        .getFormula(NumericFieldFormatConditionFormulaType.decimalSymbol), numericFieldProperties
        .getDecimalSymbolFormula());
    if (!decimalSymbol.equals(numericFieldProperties.getDecimalSymbol()) || decimalSymbolFormula != null) {
      FormattingAttribute<StringValue> properties = new FormattingAttribute(NumericFieldPropertiesEnum.decimalSymbol, StringValue.fromString(decimalSymbol), decimalSymbolFormula);

      changedProperties.add(properties);
    } 

    // The reverse-sign flag follows the value-or-formula rule, with the flag stored as a
    // BooleanValue.
    boolean displayReverseSign = numericalFieldFormat.getDisplayReverseSign();
    FormulaDescription reverseSignFormula = buildFormulaDescription(condFormula
        .getFormula(NumericFieldFormatConditionFormulaType.displayReverseSign), numericFieldProperties
        .getUseReverseSignFormula());
    if (displayReverseSign != numericFieldProperties.isUseReverseSign() || reverseSignFormula != null) {
      FormattingAttribute<BooleanValue> properties = new FormattingAttribute(NumericFieldPropertiesEnum.useReverseSign, displayReverseSign ? BooleanValue.TRUE : BooleanValue.FALSE, reverseSignFormula);

      changedProperties.add(properties);
    } 

    // Suppress-if-zero follows the same boolean pattern with its own condition formula.
    boolean suppressIfZeroBool = numericalFieldFormat.getEnableSuppressIfZero();
    FormulaDescription suppressIfZeroFormula = buildFormulaDescription(condFormula
        .getFormula(NumericFieldFormatConditionFormulaType.enableSuppressIfZero), numericFieldProperties
        .getSuppressIfZeroFormula());
    if (suppressIfZeroBool != numericFieldProperties.isSuppressIfZero() || suppressIfZeroFormula != null) {
      FormattingAttribute<BooleanValue> properties = new FormattingAttribute(NumericFieldPropertiesEnum.suppressIfZero, suppressIfZeroBool ? BooleanValue.TRUE : BooleanValue.FALSE, suppressIfZeroFormula);

      changedProperties.add(properties);
    } 

    // Leading zero use follows the same boolean pattern.
    boolean enableUseLeadZeroBool = numericalFieldFormat.getEnableUseLeadZero();
    FormulaDescription enableUseLeadZeroFormula = buildFormulaDescription(condFormula
        .getFormula(NumericFieldFormatConditionFormulaType.enableUseLeadZero), numericFieldProperties
        .getUseLeadingZeroFormula());
    if (enableUseLeadZeroBool != numericFieldProperties.isUseLeadingZero() || enableUseLeadZeroFormula != null) {
      FormattingAttribute<BooleanValue> properties = new FormattingAttribute(NumericFieldPropertiesEnum.useLeadingZero, enableUseLeadZeroBool ? BooleanValue.TRUE : BooleanValue.FALSE, enableUseLeadZeroFormula);

      changedProperties.add(properties);
    } 

    // Example: the stored value is 2 and the request asks for 2 with no formula, so nothing is
    // added; a request for 3 adds nDecimalPlaces = 3 as a NumberValue.
    int nDecimalPlaces = numericalFieldFormat.getNDecimalPlaces();
    FormulaDescription nDecimalPlacesFormula = buildFormulaDescription(condFormula
        .getFormula(NumericFieldFormatConditionFormulaType.nDecimalPlaces), numericFieldProperties
        .getNDecimalPlacesFormula());
    if (nDecimalPlaces != numericFieldProperties.getNDecimalPlaces() || nDecimalPlacesFormula != null) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(NumericFieldPropertiesEnum.nDecimalPlaces, NumberValue.fromLong(nDecimalPlaces), nDecimalPlacesFormula);
      
      changedProperties.add(properties);
    } 

    // Negative format is converted to the report enum and stored by its int value.
    NegativeType negType = EROMToJRCTypeUtility.convertToNegativeType(numericalFieldFormat.getNegativeFormat());
    FormulaDescription negTypeFormula = buildFormulaDescription(condFormula
        .getFormula(NumericFieldFormatConditionFormulaType.negativeFormat), numericFieldProperties
        .getNegativeTypeFormula());
    if (negType != numericFieldProperties.getNegativeType() || negTypeFormula != null) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(NumericFieldPropertiesEnum.negativeType, NumberValue.fromLong(negType.intValue()), negTypeFormula);
      
      changedProperties.add(properties);
    } 

    // The one-currency-symbol-per-page flag follows the same boolean pattern.
    boolean oneCurrencySymbolPerPage = numericalFieldFormat.getOneCurrencySymbolPerPage();
    FormulaDescription oneCurrencySymbolPerPageFormula = buildFormulaDescription(condFormula
        .getFormula(NumericFieldFormatConditionFormulaType.oneCurrencySymbolPerPage), numericFieldProperties
        .getUseOneCurrencySymbolPerPageFormula());
    if (oneCurrencySymbolPerPage != numericFieldProperties.isUseOneCurrencySymbolPerPage() || oneCurrencySymbolPerPageFormula != null) {
      FormattingAttribute<BooleanValue> properties = new FormattingAttribute(NumericFieldPropertiesEnum.useOneCurrencySymbolPerPage, oneCurrencySymbolPerPage ? BooleanValue.TRUE : BooleanValue.FALSE, oneCurrencySymbolPerPageFormula);

      changedProperties.add(properties);
    } 

    // Rounding format maps to the stored rounding type.
    RoundingType roundingType = EROMToJRCTypeUtility.convertToRoundingType(numericalFieldFormat.getRoundingFormat());
    FormulaDescription roundingTypeFormula = buildFormulaDescription(condFormula
        .getFormula(NumericFieldFormatConditionFormulaType.roundingFormat), numericFieldProperties
        .getRoundingTypeFormula());
    if (roundingType != numericFieldProperties.getRoundingType() || roundingTypeFormula != null) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(NumericFieldPropertiesEnum.roundingType, NumberValue.fromLong(roundingType.intValue()), roundingTypeFormula);
      
      changedProperties.add(properties);
    } 

    // The thousands separator flag maps to useThousandsSeparators.
    boolean thousandSeparator = numericalFieldFormat.getThousandsSeparator();
    FormulaDescription thousandSeparatorFormula = buildFormulaDescription(condFormula
        .getFormula(NumericFieldFormatConditionFormulaType.thousandsSeparator), numericFieldProperties
        .getUseThousandsSeparatorsFormula());
    if (thousandSeparator != numericFieldProperties.isUseThousandsSeparators() || thousandSeparatorFormula != null) {
      FormattingAttribute<BooleanValue> properties = new FormattingAttribute(NumericFieldPropertiesEnum.useThousandsSeparators, thousandSeparator ? BooleanValue.TRUE : BooleanValue.FALSE, thousandSeparatorFormula);

      changedProperties.add(properties);
    } 

    // A null thousands symbol is normalised to an empty string before the comparison.
    String thousandSymbol = (numericalFieldFormat.getThousandSymbol() == null) ? "" : numericalFieldFormat.getThousandSymbol();
    FormulaDescription thousandSymbolFormula = buildFormulaDescription(condFormula
        .getFormula(NumericFieldFormatConditionFormulaType.thousandSymbol), numericFieldProperties
        .getThousandSymbolFormula());
    if (!thousandSymbol.equals(numericFieldProperties.getThousandSymbol()) || thousandSymbolFormula != null) {
      FormattingAttribute<StringValue> properties = new FormattingAttribute(NumericFieldPropertiesEnum.thousandSymbol, StringValue.fromString(thousandSymbol), thousandSymbolFormula);

      changedProperties.add(properties);
    } 

    // A null zero-value string is replaced by the literal "<Default Format>", not by an empty
    // string, before comparing. This property has no condition formula.
    String zeroValueFormat = (numericalFieldFormat.getZeroValueString() == null) ? "<Default Format>" : numericalFieldFormat.getZeroValueString();
    if (!zeroValueFormat.equals(numericFieldProperties.getZeroValue())) {
      FormattingAttribute<StringValue> changedFormat = new FormattingAttribute(NumericFieldPropertiesEnum.zeroValue, StringValue.fromString(zeroValueFormat));
      
      changedProperties.add(changedFormat);
    } 

    // Field clipping follows the value-or-formula rule.
    boolean allowFieldClipping = numericalFieldFormat.getAllowFieldClipping();
    FormulaDescription allowFieldClippingFormula = buildFormulaDescription(condFormula
        .getFormula(NumericFieldFormatConditionFormulaType.allowFieldClipping), numericFieldProperties
        .getAllowFieldClippingFormula());
    if (allowFieldClipping != numericFieldProperties.isAllowFieldClipping() || allowFieldClippingFormula != null) {
      FormattingAttribute<BooleanValue> properties = new FormattingAttribute(NumericFieldPropertiesEnum.allowFieldClipping, allowFieldClipping ? BooleanValue.TRUE : BooleanValue.FALSE, allowFieldClippingFormula);

      changedProperties.add(properties);
    } 

    // Accounting format has no condition formula here, so only a change of the flag adds an
    // attribute.
    boolean useAccountingFormat = numericalFieldFormat.getUseAccountingFormat();
    
    if (useAccountingFormat != numericFieldProperties.isUseAccountingFormat()) {
      FormattingAttribute<BooleanValue> properties = new FormattingAttribute(NumericFieldPropertiesEnum.useAccountingFormat, useAccountingFormat ? BooleanValue.TRUE : BooleanValue.FALSE);

      changedProperties.add(properties);
    } 
  }
  
  /**
   * Diffs date formatting: calendar, order, the four separators, day, day-of-week settings, era,
   * month, year, system default and day-of-week enclosure. Every property follows the
   * value-or-formula rule, and null separator strings become empty strings. Nothing is added when
   * the date format is null.
   */
  private static void fetchDateFieldFormatPropertiesToChange(Set<FormattingAttribute> changedProperties, DateFieldProperties dateFieldProperties, IDateFieldFormat dateFieldFormat) {
    if (dateFieldFormat == null)
      return; 
    DateFieldFormatConditionFormulas condFormula = dateFieldFormat.getConditionFormulas();

    // Calendar type is converted to the report enum and compared with the stored calendar type.
    CalendarType calendarPosition = EROMToJRCTypeUtility.convertToCalendarType(dateFieldFormat.getCalendarType());
    FormulaDescription calendarPositionFormula = buildFormulaDescription(condFormula
        .getFormula(DateFieldFormatConditionFormulaType.calendarType), dateFieldProperties
        .getCalendarTypeFormula());
    if (calendarPosition != dateFieldProperties.getCalendarType() || calendarPositionFormula != null) {
      FormattingAttribute<NumberValue> formattingAttribute = new FormattingAttribute(DateFieldPropertiesEnum.calendarType, NumberValue.fromLong(calendarPosition.intValue()), calendarPositionFormula);

      changedProperties.add(formattingAttribute);
    } 

    // Date order is converted to the report enum before comparing.
    DateOrder dateOrder = EROMToJRCTypeUtility.convertToDateOrder(dateFieldFormat.getDateOrder());
    FormulaDescription dateOrderFormula = buildFormulaDescription(condFormula
        .getFormula(DateFieldFormatConditionFormulaType.dateOrder), dateFieldProperties
        .getDateOrderFormula());
    if (dateOrder != dateFieldProperties.getDateOrder() || dateOrderFormula != null) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(DateFieldPropertiesEnum.dateOrder, NumberValue.fromLong(dateOrder.intValue()), dateOrderFormula);

      changedProperties.add(properties);
    } 

    // A null first separator becomes an empty string before comparing.
    String dateFirstSeparator = (dateFieldFormat.getDateFirstSeparator() == null) ? "" : dateFieldFormat.getDateFirstSeparator();
    FormulaDescription dateFirstSeparatorFormula = buildFormulaDescription(condFormula
        .getFormula(DateFieldFormatConditionFormulaType.dateFirstSeparator), dateFieldProperties
        .getFirstSeparatorFormula());
    if (!dateFirstSeparator.equals(dateFieldProperties.getFirstSeparator()) || dateFirstSeparatorFormula != null) {
      FormattingAttribute<StringValue> properties = new FormattingAttribute(DateFieldPropertiesEnum.firstSeparator, StringValue.fromString(dateFirstSeparator), dateFirstSeparatorFormula);

      changedProperties.add(properties);
    } 

    // A null second separator is likewise treated as an empty string.
    String dateSecondSeparator = (dateFieldFormat.getDateSecondSeparator() == null) ? "" : dateFieldFormat.getDateSecondSeparator();
    FormulaDescription dateSecondSeparatorFormula = buildFormulaDescription(condFormula
        .getFormula(DateFieldFormatConditionFormulaType.dateSecondSeparator), dateFieldProperties
        .getSecondSeparatorFormula());
    if (!dateSecondSeparator.equals(dateFieldProperties.getSecondSeparator()) || dateSecondSeparatorFormula != null) {
      FormattingAttribute<StringValue> properties = new FormattingAttribute(DateFieldPropertiesEnum.secondSeparator, StringValue.fromString(dateSecondSeparator), dateSecondSeparatorFormula);

      changedProperties.add(properties);
    } 

    // The client's prefix separator is compared with and written to the property named
    // zeroSeparator.
    String zeroSeparator = (dateFieldFormat.getDatePrefixSeparator() == null) ? "" : dateFieldFormat.getDatePrefixSeparator();
    FormulaDescription zeroSeparatorFormula = buildFormulaDescription(condFormula
        .getFormula(DateFieldFormatConditionFormulaType.datePrefixSeparator), dateFieldProperties
        .getZeroSeparatorFormula());
    if (!zeroSeparator.equals(dateFieldProperties.getZeroSeparator()) || zeroSeparatorFormula != null) {
      FormattingAttribute<StringValue> properties = new FormattingAttribute(DateFieldPropertiesEnum.zeroSeparator, StringValue.fromString(zeroSeparator), zeroSeparatorFormula);

      changedProperties.add(properties);
    } 

    // The client's suffix separator maps to the property named thirdSeparator.
    String thirdSeparator = (dateFieldFormat.getDateSuffixSeparator() == null) ? "" : dateFieldFormat.getDateSuffixSeparator();
    FormulaDescription thirdSeparatorFormula = buildFormulaDescription(condFormula
        .getFormula(DateFieldFormatConditionFormulaType.dateSuffixSeparator), dateFieldProperties
        .getThirdSeparatorFormula());
    if (!thirdSeparator.equals(dateFieldProperties.getThirdSeparator()) || thirdSeparatorFormula != null) {
      FormattingAttribute<StringValue> properties = new FormattingAttribute(DateFieldPropertiesEnum.thirdSeparator, StringValue.fromString(thirdSeparator), thirdSeparatorFormula);

      changedProperties.add(properties);
    } 

    // Day format maps to the stored day type.
    DayType dayType = EROMToJRCTypeUtility.convertToDayType(dateFieldFormat.getDayFormat());
    FormulaDescription dayTypeFormula = buildFormulaDescription(condFormula
        .getFormula(DateFieldFormatConditionFormulaType.dayFormat), dateFieldProperties
        .getDayTypeFormula());
    if (dayType != dateFieldProperties.getDayType() || dayTypeFormula != null) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(DateFieldPropertiesEnum.dayType, NumberValue.fromLong(dayType.intValue()), dayTypeFormula);

      changedProperties.add(properties);
    } 

    // Day-of-week position is converted and compared with the stored position.
    DayOfWeekPosition dayOfWeekPos = EROMToJRCTypeUtility.convertToDayOfWeekPosition(dateFieldFormat.getDayOfWeekPosition());
    FormulaDescription dayOfWeekTypeFormula = buildFormulaDescription(condFormula
        .getFormula(DateFieldFormatConditionFormulaType.dayOfWeekPosition), dateFieldProperties
        .getDayOfWeekPositionFormula());
    if (dayOfWeekPos != dateFieldProperties.getDayOfWeekPosition() || dayOfWeekTypeFormula != null) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(DateFieldPropertiesEnum.dayOfWeekPosition, NumberValue.fromLong(dayOfWeekPos.intValue()), dayOfWeekTypeFormula);

      changedProperties.add(properties);
    } 

    // A null day-of-week separator becomes an empty string.
    String dayOfWeekSeparator = (dateFieldFormat.getDayOfWeekSeparator() == null) ? "" : dateFieldFormat.getDayOfWeekSeparator();
    FormulaDescription dayOfWeekSeparatorFormula = buildFormulaDescription(condFormula
        .getFormula(DateFieldFormatConditionFormulaType.dayOfWeekSeparator), dateFieldProperties
        .getDayOfWeekSeparatorFormula());
    if (!dayOfWeekSeparator.equals(dateFieldProperties.getDayOfWeekSeparator()) || dayOfWeekSeparatorFormula != null) {
      FormattingAttribute<StringValue> properties = new FormattingAttribute(DateFieldPropertiesEnum.dayOfWeekSeparator, StringValue.fromString(dayOfWeekSeparator), dayOfWeekSeparatorFormula);

      changedProperties.add(properties);
    } 

    // Day-of-week type follows the value-or-formula rule.
    DayOfWeekType dayOfWeek = EROMToJRCTypeUtility.convertToDayOfWeekType(dateFieldFormat.getDayOfWeekType());
    FormulaDescription dayOfWeekFormula = buildFormulaDescription(condFormula
        .getFormula(DateFieldFormatConditionFormulaType.dayOfWeekType), dateFieldProperties
        .getDayOfWeekTypeFormula());
    if (dayOfWeek != dateFieldProperties.getDayOfWeekType() || dayOfWeekFormula != null) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(DateFieldPropertiesEnum.dayOfWeekType, NumberValue.fromLong(dayOfWeek.intValue()), dayOfWeekFormula);

      changedProperties.add(properties);
    } 

    // Era type follows the value-or-formula rule.
    EraType eraType = EROMToJRCTypeUtility.convertToEraType(dateFieldFormat.getEraType());
    FormulaDescription eraFormula = buildFormulaDescription(condFormula
        .getFormula(DateFieldFormatConditionFormulaType.eraType), dateFieldProperties
        .getEraTypeFormula());
    if (eraType != dateFieldProperties.getEraType() || eraFormula != null) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(DateFieldPropertiesEnum.eraType, NumberValue.fromLong(eraType.intValue()), eraFormula);

      changedProperties.add(properties);
    } 

    // Month format maps to the stored month type.
    MonthType monthType = EROMToJRCTypeUtility.convertToMonthType(dateFieldFormat.getMonthFormat());
    FormulaDescription monthFormula = buildFormulaDescription(condFormula
        .getFormula(DateFieldFormatConditionFormulaType.monthFormat), dateFieldProperties
        .getMonthTypeFormula());
    if (monthType != dateFieldProperties.getMonthType() || monthFormula != null) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(DateFieldPropertiesEnum.monthType, NumberValue.fromLong(monthType.intValue()), monthFormula);

      changedProperties.add(properties);
    } 

    // Year format maps to the stored year type.
    YearType yearType = EROMToJRCTypeUtility.convertToYearType(dateFieldFormat.getYearFormat());
    FormulaDescription yearFormula = buildFormulaDescription(condFormula
        .getFormula(DateFieldFormatConditionFormulaType.yearFormat), dateFieldProperties
        .getYearTypeFormula());
    if (yearType != dateFieldProperties.getYearType() || yearFormula != null) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(DateFieldPropertiesEnum.yearType, NumberValue.fromLong(yearType.intValue()), yearFormula);

      changedProperties.add(properties);
    } 

    // The client's system default type is converted with convertToWindowsDefaultType and written
    // to the windowsDefaultType property.
    DateSystemDefaultType defaultType = EROMToJRCTypeUtility.convertToWindowsDefaultType(dateFieldFormat.getSystemDefaultType());
    FormulaDescription defaultTypeFormula = buildFormulaDescription(condFormula
        .getFormula(DateFieldFormatConditionFormulaType.systemDefaultType), dateFieldProperties
        .getWindowsDefaultTypeFormula());
    if (defaultType != dateFieldProperties.getWindowsDefaultType() || defaultTypeFormula != null) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(DateFieldPropertiesEnum.windowsDefaultType, NumberValue.fromLong(defaultType.intValue()), defaultTypeFormula);

      changedProperties.add(properties);
    } 

    // Day-of-week enclosure follows the value-or-formula rule.
    DayOfWeekEnclosure dowType = EROMToJRCTypeUtility.convertToDayOfWeekEnclosure(dateFieldFormat.getDayOfWeekEnclosure());
    FormulaDescription dowEncFormula = buildFormulaDescription(condFormula
        .getFormula(DateFieldFormatConditionFormulaType.dayOfWeekEnclosure), dateFieldProperties
        .getDayOfWeekEnclosureFormula());
    if (dowType != dateFieldProperties.getDayOfWeekEnclosure() || dowEncFormula != null) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(DateFieldPropertiesEnum.dayOfWeekEnclosure, NumberValue.fromLong(dowType.intValue()), dowEncFormula);

      changedProperties.add(properties);
    } 
  }
  
  /**
   * Diffs time formatting: AM/PM type and strings, hour, minute and second types, the two
   * separators, and the time base. Every property follows the value-or-formula rule, and null
   * strings become empty strings. Nothing is added when the time format is null.
   */
  private static void fetchTimeFieldFormatPropertiesToChange(Set<FormattingAttribute> changedProperties, TimeFieldProperties timeFieldProperties, ITimeFieldFormat timeFieldFormat) {
    if (timeFieldFormat == null)
      return; 
    TimeFieldFormatConditionFormulas condFormula = timeFieldFormat.getConditionFormulas();
    
    // The client's AM/PM format is converted to the report enum and stored as the amPMType
    // attribute.
    AMPMType ampmType = EROMToJRCTypeUtility.convertToAMPMType(timeFieldFormat.getAMPMFormat());
    
    FormulaDescription ampmTypeFormula = buildFormulaDescription(condFormula
        .getFormula(TimeFieldFormatConditionFormulaType.AMPMFormat), timeFieldProperties
        .getAMPMTypeFormula());
    if (ampmType != timeFieldProperties.getAMPMType() || ampmTypeFormula != null) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(TimeFieldPropertiesEnum.amPMType, NumberValue.fromLong(ampmType.intValue()), ampmTypeFormula);

      changedProperties.add(properties);
    } 

    // A null AM string becomes an empty string before comparing.
    String amString = (timeFieldFormat.getAMString() == null) ? "" : timeFieldFormat.getAMString();
    FormulaDescription amStringFormula = buildFormulaDescription(condFormula
        .getFormula(TimeFieldFormatConditionFormulaType.AMString), timeFieldProperties
        .getAMStringFormula());
    if (!amString.equals(timeFieldProperties.getAMString()) || amStringFormula != null) {
      FormattingAttribute<StringValue> properties = new FormattingAttribute(TimeFieldPropertiesEnum.amString, StringValue.fromString(amString), amStringFormula);

      changedProperties.add(properties);
    } 

    // Hour format maps to the stored hour type.
    HourType hourFormat = EROMToJRCTypeUtility.convertToHourType(timeFieldFormat.getHourFormat());
    FormulaDescription hourFormula = buildFormulaDescription(condFormula
        .getFormula(TimeFieldFormatConditionFormulaType.hourFormat), timeFieldProperties
        .getHourTypeFormula());
    if (hourFormat != timeFieldProperties.getHourType() || hourFormula != null) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(TimeFieldPropertiesEnum.hourType, NumberValue.fromLong(hourFormat.intValue()), hourFormula);

      changedProperties.add(properties);
    } 

    // A null hour-minute separator becomes an empty string.
    String hourMinuteSeparator = (timeFieldFormat.getHourMinuteSeparator() == null) ? "" : timeFieldFormat.getHourMinuteSeparator();
    FormulaDescription hourMinuteSeparatorFormula = buildFormulaDescription(condFormula
        .getFormula(TimeFieldFormatConditionFormulaType.hourMinuteSeparator), timeFieldProperties
        .getHourMinuteSeparatorFormula());
    if (!hourMinuteSeparator.equals(timeFieldProperties.getHourMinuteSeparator()) || hourMinuteSeparatorFormula != null) {
      FormattingAttribute<StringValue> properties = new FormattingAttribute(TimeFieldPropertiesEnum.hourMinuteSeparator, StringValue.fromString(hourMinuteSeparator), hourMinuteSeparatorFormula);

      changedProperties.add(properties);
    } 

    // Minute format maps to the stored minute type.
    MinuteType minuteFormat = EROMToJRCTypeUtility.convertToMinuteType(timeFieldFormat.getMinuteFormat());
    FormulaDescription minuteFormula = buildFormulaDescription(condFormula
        .getFormula(TimeFieldFormatConditionFormulaType.minuteFormat), timeFieldProperties
        .getMinuteTypeFormula());
    if (minuteFormat != timeFieldProperties.getMinuteType() || minuteFormula != null) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(TimeFieldPropertiesEnum.minuteType, NumberValue.fromLong(minuteFormat.intValue()), minuteFormula);

      changedProperties.add(properties);
    } 

    // A null minute-second separator becomes an empty string.
    String minuteSecondSeparator = (timeFieldFormat.getMinuteSecondSeparator() == null) ? "" : timeFieldFormat.getMinuteSecondSeparator();
    FormulaDescription minuteSecondSeparatorFormula = buildFormulaDescription(condFormula
        .getFormula(TimeFieldFormatConditionFormulaType.minuteSecondSeparator), timeFieldProperties
        .getMinuteSecondSeparatorFormula());
    if (!minuteSecondSeparator.equals(timeFieldProperties.getMinuteSecondSeparator()) || minuteSecondSeparatorFormula != null) {
      FormattingAttribute<StringValue> properties = new FormattingAttribute(TimeFieldPropertiesEnum.minuteSecondSeparator, StringValue.fromString(minuteSecondSeparator), minuteSecondSeparatorFormula);

      changedProperties.add(properties);
    } 

    // A null PM string becomes an empty string before comparing.
    String pmString = (timeFieldFormat.getPMString() == null) ? "" : timeFieldFormat.getPMString();
    FormulaDescription pmStringFormula = buildFormulaDescription(condFormula
        .getFormula(TimeFieldFormatConditionFormulaType.PMString), timeFieldProperties
        .getPMStringFormula());
    if (!pmString.equals(timeFieldProperties.getPMString()) || pmStringFormula != null) {
      FormattingAttribute<StringValue> properties = new FormattingAttribute(TimeFieldPropertiesEnum.pmString, StringValue.fromString(pmString), pmStringFormula);

      changedProperties.add(properties);
    } 

    // Second format maps to the stored second type.
    SecondType secondType = EROMToJRCTypeUtility.convertToSecondFormat(timeFieldFormat.getSecondFormat());
    FormulaDescription secondTypeFormula = buildFormulaDescription(condFormula
        .getFormula(TimeFieldFormatConditionFormulaType.secondFormat), timeFieldProperties
        .getSecondTypeFormula());
    if (secondType != timeFieldProperties.getSecondType() || secondTypeFormula != null) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(TimeFieldPropertiesEnum.secondType, NumberValue.fromLong(secondType.intValue()), secondTypeFormula);

      changedProperties.add(properties);
    } 

    // The client's time base is converted to a ClockType and written to the timeBase property.
    ClockType clockBase = EROMToJRCTypeUtility.convertToTimeBase(timeFieldFormat.getTimeBase());
    FormulaDescription clockBaseFormula = buildFormulaDescription(condFormula
        .getFormula(TimeFieldFormatConditionFormulaType.timeBase), timeFieldProperties
        .getTimeBaseFormula());
    if (clockBase != timeFieldProperties.getTimeBase() || clockBaseFormula != null) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(TimeFieldPropertiesEnum.timeBase, NumberValue.fromLong(clockBase.intValue()), clockBaseFormula);

      changedProperties.add(properties);
    } 
  }
  
  /**
   * Diffs the date-time order and the separator between the date and time parts, each with its
   * condition formula. Nothing is added when the date-time format is null.
   */
  private static void fetchDateTimeFieldFormatPropertiesToChange(Set<FormattingAttribute> changedProperties, DateTimeFieldProperties dateTimeFieldProperties, IDateTimeFieldFormat dateTimeFieldFormat) {
    if (dateTimeFieldFormat == null)
      return; 
    DateTimeFieldFormatConditionFormulas condFormula = dateTimeFieldFormat.getConditionFormulas();

    // The client's date-time order is converted to the report enum before comparing.
    DateTimeOrder dtOrder = EROMToJRCTypeUtility.convertToDateTimeOrder(dateTimeFieldFormat.getDateTimeOrder());
    FormulaDescription dtOrderFormula = buildFormulaDescription(condFormula
        .getFormula(DateTimeFieldFormatConditionFormulaType.dateTimeOrder), dateTimeFieldProperties
        .getDateTimeOrderFormula());
    if (dtOrder != dateTimeFieldProperties.getDateTimeOrder() || dtOrderFormula != null) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(DateTimeFieldPropertiesEnum.dateTimeOrder, NumberValue.fromLong(dtOrder.intValue()), dtOrderFormula);

      changedProperties.add(properties);
    } 

    // A null date-time separator becomes an empty string, and the result is compared with the
    // stored separator.
    String dtSeparator = (dateTimeFieldFormat.getDateTimeSeparator() == null) ? "" : dateTimeFieldFormat.getDateTimeSeparator();
    FormulaDescription dtSeparatorFormula = buildFormulaDescription(condFormula
        .getFormula(DateTimeFieldFormatConditionFormulaType.dateTimeSeparator), dateTimeFieldProperties
        .getSeparatorFormula());
    if (!dtSeparator.equals(dateTimeFieldProperties.getSeparator()) || dtSeparatorFormula != null) {
      FormattingAttribute<StringValue> properties = new FormattingAttribute(DateTimeFieldPropertiesEnum.separator, StringValue.fromString(dtSeparator), dtSeparatorFormula);

      changedProperties.add(properties);
    } 
  }
  
  /**
   * Diffs only the member display type, which has no condition formula here. Nothing is added when
   * the member format is null.
   */
  private static void fetchMemberFieldFormatPropertiesToChange(Set<FormattingAttribute> changedProperties, MemberFieldProperties memberFieldProperties, IMemberFieldFormat memberFieldFormat) {
    if (memberFieldFormat == null) {
      return;
    }

    // The display format is converted to the report enum, and an attribute is added only when it
    // differs from the stored display type.
    MemberDisplayType displayType = EROMToJRCTypeUtility.convertToMemberDisplayType(memberFieldFormat.getDisplayFormat());
    if (displayType != memberFieldProperties.getDisplayType()) {
      FormattingAttribute<NumberValue> properties = new FormattingAttribute(MemberFieldPropertiesEnum.displayType, NumberValue.fromLong(displayType.intValue()));

      changedProperties.add(properties);
    } 
  }
  
  /**
   * Re-points a summary field object at the summary named by the client's data source name. A null
   * name leaves the summary as it is. A name that does not decode throws FieldNotFound before any
   * command runs.
   */
  private void modifySummaryFieldObject(FieldObject modifyObject, IFieldObject newFormattingInfoObject) throws CrystalException {
    IFieldManager fieldMgr = this.requestDocument.getReportDefinition().getFieldManager();
    String fieldSpec = newFormattingInfoObject.getDataSourceName();
    if (fieldSpec != null) {
      // Unlike the insert path, which matches by formula form, the modify path decodes the spec
      // with the field manager's decodeFieldSpecEx.
      FieldDefinition newDefn = fieldMgr.decodeFieldSpecEx(fieldSpec);
      if (newDefn == null) {
        String[] arrayArgs = { fieldSpec };
        throw new GeneralException("JRC00001813", "", 
            JRCAdapterResources.getFactory(), 
            "FieldNotFound", arrayArgs);
      } 
      // The definitions are compared by reference, so the edit command runs only when decoding
      // yields a different definition object from the one the field object already uses.
      if (modifyObject.getFieldDefinition() != newDefn) {
        // The decoded definition must be a summary definition; anything else makes this cast throw
        // ClassCastException.
        SummaryFieldDefinition summ = (SummaryFieldDefinition)newDefn;
        // Every part of the decoded summary is passed on (operation, second summarised field,
        // parameter, percentage group level, hierarchical flag, summary type and summarised
        // field), so the object takes on the whole new summary in one command.
        performCommand(EditSummaryCommand.CreateCommand(this.requestDocument, modifyObject, summ
              .getSummaryOperation(), summ
              .getSecondSummarizedField(), summ
              .getSummaryOperationParameter(), summ
              .getSecondGroupLevelForPercentage(), summ
              .getHierarchicalSummaryType()
              .isHierarchicalSummary(), summ
              .getSummaryType(), summ
              .getSummarizedField(), true));
      } 
    } 
  }
}
