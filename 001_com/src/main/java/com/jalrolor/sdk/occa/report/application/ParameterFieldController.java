/*
 * Manages a report's parameter fields: it adds, inserts, modifies and removes them, sets their
 * current values, and gathers parameter fields from the main report and its subreports. The public
 * entry points check design rights and the field's place in the data definition's parameter list.
 * They then run validateParameterField, which calls validateRange, validateDefaultValues and
 * validateCurrentValues, and the last two share validateValueBounds. They then pass a command
 * object to the DataDefController's execute. Subreport parameter lists are cached in the
 * controller's property bag as SubreportParameters keyed by report name. collectFields fills that
 * cache through a controller request, and findParameterField and the subreport modify path read
 * from it. The only state shared by every method is the controller and the locale taken from it in
 * the constructor.
 */
package com.jalrolor.sdk.occa.report.application;

import com.jalrolor.client.helper.DataDefinitionHelper;
import com.jalrolor.client.helper.FieldHelper;
import com.jalrolor.client.helper.SDKResourceManager;
import com.jalrolor.sdk.occa.report.data.FieldDisplayNameType;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.data.Fields;
import com.jalrolor.sdk.occa.report.data.IConstantValue;
import com.jalrolor.sdk.occa.report.data.IDBField;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IParameterField;
import com.jalrolor.sdk.occa.report.data.IParameterFieldDiscreteValue;
import com.jalrolor.sdk.occa.report.data.IParameterFieldRangeValue;
import com.jalrolor.sdk.occa.report.data.IProcedure;
import com.jalrolor.sdk.occa.report.data.ITable;
import com.jalrolor.sdk.occa.report.data.IValue;
import com.jalrolor.sdk.occa.report.data.ParameterField;
import com.jalrolor.sdk.occa.report.data.ParameterFieldDiscreteValue;
import com.jalrolor.sdk.occa.report.data.ParameterFieldType;
import com.jalrolor.sdk.occa.report.data.ParameterSortMethod;
import com.jalrolor.sdk.occa.report.data.ParameterSortOrder;
import com.jalrolor.sdk.occa.report.data.ParameterValueRangeKind;
import com.jalrolor.sdk.occa.report.data.RangeValueBoundType;
import com.jalrolor.sdk.occa.report.data.Tables;
import com.jalrolor.sdk.occa.report.data.Values;
import com.jalrolor.sdk.occa.report.definition.ISubreportLink;
import com.jalrolor.sdk.occa.report.definition.ReportObjects;
import com.jalrolor.sdk.occa.report.definition.SubreportLinks;
import com.jalrolor.sdk.occa.report.definition.SubreportObject;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.sdk.occa.report.lib.PropertyBags;
import com.jalrolor.sdk.occa.report.lib.ReportObjectKind;
import com.jalrolor.sdk.occa.report.lib.ReportSDKException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKInvalidParameterFieldCurrentValueException;
import com.jalrolor.sdk.occa.report.lib.ReportSDKParameterFieldException;

import java.sql.Time;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ParameterFieldController {
  /**
   * Owning data-definition controller. Every parameter list, rights check, property bag, request
   * and command execution in this class goes through it.
   */
  private DataDefController controller = null;
  /**
   * Captured once in the constructor and used for every error message, for the number and date
   * formatting inside those messages, and for the Fields.find name lookups.
   */
  private Locale locale = null;
  private static final int zeroValue = 0;
  /**
   * Upper end of the 0..65534 range that validateRange enforces on the minimum and maximum for
   * value code 11; the method uses the same literal rather than this constant.
   */
  private static final int unsignedShortMax = 65534;
  /**
   * Equals Float.MAX_VALUE. validateRange requires numeric minimum and maximum values to lie
   * within plus or minus this value, and writes out the same literal.
   */
  private static final double maxFloatValue = 3.4028234663852886E38;
  private static final double minFloatValue = -3.4028234663852886E38;
  
  
  
  /**
   * Bounds for date-like minimum and maximum values, held as epoch milliseconds and turned into
   * the Date constants below through the two calendars.
   */
  private static final long minDateMillis = -6847776000000L;
  private static final long maxDateMillis = 253402156800000L;
  /**
   * These calendars exist only to turn the millisecond bounds into Date objects. Static
   * initialisers run in textual order, so the block below sets their times before minDate and
   * maxDate read them.
   */
  private static Calendar minDateCalendar = Calendar.getInstance();
  private static Calendar maxDateCalendar = Calendar.getInstance();
  static { minDateCalendar.setTimeInMillis(-6847776000000L);
    maxDateCalendar.setTimeInMillis(253402156800000L); }
  
  /**
   * When a date-like parameter gives no minimum or maximum, validateRange uses these instead. They
   * are also formatted for the locale into the out-of-range message.
   */
  private static final Date minDate = minDateCalendar.getTime();
  private static final Date maxDate = maxDateCalendar.getTime();
  
  /**
   * Package-private, so instances come from the data-definition code. The locale is read once
   * here, so a later change to the controller's locale is not seen.
   */
  ParameterFieldController(DataDefController dataDefController) {
    controller = dataDefController;
    locale = controller.getLocale();
  }
  
  /**
   * Public add: requires design rights. It returns the list position that the command reports
   * after it has run.
   */
  public int add(IParameterField parameterField) throws ReportSDKException
  
  {
    controller.checkDesignRights();
    
    return addField(parameterField, false);
  }
  
  /**
   * Same as add but skips the design-rights check and passes calledInternally=true to execute.
   */
  int addInternal(IParameterField parameterField) throws ReportSDKException
  {
    return addField(parameterField, true);
  }
  
  /**
   * Shared by add and addInternal. The order of steps is: null check, subreport name match,
   * duplicate check, validation as a new field, then the command. Because validation runs with no
   * existing field, only parameter type 0 can be added this way.
   */
  int addField(IParameterField parameterField, boolean calledInternally)
    throws ReportSDKException
  {
    if (parameterField == null)
    {
      throw new NullPointerException();
    }
    
    if (controller.isSubreport())
    {
      // In a subreport document the field must name this subreport, compared without case. A null
      // or different report name raises SubreportNotFound with that name as the message argument.
      String reportName = parameterField.getReportName();
      if ((reportName == null) || (!reportName.equalsIgnoreCase(controller.getName())))
      {
        Object[] params = { reportName };
        ReportSDKException.throwReportSDKException(-2147213275, SDKResourceManager.getStringWithParams("Error_SubreportNotFound", locale, params));
      }
    }
    
    
    // Duplicates are found by formula form, so two fields whose formula forms match are the same
    // parameter. A field with an empty formula form gets -1 and is never treated as a duplicate.
    if (indexOfParameterField(parameterField) >= 0) {
      ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213307, SDKResourceManager.getString("Error_ParameterFieldExist", locale));
    }
    
    validateParameterField(parameterField, null);
    
    ParameterFieldCommand action = new ParameterFieldCommand();
    action.setController(controller);
    // -1 is passed as the position. The real index is read back from the command after execute.
    action.restoreItem(-1, parameterField);
    
    controller.execute(action, calledInternally);
    
    return action.getPosition();
  }
  
  /**
   * Places a parameter into the main list. A matching stored-procedure parameter is inserted as
   * that very object. Any other field is deep-cloned first, so the caller's object never enters
   * the list. The browse field is then swapped for the definition's own matching field.
   */
  int insertField(int position, IParameterField field) throws ReportSDKException
  {
    if (field == null)
    {
      throw new IllegalArgumentException();
    }
    
    IParameterField toAdd = (IParameterField)findProcedureParameter(field);
    
    if (toAdd == null)
    {
      // clone(true) is a deep copy, so later changes by the caller to their field do not reach the
      // stored one.
      toAdd = (IParameterField)field.clone(true);
    }
    

    IField browsefield = toAdd.getBrowseField();
    if (browsefield != null)
    {
      // The browse field must resolve to a field already in the data definition. If none matches,
      // the error is raised before anything is inserted.
      IField browse = controller.findFieldInDefinition(browsefield);
      if (browse == null)
      {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ParameterfieldBrowsefieldNotFound", locale));
      }
      

      toAdd.setBrowseField(browse);
    }
    

    return insertAt(controller.dataDefinition.getParameterFields(), position, toAdd);
  }
  
  /**
   * Clamps out-of-range positions to the end and returns the index actually used. For example,
   * with 3 fields, position 7 or -2 becomes 3, so the field is appended and 3 is returned.
   * Position 3 itself is a valid append.
   */
  private int insertAt(Fields fields, int position, IParameterField field)
  {
    int size = fields.size();
    if ((position < 0) || (position > size))
    {
      position = size;
    }
    
    fields.add(position, field);
    return position;
  }
  

  /**
   * True only when the controller's property bag holds a SubreportParameters entry under this
   * report name. A missing bag counts as not cached.
   */
  private boolean isSubreportCached(String reportName)
  {
    PropertyBag properties = controller.getProperties();
    if (properties != null)
    {
      SubreportParameters parameters = (SubreportParameters)properties.get(reportName);
      if (parameters != null)
      {
        return true;
      }
    }
    
    return false;
  }
  
  /**
   * Each info bag carries ReportName, ParameterFields and IsOnDemandSubreport. An entry with no
   * name belongs to the main report, and its collected fields are copied onto the definition's
   * list. Named entries are handled only when all is true. The first time a name is seen it is
   * cached; later, the collected fields are copied onto the cached ones. The fields then go either
   * to this subreport's own list or to the root document.
   */
  private void collectSubreportFields(PropertyBags parameterInfos, boolean all)
  {
    int i = 0; for (int count = parameterInfos.size(); i < count; i++)
    {
      PropertyBag parameterInfo = (PropertyBag)parameterInfos.get(i);
      String reportName = (String)parameterInfo.get("ReportName");
      Fields fields = (Fields)parameterInfo.get("ParameterFields");
      // The bag must contain IsOnDemandSubreport, because the Boolean is unboxed here without a
      // null check.
      boolean onDemand = ((Boolean)parameterInfo.get("IsOnDemandSubreport")).booleanValue();
      
      if ((reportName == null) || (reportName.length() == 0))
      {
        // copyCurrentValues copies each field of its second argument onto the same-named field of
        // its first. The collected values therefore overwrite the main definition's fields.
        copyCurrentValues(controller.getDataDefinition().getParameterFields(), fields);
      }
      else {
        if (all)
        {
          PropertyBag properties = controller.getProperties();
          SubreportParameters parameters = (SubreportParameters)properties.get(reportName);
          
          if (parameters == null)
          {
            // The collected Fields object itself is stored, so the cache and this loop share the
            // same list.
            properties.put(reportName, new SubreportParameters(fields, onDemand));
          }
          else {
            copyCurrentValues(parameters.getFields(), fields);
          }
          

          IReportClientDocument doc = controller.getReportClientDocument();
          // Inside a subreport document the collected fields are applied to this controller's own
          // parameter list. A root document instead records them per subreport through
          // setSubreportFields.
          if ((doc instanceof SubreportClientDocument))
          {
            copyCurrentValues(controller.getDataDefinition().getParameterFields(), fields);
          }
          else
          {
            ReportClientDocument rootDoc = (ReportClientDocument)doc;
            
            rootDoc.setSubreportFields(reportName, fields);
          }
        }
      }
    }
  }
  
  /**
   * Raises ParameterNotFound when the index is negative or the entry at that index is not a
   * parameter field. A valid index returns normally.
   */
  private void checkParameterIndex(int index) throws ReportSDKException
  {
    IField field = null;
    if (index > -1)
    {
      Fields tmpFields = controller.getDataDefinition().getParameterFields();
      field = tmpFields.getField(index);
    }
    
    if ((field == null) || (!(field instanceof IParameterField)))
    {
      ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213310, SDKResourceManager.getString("Error_ParameterNotFound", locale));
    }
  }
  

  /**
   * Checks that a field's minimum and maximum fit the value type. A missing bound takes the
   * extreme default for its side, so a single given bound is still checked against the other end.
   * Value codes not listed in the switch, such as 8, get no check.
   */
  private void validateRange(FieldValueType currentValueType, Object minValue, Object maxValue)
    throws ReportSDKException
  {
    switch (currentValueType.value())
    {
    case 5: 
    case 6: 
    case 7: 
    case 0: 
    case 1: 
    case 2: 
    case 3: 
    case 4: 
      // Value codes 0 to 7 are compared as doubles. For example, min 10 with no max gives max
      // Float.MAX_VALUE and passes, while min 5e38 fails the range check with InvalidMinValue.
      double minimumDoubleValue = -3.4028234663852886E38;
      double maximumDoubleValue = 3.4028234663852886E38;
      try
      {
        if (minValue != null)
        {
          minimumDoubleValue = FieldHelper.getDoubleValueFromObject(minValue);
        }
      }
      catch (NumberFormatException ex) {
        // A bound that cannot be turned into a double raises the Incompatible message for its side
        // instead of a range message.
        ReportSDKException.throwReportSDKException(-2147213303, SDKResourceManager.getString("Error_ParameterMinValueIncompatible", locale));
      }
      

      try
      {
        if (maxValue != null)
        {
          maximumDoubleValue = FieldHelper.getDoubleValueFromObject(maxValue);
        }
      }
      catch (NumberFormatException ex) {
        ReportSDKException.throwReportSDKException(-2147213303, SDKResourceManager.getString("Error_ParameterMaxValueIncompatible", locale));
      }
      

      if ((minimumDoubleValue < -3.4028234663852886E38) || (minimumDoubleValue > 3.4028234663852886E38))
      {
        NumberFormat defaultFormat = NumberFormat.getInstance(locale);
        Object[] formatArgs = { defaultFormat.format(-3.4028234663852886E38), defaultFormat.format(3.4028234663852886E38) };
        ReportSDKException.throwReportSDKException(-2147213303, SDKResourceManager.getStringWithParams("Error_ParameterInvalidMinValue", locale, formatArgs));
      }
      
      if ((maximumDoubleValue < -3.4028234663852886E38) || (maximumDoubleValue > 3.4028234663852886E38))
      {
        NumberFormat defaultFormat = NumberFormat.getInstance(locale);
        Object[] formatArgs = { defaultFormat.format(-3.4028234663852886E38), defaultFormat.format(3.4028234663852886E38) };
        ReportSDKException.throwReportSDKException(-2147213303, SDKResourceManager.getStringWithParams("Error_ParameterInvalidMaxValue", locale, formatArgs));
      }
      
      // The min-greater-than-max test runs only after both bounds are known to be in range, so an
      // out-of-range bound always reports the range message first.
      if (minimumDoubleValue > maximumDoubleValue)
      {
        ReportSDKException.throwReportSDKException(-2147213303, SDKResourceManager.getString("Error_ParameterMinGTMax", locale));
      }
      return;
    

    case 9: 
    case 10: 
    case 15: 
      // Codes 9, 10 and 15 are treated as date-like. Either bound may be left out, and then
      // minDate or maxDate takes its place.
      Date minimumDateValue = minDate;
      Date maximumDateValue = maxDate;
      if (minValue != null)
      {
        if ((minValue instanceof Date))
        {
          minimumDateValue = (Date)minValue;
        }
        else
        {
          // A bound that is not a Date ends the whole check without an error. The same holds for a
          // non-Date maximum below.
          return;
        }
      }
      if (maxValue != null)
      {
        if ((maxValue instanceof Date))
        {
          maximumDateValue = (Date)maxValue;
        }
        else
        {
          return;
        }
      }
      
      // time values carry no date part, so the date range does not apply
      if (currentValueType == FieldValueType.timeField) {
        return;
      }
      
      // For example, a minimum before minDate raises InvalidMinValue with both limit dates
      // formatted in the long style for the locale.
      if ((minimumDateValue.before(minDate)) || (minimumDateValue.after(maxDate)))
      {
        DateFormat defaultFormat = DateFormat.getDateInstance(1, locale);
        Object[] formatArgs = { defaultFormat.format(minDate), defaultFormat.format(maxDate) };
        ReportSDKException.throwReportSDKException(-2147213303, SDKResourceManager.getStringWithParams("Error_ParameterInvalidMinValue", locale, formatArgs));
      }
      
      if ((maximumDateValue.before(minDate)) || (maximumDateValue.after(maxDate)))
      {
        DateFormat defaultFormat = DateFormat.getDateInstance(1, locale);
        Object[] formatArgs = { defaultFormat.format(minDate), defaultFormat.format(maxDate) };
        ReportSDKException.throwReportSDKException(-2147213303, SDKResourceManager.getStringWithParams("Error_ParameterInvalidMaxValue", locale, formatArgs));
      }
      
      if (minimumDateValue.after(maximumDateValue))
      {
        ReportSDKException.throwReportSDKException(-2147213303, SDKResourceManager.getString("Error_ParameterMinGTMax", locale));
      }
      
      return;
    

    case 11: 
      // Code 11 bounds are whole numbers in 0..65534, defaulting to those ends. Here min greater
      // than max is tested before the range, unlike the numeric case. So min 70000 with max 10
      // reports MinGTMax, while min -1 with max 10 reports InvalidMinValueStr.
      long minimumLongValue = 0L;
      long maximumLongValue = 65534L;
      try
      {
        if (minValue != null)
        {
          minimumLongValue = FieldHelper.getLongValueFromObject(minValue);
        }
      }
      catch (NumberFormatException ex) {
        ReportSDKException.throwReportSDKException(-2147213303, SDKResourceManager.getString("Error_ParameterMinValueIncompatible", locale));
      }
      

      try
      {
        if (maxValue != null)
        {
          maximumLongValue = FieldHelper.getLongValueFromObject(maxValue);
        }
      }
      catch (NumberFormatException ex) {
        ReportSDKException.throwReportSDKException(-2147213303, SDKResourceManager.getString("Error_ParameterMaxValueIncompatible", locale));
      }
      


      if (minimumLongValue > maximumLongValue)
      {
        ReportSDKException.throwReportSDKException(-2147213303, SDKResourceManager.getString("Error_ParameterMinGTMax", locale));
      }
      


      if ((minimumLongValue < 0L) || (minimumLongValue > 65534L))
      {
        NumberFormat defaultFormat = NumberFormat.getInstance(locale);
        Object[] formatArgs = { defaultFormat.format(0L), defaultFormat.format(65534L) };
        ReportSDKException.throwReportSDKException(-2147213303, SDKResourceManager.getStringWithParams("Error_ParameterInvalidMinValueStr", locale, formatArgs));
      }
      
      if ((maximumLongValue < 0L) || (maximumLongValue > 65534L))
      {
        NumberFormat defaultFormat = NumberFormat.getInstance(locale);
        Object[] formatArgs = { defaultFormat.format(0L), defaultFormat.format(65534L) };
        ReportSDKException.throwReportSDKException(-2147213303, SDKResourceManager.getStringWithParams("Error_ParameterInvalidMaxValueStr", locale, formatArgs));
      }
      

      break;
    }
  }
  

  /**
   * existingParameterField is null when adding and holds the stored field when modifying. The
   * checks run in a fixed order and the first failure raises an error: type-3 content, name, name
   * syntax, parameter type, report name, value type and length, range kind, multi-value and null
   * flags, browse field type, min and max, default values, current values, sort order, and sort
   * method.
   */
  private void validateParameterField(IParameterField parameterField, IParameterField existingParameterField)
    throws ReportSDKException
  {
    // Parameter type 3 fields may only change their current values. hasSameContent ignores current
    // values, so any other difference is refused.
    if ((existingParameterField != null) && (existingParameterField.getParameterType().value() == 3))
    {

      if (!hasSameContent(parameterField, existingParameterField))
      {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_CannotModifyConnectionParameters", locale));
      }
    }
    


    String parameterFieldName = parameterField.getName();
    if (existingParameterField != null) {
      // Names are compared without case, so renaming "Total" to "TOTAL" passes while any other
      // rename is refused.
      if (parameterFieldName.compareToIgnoreCase(existingParameterField.getName()) != 0)
      {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ChangeParameterNameNotAllowed", locale));
      }
    }
    else {
      if (parameterFieldName.length() == 0)
      {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_NullParameterFieldName", locale));
      }
    }
    


    // Runs for both new and modified fields, after the empty-name check for new ones.
    if (!DataDefController.isValidFieldName(parameterFieldName))
    {
      ReportSDKException.throwReportSDKException(-2147213303, SDKResourceManager.getString("Error_InvalidFieldName", locale));
    }
    
    boolean newParameterField = true;
    ParameterFieldType tmpType = parameterField.getParameterType();
    
    if (existingParameterField != null)
    {

      ParameterFieldType existingParameterfieldType = existingParameterField.getParameterType();
      if (existingParameterfieldType.value() != tmpType.value())
      {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ChangeParameterTypeNotAllowed", locale));
      }
      


      // newParameterField stays true when an existing field has type 0. Such fields then get the
      // new-field checks below, so their value type, length, range kind and the multi-value and
      // null flags may change. Fields of other types keep them fixed.
      if (existingParameterfieldType.value() != 0)
      {
        newParameterField = false;
      }
      


      String reportName = parameterField.getReportName();
      String existingReportName = existingParameterField.getReportName();
      // The report name may change only when one side is null. Unlike the field name, it is
      // compared with case, so "Sub1" versus "sub1" is refused.
      if ((reportName != null) && (existingReportName != null) && (reportName.compareTo(existingReportName) != 0))
      {

        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ChangeParameterReportNameNotAllowed", locale));
      }
    }
    else if (tmpType.value() != 0)
    {

      ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_InvalidParameterType", locale));
    }
    
    FieldValueType valueType = parameterField.getType();
    

    if (!newParameterField)
    {
      if (existingParameterField.getType() != valueType)
      {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ChangeParameterFieldTypeNotAllowed", locale));
      }
      


      if (existingParameterField.getLength() != parameterField.getLength())
      {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ChangeParameterFieldLengthNotAllowed", locale));
      }
    }
    else if (!isSupportedType(valueType))
    {
      ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_InvalidParameterType", locale));
    }
    

    ParameterValueRangeKind valueRangeKind = parameterField.getValueRangeKind();
    if (!newParameterField)
    {
      if (existingParameterField.getValueRangeKind() != valueRangeKind)
      {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ChangeParameterRangeKindNotAllowed", locale));
      }
    }
    else
    {
      // Range kinds 0 and 1 need nothing more. Kind 2 is accepted only when the field allows
      // multiple values, and any other code is invalid.
      switch (valueRangeKind.value())
      {
      case 0: 
      case 1: 
        break;
      case 2: 
        boolean isModifyParameterAllowed = parameterField.getAllowMultiValue();
        if (!isModifyParameterAllowed)
        {
          ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_WrongValueRangeKind", locale));
        }
        break;
      

      default: 
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_InvalidValueRangeKind", locale));
      }
    }
    

    if (!newParameterField)
    {
      if (existingParameterField.getAllowMultiValue() != parameterField.getAllowMultiValue())
      {

        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ChangeParameterAllowMultiValueNotallowed", locale));
      }
      


      if (existingParameterField.getAllowNullValue() != parameterField.getAllowNullValue())
      {

        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ChangeParameterAllowNullValueNotAllowed", locale));
      }
    }
    


    IField tempField = null;
    tempField = parameterField.getBrowseField();
    // The browse field's type must be compatible with the parameter's value type according to
    // FieldHelper.isValueTypeCompatible.
    if ((tempField != null) && (!FieldHelper.isValueTypeCompatible(tempField.getType(), valueType)))
    {
      ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_InvalidParameterfieldBrowsefieldType", locale));
    }
    


    // The minimum and maximum are unwrapped from their discrete-value holders. A missing holder
    // leaves null, which each validator treats as "no bound".
    Object minimumValue = null;
    Object maximumValue = null;
    IParameterFieldDiscreteValue tempMinDiscreteValue = parameterField.getMinimumValue();
    IParameterFieldDiscreteValue tempMaxDiscreteValue = parameterField.getMaximumValue();
    if (tempMinDiscreteValue != null)
    {
      minimumValue = tempMinDiscreteValue.getValue();
    }
    
    if (tempMaxDiscreteValue != null)
    {
      maximumValue = tempMaxDiscreteValue.getValue();
    }
    
    validateRange(valueType, minimumValue, maximumValue);
    

    validateDefaultValues(valueType, parameterField.getDefaultValues(), minimumValue, maximumValue);
    

    validateCurrentValues(valueType, valueRangeKind, parameterField.getCurrentValues(), minimumValue, maximumValue, parameterField.getAllowNullValue());
    

    ParameterSortOrder newSortOrder = parameterField.getDefaultValueSortOrder();
    
    if ((existingParameterField != null) && (newSortOrder != existingParameterField.getDefaultValueSortOrder()))
    {

      ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ChangeParameterDefaultValueSortOrderNotAllowed", locale));
    }
    

    // Accepted sort order codes are 0 to 6 and sort method codes are 0 and 1. On modify, both must
    // also match the stored field exactly.
    switch (newSortOrder.value())
    {
    case 1: 
    case 2: 
    case 3: 
    case 4: 
    case 5: 
    case 6: 
    case 0: 
      break;
    default: 
      ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_InvalidDefaultValueSortOrder", locale));
    }
    
    
    ParameterSortMethod newSortMethod = parameterField.getDefaultValueSortMethod();
    if ((existingParameterField != null) && (newSortMethod != existingParameterField.getDefaultValueSortMethod()))
    {

      ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ChangeParameterDefaultValueSortMethodNotAllowed", locale));
    }
    

    switch (newSortMethod.value())
    {
    case 1: 
    case 0: 
      break;
    default: 
      ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_InvalidDefaultValueSortMethod", locale));
    }
  }
  


  /**
   * Entry used by normal validation: subreport=false, so the range-kind rules and the type
   * convertibility checks all apply.
   */
  private void validateCurrentValues(FieldValueType valueType, ParameterValueRangeKind rangeKind, Values currentValues, Object minValue, Object maxValue, boolean allowNull)
    throws ReportSDKException
  {
    validateCurrentValues(valueType, rangeKind, currentValues, minValue, maxValue, allowNull, false);
  }
  


  /**
   * Checks each current value in order and stops at the first error. A null list passes. When
   * subreport is true the range-kind rules and convertibility checks are skipped, but null and
   * bound checks still apply. Range values are checked end by end. Every other value must be a
   * constant or a discrete value.
   */
  private void validateCurrentValues(FieldValueType valueType, ParameterValueRangeKind rangeKind, Values currentValues, Object minValue, Object maxValue, boolean allowNull, boolean subreport)
    throws ReportSDKException
  {
    Object compVal = null;
    IValue tmpValue = null;
    Values inputValues = currentValues;
    if (inputValues == null)
    {
      return;
    }
    
    int i = 0;
    int size = inputValues.size();
    for (i = 0; i < size; i++)
    {
      tmpValue = inputValues.getValue(i);
      if ((!allowNull) && (tmpValue == null))
      {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_CurrentValueNotCompatible", locale));
      }
      
      if ((tmpValue instanceof IParameterFieldRangeValue))
      {
        // Range kind 1 admits no range current values, except when validating a subreport.
        if ((!subreport) && (rangeKind.value() == 1))
        {
          ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ParameterCannotHaveRangeCurrentValue", locale));
        }
        

        IParameterFieldRangeValue compRangeValue = (IParameterFieldRangeValue)tmpValue;
        RangeValueBoundType upperboundType = compRangeValue.getUpperBoundType();
        RangeValueBoundType lowerboundType = compRangeValue.getLowerBoundType();
        

        // Bound types 1 and 2 carry a value to check. The value must be non-null unless the field
        // is a string, must convert to the value type, and must lie within min and max. Type 0
        // carries no value, and any other type is invalid.
        if ((lowerboundType.value() == 1) || (lowerboundType.value() == 2))
        {
          compVal = compRangeValue.getBeginValue();
          
          if ((compVal == null) && (valueType != FieldValueType.stringField))
          {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_CurrentValueNotCompatible", locale));
          }
          

          if ((compVal != null) && (!subreport) && (!FieldHelper.isValueTypeConvertible(valueType, compVal)))
          {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_CurrentValueNotCompatible", locale));
          }
          

          // false selects the current-value wording for any bound error raised here.
          validateValueBounds(valueType, compVal, minValue, maxValue, false);
        }
        else
        {
          if (lowerboundType.value() != 0)
          {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_InvalidParameterCurrentValueBoundType", locale));
          }
        }
        

        if ((upperboundType.value() == 1) || (upperboundType.value() == 2))
        {
          compVal = compRangeValue.getEndValue();
          
          if ((compVal == null) && (valueType != FieldValueType.stringField))
          {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_CurrentValueNotCompatible", locale));
          }
          

          if ((compVal != null) && (!subreport) && (!FieldHelper.isValueTypeConvertible(valueType, compVal)))
          {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_CurrentValueNotCompatible", locale));
          }
          

          validateValueBounds(valueType, compVal, minValue, maxValue, false);
        }
        else
        {
          // an unbounded upper end needs a bounded lower end
          if ((upperboundType.value() != 0) || (lowerboundType.value() == 0))
          {
            ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_InvalidParameterCurrentValueBoundType", locale));
          }
          
        }
      }
      else
      {
        // Reset for each entry, so a value from an earlier entry can never be checked again here.
        compVal = null;
        

        // Range kind 0 admits no discrete current values, except when validating a subreport.
        if ((!subreport) && (rangeKind.value() == 0))
        {

          ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ParameterCannotHaveDiscreteCurrentValue", locale));
        }
        


        if ((tmpValue instanceof IConstantValue))
        {
          compVal = ((IConstantValue)tmpValue).getValue();
        }
        else if ((tmpValue instanceof IParameterFieldDiscreteValue))
        {
          compVal = ((IParameterFieldDiscreteValue)tmpValue).getValue();
        }
        else
        {
          ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_InvalidParameterCurrentValue", locale));
        }
        


        if ((compVal != null) && (!subreport) && (!FieldHelper.isValueTypeConvertible(valueType, compVal)))
        {
          ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_CurrentValueNotCompatible", locale));
        }
        else if ((compVal == null) && (!allowNull))
        {
          ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_CurrentValueNotCompatible", locale));
        }
        


        validateValueBounds(valueType, compVal, minValue, maxValue, false);
      }
    }
  }
  
  /**
   * Every default value must be a constant or a discrete value. A null value is allowed only for
   * string fields. Each non-null value must convert to the value type. Each value is then checked
   * against min and max with the default-value messages. Unlike current values, the field's
   * allow-null flag is not consulted, and a null list passes.
   */
  private void validateDefaultValues(FieldValueType valueType, Values defaultValues, Object minValue, Object maxValue) throws ReportSDKException
  {
    Values inputValues = defaultValues;
    
    if (inputValues == null)
    {
      return;
    }
    
    int i = 0;
    int size = inputValues.size();
    Object compVal = null;
    IValue tmpValue = null;
    
    for (i = 0; i < size; i++)
    {
      tmpValue = inputValues.getValue(i);
      compVal = null;
      

      if ((tmpValue instanceof IConstantValue))
      {
        compVal = ((IConstantValue)tmpValue).getValue();
      } else if ((tmpValue instanceof IParameterFieldDiscreteValue))
      {
        compVal = ((IParameterFieldDiscreteValue)tmpValue).getValue();
      }
      else
      {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_InvalidParameterDefaultValue", locale));
      }
      


      if ((compVal == null) && (valueType != FieldValueType.stringField))
      {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_DefaultValueNotCompatible", locale));
      }
      

      if ((compVal != null) && (!FieldHelper.isValueTypeConvertible(valueType, compVal)))
      {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_DefaultValueNotCompatible", locale));
      }
      


      // true selects the default-value wording, such as DefaultValueTooShort, instead of the
      // current-value one.
      validateValueBounds(valueType, compVal, minValue, maxValue, true);
    }
  }
  

  // strings (and null values) are checked by length against the bounds, other values by value
  private void validateValueBounds(FieldValueType valueType, Object compVal, Object minVal, Object maxVal, boolean validatingDefaultValue)
    throws ReportSDKException
  {
    // Set when the value lies beyond the bound being checked, on either side; the message raised
    // depends on which side is being checked. invalidType is set when the bound cannot be compared
    // with the value.
    boolean valueTooBig = false;
    boolean invalidType = false;
    if (minVal != null)
    {
      valueTooBig = false;
      invalidType = false;
      

      // Numbers and Dates are compared by value. Any other non-string object, which is neither
      // numeric nor a Date, sets neither flag and so passes.
      if ((compVal != null) && (!(compVal instanceof String)))
      {
        FieldValueType ftype = FieldHelper.getFieldValueTypeFromObject(compVal);
        if (FieldHelper.isNumericType(ftype))
        {

          try
          {
            // For example, min 10 with value 7 sets the flag and raises TooSmall. A bound that
            // will not convert to a double raises the MinValueIncompatible message instead.
            double minDoubleValue = FieldHelper.getDoubleValueFromObject(minVal);
            double currentDoubleValue = FieldHelper.getDoubleValueFromObject(compVal);
            if (currentDoubleValue < minDoubleValue)
            {
              valueTooBig = true;
            }
          }
          catch (NumberFormatException ex)
          {

            invalidType = true;
          }
        }
        else if ((compVal instanceof Date))
        {
          if ((minVal instanceof Date))
          {
            Date currentDate = (Date)compVal;
            Date minDate = (Date)minVal;
            
            // For time fields only hour, minute and second count, read with the deprecated Date
            // getters in the default time zone. For example, min 08:00 on any day makes 07:30 on a
            // later day too small.
            if (valueType == FieldValueType.timeField)
            {
              Time minTime = new Time(minDate.getHours(), minDate.getMinutes(), minDate.getSeconds());
              
              Time currentTime = new Time(currentDate.getHours(), currentDate.getMinutes(), currentDate.getSeconds());
              
              valueTooBig = currentTime.before(minTime);
            }
            else
            {
              valueTooBig = currentDate.before(minDate);
            }
          }
          else {
            invalidType = true;
          }
        }
      }
      else
      {
        try
        {
          // For strings and nulls the bound is read as a length. For example, min 3 makes "ab"
          // (length 2) too short. A null value counts as length 0, so any positive minimum rejects
          // it.
          long minLengthValue = FieldHelper.getLongValueFromObject(minVal);
          

          long currentValueLength = 0L;
          
          if (compVal != null)
          {
            currentValueLength = ((String)compVal).length();
          }
          

          if (currentValueLength < minLengthValue)
          {
            if (validatingDefaultValue)
            {
              ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ParameterDefaultValueTooShort", locale));

            }
            else
            {
              ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ParameterCurrentValueTooShort", locale));
            }
          }
        }
        catch (NumberFormatException nfe)
        {
          invalidType = true;
        }
      }
      
      if (invalidType)
      {
        if (validatingDefaultValue)
        {
          ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ParameterDefaultValueMinValueIncompatible", locale));

        }
        else
        {

          ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ParameterCurrentValueMinValueIncompatible", locale));
        }
      }
      if (valueTooBig)
      {
        if (validatingDefaultValue)
        {
          ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ParameterDefaultValueTooSmall", locale));

        }
        else
        {

          ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ParameterCurrentValueTooSmall", locale));
        }
      }
    }
    


    // Same three-way comparison as the minimum block, mirrored: the flags are reset, and a value
    // above the bound, or a string longer than it, is rejected.
    if (maxVal != null)
    {
      valueTooBig = false;
      invalidType = false;
      

      if ((compVal != null) && (!(compVal instanceof String)))
      {
        FieldValueType ftype = FieldHelper.getFieldValueTypeFromObject(compVal);
        if (FieldHelper.isNumericType(ftype))
        {

          try
          {
            double maxDoubleValue = FieldHelper.getDoubleValueFromObject(maxVal);
            double currentDoubleValue = FieldHelper.getDoubleValueFromObject(compVal);
            
            if (currentDoubleValue > maxDoubleValue)
            {
              valueTooBig = true;
            }
          }
          catch (NumberFormatException ex)
          {

            invalidType = true;
          }
        }
        else if ((compVal instanceof Date))
        {
          if ((maxVal instanceof Date))
          {
            Date currentDate = (Date)compVal;
            Date maxDate = (Date)maxVal;
            
            if (valueType == FieldValueType.timeField)
            {
              // Time fields again compare only the time of day. For example, max 17:00 makes 17:30
              // on an earlier day too big.
              Time maxTime = new Time(maxDate.getHours(), maxDate.getMinutes(), maxDate.getSeconds());
              
              Time currentTime = new Time(currentDate.getHours(), currentDate.getMinutes(), currentDate.getSeconds());
              
              valueTooBig = currentTime.after(maxTime);
            }
            else
            {
              valueTooBig = currentDate.after(maxDate);
            }
          }
          else {
            invalidType = true;
          }
        }
      }
      else
      {
        try
        {
          // For example, max 5 makes "abcdef" (length 6) too long and raises TooLong with the
          // wording chosen by validatingDefaultValue.
          long maxLengthValue = FieldHelper.getLongValueFromObject(maxVal);
          

          long currentValueLength = 0L;
          
          if (compVal != null)
          {
            currentValueLength = ((String)compVal).length();
          }
          

          if (currentValueLength > maxLengthValue)
          {
            if (validatingDefaultValue)
            {
              ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ParameterDefaultValueTooLong", locale));

            }
            else
            {
              ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ParameterCurrentValueTooLong", locale));
            }
          }
        }
        catch (NumberFormatException nfe)
        {
          invalidType = true;
        }
      }
      
      if (invalidType)
      {
        if (validatingDefaultValue)
        {
          ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ParameterDefaultValueMaxValueIncompatible", locale));

        }
        else
        {

          ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ParameterCurrentValueMaxValueIncompatible", locale));
        }
      }
      if (valueTooBig)
      {
        if (validatingDefaultValue)
        {
          ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ParameterDefaultValueTooBig", locale));

        }
        else
        {

          ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ParameterCurrentValueTooBig", locale));
        }
      }
    }
  }
  


  /**
   * Appends the source fields that pass the filter, or all of them when the filter is null, in
   * source order. The field objects themselves are added, not copies, which is why collectFields
   * deep-clones its result before returning it.
   */
  private void copyFields(Fields destFields, Fields srcFields, ICopyFieldFilter filter)
  {
    int i = 0;
    int count = srcFields.size();
    

    if (count > 0)
    {
      // Grows the destination once for the worst case, where every source field passes, instead of
      // growing it while adding.
      destFields.ensureCapacity(destFields.size() + count);
    }
    
    for (i = 0; i < count; i++)
    {
      IField field = srcFields.getField(i);
      
      if ((filter == null) || (filter.NeedCopyField(field)))
      {
        destFields.add(field);
      }
    }
  }
  

  // looks up the matching parameter of a stored procedure table
  private IField findProcedureParameter(IParameterField parameterField)
  {
    if (parameterField == null)
    {
      return null;
    }
    

    // Only parameter types 1 and 2 are looked up in procedure tables. Every other type, and a
    // field with an empty formula form, gives null.
    int ParaKind = parameterField.getParameterType().value();
    
    if ((ParaKind != 1) && (ParaKind != 2))
    {

      return null;
    }
    
    String paraFormName = parameterField.getFormulaForm();
    
    if (0 == paraFormName.length())
    {

      return null;
    }
    
    Tables tables = controller.getDatabase().getTables();
    int size = tables.size();
    
    // Scans the database tables in order and checks only those that are procedures. The first
    // parameter whose formula form matches without case is returned.
    for (int i = 0; i < size; i++)
    {
      ITable table = tables.getTable(i);
      
      if ((table instanceof IProcedure))
      {
        Fields fields = ((IProcedure)table).getParameters();
        int pcount = fields.size();
        
        for (int j = 0; j < pcount; j++)
        {
          IField field = fields.getField(j);
          
          if (field.getFormulaForm().compareToIgnoreCase(paraFormName) == 0)
          {

            return field;
          }
        }
      }
    }
    
    return null;
  }
  
  /**
   * Finds a field in the main report's parameter list by formula form, using the controller
   * locale. A null field or an empty formula form gives -1 without searching.
   */
  int indexOfParameterField(IParameterField parameterField)
  {
    if (parameterField == null)
    {
      return -1;
    }
    
    String parameterFieldName = parameterField.getFormulaForm();
    if (parameterFieldName.length() == 0)
    {
      return -1;
    }
    
    return controller.dataDefinition.getParameterFields().find(parameterFieldName, FieldDisplayNameType.formulaName, locale);
  }
  
  /**
   * Returns the first parameter at or after start whose browse field equals the given database
   * field, or -1. Only IDBField arguments are searched. A caller can continue a search by passing
   * the last hit plus one.
   */
  int indexOfBrowseField(int start, IField field)
  {
    if ((field instanceof IDBField))
    {
      Fields fields = controller.dataDefinition.getParameterFields();
      int i = start; for (int count = fields.size(); i < count; i++)
      {
        IField tmpField = fields.getField(i);
        if ((tmpField instanceof IParameterField))
        {
          if (DataDefinitionHelper.areEqualFields(field, ((IParameterField)tmpField).getBrowseField()))
          {
            return i;
          }
        }
      }
    }
    
    return -1;
  }
  
  /**
   * Looks in the cached subreport list only, and matches by field name rather than formula form.
   * It returns null when the report is not cached or the name is absent.
   */
  private IParameterField findParameterField(String reportName, String parameterFieldName)
  {
    IParameterField field = null;
    PropertyBag properties = controller.getProperties();
    SubreportParameters parameters = (SubreportParameters)properties.get(reportName);
    if (parameters != null)
    {
      int index = parameters.getFields().find(parameterFieldName, FieldDisplayNameType.fieldName, locale);
      if (index >= 0)
      {
        Fields fields = parameters.getFields();
        field = (IParameterField)fields.getField(index);
      }
    }
    return field;
  }
  
  /**
   * Does no bounds or type check itself; callers check the index first or handle a null result.
   */
  IParameterField getParameterField(int index) {
    Fields fields = controller.dataDefinition.getParameterFields();
    return (IParameterField)fields.getField(index);
  }
  
  /**
   * Same lookup as indexOfParameterField, by formula form in the main list. Not finding the field
   * gives -1 rather than an error.
   */
  private int getParameterIndex(IParameterField parameterField) throws ReportSDKException {
    return indexOfParameterField(parameterField);
  }
  
  /**
   * Only the error code tested below causes a second attempt. A failure of the second attempt, or
   * any other error, reaches the caller.
   */
  Fields getSubreportFields(PropertyBag parameters) throws ReportSDKException
  {
    try
    {
      return collectFields(parameters);
    }
    catch (ReportSDKException ex)
    {
      // retried once for this error code
      if (ex.errorCode() == -2147217382)
      {
        return collectFields(parameters);
      }
      
      throw ex;
    }
  }
  


  /**
   * Builds a list of parameter fields chosen by the request bag. It first decides whether to ask
   * the report for fresh fields, and may return those directly. Otherwise it copies from the main
   * list and the cached subreport lists through the filter the options select. A null bag means
   * ALL options for the main report.
   */
  private Fields collectFields(PropertyBag parameters)
    throws ReportSDKException
  {
    ParameterFieldOptions options = ParameterFieldOptions.ALL;
    boolean includeOnDemandSubreport = false;
    String reportName = "";
    Fields fields = new Fields();
    
    if (parameters != null)
    {
      // An explicit All flag overrides Options. true means ALL and false means CURRENT. With
      // neither present, ALL is used.
      Boolean object = (Boolean)parameters.get("All");
      if (object != null)
      {
        options = object.booleanValue() ? ParameterFieldOptions.ALL : ParameterFieldOptions.CURRENT;
      }
      else
      {
        options = (ParameterFieldOptions)parameters.get("Options");
        if (options == null)
        {
          options = ParameterFieldOptions.ALL;
        }
      }
      
      object = (Boolean)parameters.get("IncludeOndemandSubreport");
      if (object != null)
      {
        includeOnDemandSubreport = object.booleanValue();
      }
      
      reportName = (String)parameters.get("ReportName");
      
      if (reportName == null)
      {
        reportName = "";
      }
    }
    
    boolean notSupportCollect = controller.isReadOnlyDocument();
    boolean suppressedReport = controller.isSuppressed();
    boolean cached = controller.isCachedDocument();
    boolean isCollecting = false;
    
    // CURRENT and DEFAULT collect fresh fields when the report is suppressed, read-only or cached.
    if ((options == ParameterFieldOptions.CURRENT) || (options == ParameterFieldOptions.DEFAULT))
    {
      isCollecting = (suppressedReport) || (notSupportCollect) || (cached);
    }
    else
    {
      // Other options for a named subreport require a read-only document, otherwise
      // SubreportNotFound is raised. The report is then collected only if it is not cached yet.
      // For the main report, collection happens only when the document is read-only and
      // unmodified.
      if (reportName.length() != 0)
      {
        if (!notSupportCollect)
        {
          Object[] subreportparams = { reportName };
          ReportSDKException.throwReportSDKException(-2147213275, SDKResourceManager.getStringWithParams("Error_SubreportNotFound", locale, subreportparams));
        }
        

        isCollecting = !isSubreportCached(reportName);
      }
      else
      {
        isCollecting = (notSupportCollect) && (!controller.isModified());
      }
    }
    
    if (isCollecting)
    {
      boolean all = false;
      boolean includeToCollect = false;
      
      if ((options == ParameterFieldOptions.CURRENT) || (options == ParameterFieldOptions.DEFAULT))
      {
        all = false;
        includeToCollect = includeOnDemandSubreport;
      }
      else
      {
        all = true;
        includeToCollect = true;
      }
      
      PropertyBag requestBag = new PropertyBag();
      requestBag.putBooleanValue("All", all);
      requestBag.put("ReportName", reportName);
      requestBag.putBooleanValue("IncludeOndemandSubreport", includeToCollect);
      
      // Request code 211 returns a bag whose ParameterInfos entry holds one info bag per report.
      // collectSubreportFields turns those into cached subreport lists.
      PropertyBag propertyBag = (PropertyBag)controller.sendRequest(211, 0, requestBag).getResultObj();
      

      PropertyBags parameterInfos = (PropertyBags)propertyBag.get("ParameterInfos");
      

      collectSubreportFields(parameterInfos, all);
      
      if ((all) && (reportName.length() == 0))
      {
        // Marking the document modified after a full collection for the main report means later
        // ALL calls skip collection, since that path needs an unmodified document, and read from
        // the cache instead.
        controller.setModified(true);
      }
      
      if (!all)
      {
        // Without all, the result is the fields of every info bag in order, filtered only for
        // CURRENT, returned as a deep clone. None of these fields reach the cache.
        ParameterFieldCopyFilter copyFilter = null;
        if (options == ParameterFieldOptions.CURRENT)
        {
          copyFilter = new ParameterFieldCopyFilter();
        }
        int i = 0; for (int count = parameterInfos.size(); i < count; i++)
        {
          PropertyBag parameterInfo = (PropertyBag)parameterInfos.get(i);
          Fields currentFields = (Fields)parameterInfo.get("ParameterFields");
          
          copyFields(fields, currentFields, copyFilter);
        }
        
        return (Fields)fields.clone(true);
      }
    }
    
    ICopyFieldFilter filter = null;
    
    // Option codes 2 and 3 pick usage-based filters, but only when the report is neither
    // suppressed nor read-only; otherwise every field is copied. Code 1 always uses
    // ParameterFieldCopyFilter. Any other code copies every field.
    switch (options.value())
    {
    case 2: 
      if ((!suppressedReport) && (!notSupportCollect))
      {
        filter = new ParameterFieldUsageFilter();
      }
      break;
    
    case 3: 
      if ((!suppressedReport) && (!notSupportCollect))
      {
        filter = new UnusedParameterFieldFilter();
      }
      
      break;
    case 1: 
      filter = new ParameterFieldCopyFilter();
    }
    
    // A named subreport must already be cached, otherwise SubreportNotFound is raised. Without a
    // name, the main list comes first and then each cached subreport. On-demand subreports are
    // included only when IncludeOndemandSubreport was set.
    if (reportName.length() > 0)
    {
      PropertyBag properties = controller.getProperties();
      SubreportParameters subreportParameters = (SubreportParameters)properties.get(reportName);
      
      if (subreportParameters == null)
      {
        Object[] subreportparams = { reportName };
        ReportSDKException.throwReportSDKException(-2147213275, SDKResourceManager.getStringWithParams("Error_SubreportNotFound", locale, subreportparams));
      }
      else
      {
        copyFields(fields, subreportParameters.getFields(), filter);
      }
    }
    else
    {
      copyFields(fields, controller.getDataDefinition().getParameterFields(), filter);
      
      PropertyBag properties = controller.getProperties();
      for (Object key : properties.keySet())
      {
        SubreportParameters subreportParameters = (SubreportParameters)properties.get(key);
        if ((includeOnDemandSubreport) || (!subreportParameters.isOnDemand()))
        {
          copyFields(fields, subreportParameters.getFields(), filter);
        }
      }
    }
    
    // A deep clone, so changes the caller makes to the returned fields do not reach the definition
    // or the cache.
    return (Fields)fields.clone(true);
  }
  


  /**
   * Value codes 0 to 11 and 15 are supported. Any other code, such as 12, is refused, and
   * validateParameterField then raises InvalidParameterType for new fields.
   */
  private boolean isSupportedType(FieldValueType fieldValueType)
  {
    switch (fieldValueType.value())
    {
    case 5: 
    case 6: 
    case 7: 
    case 8: 
    case 0: 
    case 1: 
    case 2: 
    case 3: 
    case 4: 
    case 9: 
    case 10: 
    case 11: 
    case 15: 
      return true;
    }
    

    return false;
  }
  
  public boolean isValidType(FieldValueType fieldValueType)
  {
    return isSupportedType(fieldValueType);
  }
  
  /**
   * Validates against the stored field at the index, then takes one of two paths. If only the
   * current values differ, the change runs as a values operation without design rights. Any other
   * change needs design rights and runs as a full field action.
   */
  public void modify(int parameterIndex, IParameterField parameterField) throws ReportSDKException
  {
    checkParameterIndex(parameterIndex);
    
    if (parameterField == null)
    {
      throw new NullPointerException();
    }
    


    IParameterField tmpParameterField = null;
    Object tmpObject = null;
    // This is the live object in the list, not a copy. hasSameContent briefly clears its current
    // values and then puts them back.
    tmpObject = controller.getDataDefinition().getParameterFields().getField(parameterIndex);
    tmpParameterField = (IParameterField)tmpObject;
    

    validateParameterField(parameterField, tmpParameterField);
    

    // only the current values differ
    if (hasSameContent(tmpParameterField, parameterField))
    {

      if ((tmpParameterField instanceof ParameterField))
      {
        int usage = ((ParameterField)tmpParameterField).getUsage();
        // If usage bit 0x4 is set on the stored field, setting its values also marks the
        // controller suppressed. For example, usage 5 has the bit set and usage 3 does not.
        if (0 != (usage & 0x4))
        {
          controller.setSuppressed(true);
        }
      }
      


      controller.ensureLoaded();
      
      ParameterFieldValuesOperation action = new ParameterFieldValuesOperation();
      action.setController(controller);
      action.setTarget(parameterIndex, parameterField);
      controller.execute(action, false);
    }
    else
    {
      controller.checkDesignRights();
      
      ParameterFieldAction action = new ParameterFieldAction();
      action.setController(controller);
      action.setTarget(parameterIndex, parameterField);
      controller.execute(action, false);
    }
  }
  
  /**
   * Looks the original field up in the main list by formula form. If it is found, the index-based
   * modify handles it. Otherwise a non-empty report name sends it down the subreport path, and
   * anything else raises ParameterNotFound.
   */
  public void modify(IParameterField orignalParmaeterField, IParameterField newParameterField) throws ReportSDKException
  {
    int subreportFlag = -1;
    subreportFlag = getParameterIndex(orignalParmaeterField);
    
    if (subreportFlag >= 0)
    {
      modify(subreportFlag, newParameterField);
    }
    else
    {
      controller.ensureLoaded();
      
      String reportName = orignalParmaeterField.getReportName();
      if ((reportName != null) && (reportName.length() > 0))
      {
        modifySubreportField(orignalParmaeterField, newParameterField);
      }
      else
      {
        ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213310, SDKResourceManager.getString("Error_ParameterNotFound", locale));
      }
    }
  }
  


  /**
   * Overwrites the list entry in place with copyTo, so the same object stays in the list. A deep
   * clone of the old state is kept first, so the report definition can swap references from old to
   * new. A null new field changes nothing.
   */
  void replaceField(int parameterIndex, IParameterField newParameterField)
    throws ReportSDKException
  {
    DataDefController dataController = controller;
    Fields fields = dataController.dataDefinition.getParameterFields();
    

    if ((parameterIndex < 0) || (parameterIndex >= fields.size()))
    {
      throw new IllegalArgumentException();
    }
    


    IParameterField currentField = (IParameterField)fields.get(parameterIndex);
    IParameterField originalField = (IParameterField)currentField.clone(true);
    if (newParameterField != null)
    {

      newParameterField.copyTo(currentField, true);
      
      IField browseField = currentField.getBrowseField();
      if (browseField != null)
      {
        IField browse = dataController.findFieldInDefinition(browseField);
        if (browse == null)
        {
          ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_ParameterfieldBrowsefieldNotFound", locale));
        }
        

        currentField.setBrowseField(browse);
        

        if ((currentField instanceof ParameterField))
        {
          ParameterField parameterField = (ParameterField)currentField;
          // Clears usage bit 0x4 and keeps the others. For example, usage 6 becomes 2.
          parameterField.setUsage(parameterField.getUsage() & 0xFFFFFFFB);
        }
      }
      

      ReportDefController defController = dataController.getReportDefController();
      
      // References are rewritten only when the report has content and the field changed in more
      // than its current values.
      if ((!defController.isEmptyReport()) && (!hasSameContent(originalField, newParameterField)))
      {

        defController.replaceField(originalField, newParameterField);
      }
    }
  }
  


  /**
   * When the original is null, the field is not in the cache, so only the current values are
   * checked with subreport=true; type and range-kind checks are skipped. Otherwise the full
   * validation against the cached original runs. Either way, the edit command does the change.
   */
  private void modifySubreportField(IParameterField orignalParmaeterField, IParameterField newParameterField)
    throws ReportSDKException
  {
    if (orignalParmaeterField == null)
    {
      validateCurrentValues(newParameterField.getType(), newParameterField.getValueRangeKind(), newParameterField.getCurrentValues(), newParameterField.getMinimumValue(), newParameterField.getMaximumValue(), newParameterField.getAllowNullValue(), true);

    }
    else
    {
      validateParameterField(newParameterField, orignalParmaeterField);
    }
    
    ParameterFieldEditCommand action = new ParameterFieldEditCommand();
    action.setController(controller);
    action.setParameterFields(orignalParmaeterField, newParameterField);
    controller.execute(action, false);
  }
  

  /**
   * Copies the new field's current values into the cached subreport field and clears usage bit 0x4
   * on it. The new field is then sent to the root document as a one-field list for that subreport.
   * A null argument on either side does nothing.
   */
  void updateSubreportCurrentValue(IParameterField parameterField, IParameterField newParameterField)
  {
    if (parameterField == null)
    {
      return;
    }
    
    String reportName = parameterField.getReportName();
    IParameterField orignalParameterField = findParameterField(reportName, parameterField.getName());
    if (newParameterField == null)
    {
      return;
    }
    newParameterField.getCurrentValues().copyTo(orignalParameterField.getCurrentValues(), true);
    

    if ((orignalParameterField instanceof ParameterField))
    {
      ParameterField parameterField1 = (ParameterField)orignalParameterField;
      parameterField1.setUsage(parameterField1.getUsage() & 0xFFFFFFFB);
    }
    

    ReportClientDocument rootDoc = (ReportClientDocument)controller.getReportClientDocument();
    if (rootDoc != null)
    {
      Fields fields = new Fields();
      fields.add(newParameterField);
      rootDoc.setSubreportFields(reportName, fields);
    }
  }
  

  // compares both fields while ignoring their current values
  private boolean hasSameContent(IParameterField parameterField1, IParameterField parameterField2)
  {
    // Current values are held aside, set to null on both fields while hasContent runs, and then
    // restored. The callers then see both fields unchanged.
    Values values1 = parameterField1.getCurrentValues();
    Values values2 = parameterField2.getCurrentValues();
    parameterField1.setCurrentValues(null);
    parameterField2.setCurrentValues(null);
    
    boolean hasSameContent = parameterField1.hasContent(parameterField2);
    
    parameterField1.setCurrentValues(values1);
    parameterField2.setCurrentValues(values2);
    
    return hasSameContent;
  }
  


  /**
   * Requires design rights and a valid parameter index before removing. The removal is not silent,
   * so the subreport link check runs.
   */
  public void remove(int parameterIndex)
    throws ReportSDKException
  {
    controller.checkDesignRights();
    
    checkParameterIndex(parameterIndex);
    removeFieldAt(parameterIndex, false);
  }
  

  public void remove(IParameterField parameterField) throws ReportSDKException
  {
    controller.checkDesignRights();
    
    // Found by formula form in the main list. A miss raises ParameterNotFound before any removal
    // work starts.
    int parameterIndex = getParameterIndex(parameterField);
    
    if (parameterIndex < 0)
    {
      ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213310, SDKResourceManager.getString("Error_ParameterNotFound", locale));
    }
    


    removeFieldAt(parameterIndex, false);
  }
  


  /**
   * No design-rights check. Silent mode also skips the subreport link check in checkRemovable and
   * is passed on to execute.
   */
  void removeFieldSilently(IParameterField parameterField)
    throws ReportSDKException
  {
    int parameterIndex = getParameterIndex(parameterField);
    
    if (parameterIndex < 0)
    {
      ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213310, SDKResourceManager.getString("Error_ParameterNotFound", locale));
    }
    


    removeFieldAt(parameterIndex, true);
  }
  

  /**
   * The order matters: the removability check comes first, then references in the report are
   * cleaned up while the field is still in the list, and only then does the command remove it.
   */
  void removeFieldAt(int parameterIndex, boolean silent)
    throws ReportSDKException
  {
    IParameterField parameterField = getParameterField(parameterIndex);
    if (parameterField == null)
    {
      throw new IllegalArgumentException();
    }
    
    checkRemovable(parameterField, silent);
    

    ReportDefController defController = controller.getReportDefController();
    // If the report has content and the parameter is also a result field, the definition is told
    // which result index goes away. Field references are then updated. An empty report only drops
    // dependent objects.
    if (!defController.isEmptyReport())
    {
      ResultFieldController rfdController = controller.getResultFieldController();
      int resultFieldIndex = rfdController.indexOf(parameterField);
      if (resultFieldIndex >= 0)
      {
        defController.onResultFieldRemoved(resultFieldIndex);
      }
      defController.updateFieldReferences(parameterField);
    }
    else
    {
      controller.removeDependentObjects(parameterField);
    }
    
    ParameterFieldCommand action = new ParameterFieldCommand();
    action.setController(controller);
    // The remove mode of the add/remove command: it records the field at the index and removes it.
    action.isAdd = false;
    action.loadItem(parameterIndex);
    controller.execute(action, silent);
  }
  

  // a subreport parameter still linked from the main report cannot be removed
  private void checkRemovable(IParameterField parameterField, boolean silently)
    throws ReportSDKException
  {
    // Only parameter type 0 can be removed. This check applies even in silent mode.
    if (parameterField.getParameterType().value() != 0)
    {
      ReportSDKParameterFieldException.throwReportSDKParameterFieldException(-2147213303, SDKResourceManager.getString("Error_CannotRemoveDataSourceParameterField", locale));
    }
    

    if ((silently) || (controller == null) || (!controller.isSubreport()))
    {
      return;
    }
    

    // Every subreport object in the root report is scanned, along with each of its links. A link
    // naming this parameter blocks removal.
    SubreportClientDocument subDoc = (SubreportClientDocument)controller.getReportClientDocument();
    
    ReportClientDocument rootDoc = subDoc.getClientDocument();
    SubreportController linkController = rootDoc.getSubreportController();
    ReportObjects subreportObjects = rootDoc.getReportDefController().getReportObjectController().getReportObjectsByKind(ReportObjectKind.subreport);
    
    int i = 0; for (int count = subreportObjects.size(); i < count; i++)
    {
      SubreportObject subreportObject = (SubreportObject)subreportObjects.getReportObject(i);
      SubreportLinks subLinks = linkController.getSubreportLinks(subreportObject.getSubreportName());
      
      int j = 0; for (int linkSize = subLinks.size(); j < linkSize; j++)
      {
        ISubreportLink link = subLinks.getSubreportLink(j);
        if ((link.getLinkedParameterName() != null) && (link.getLinkedParameterName().length() != 0))
        {

          // The linked name goes through a new ParameterField so it is compared in formula form,
          // the same form used for the field being removed. The comparison ignores case.
          IParameterField parameterField2 = new ParameterField();
          parameterField2.setName(link.getLinkedParameterName());
          if (parameterField2.getFormulaForm().equalsIgnoreCase(parameterField.getFormulaForm()))
          {

            Object[] params = { parameterField.getDisplayName(FieldDisplayNameType.shortName, subDoc.getLocale()) };
            ReportSDKException.throwReportSDKException(-2147213303, SDKResourceManager.getStringWithParams("Error_SubreportLinkExisting", subDoc.getLocale(), params));
          }
        }
      }
    }
  }
  

  /**
   * Removes by index with no checks.
   */
  void removeFromList(int parameterIndex)
  {
    Fields fields = controller.dataDefinition.getParameterFields();
    fields.remove(parameterIndex);
  }
  

  /**
   * Turns raw objects into current values and applies them through the modify paths. A Values
   * element replaces the whole list, an IValue is added as it is, and any other object is wrapped
   * as a discrete value. For example, {5, "x"} adds two discrete values. An empty array does
   * nothing, after the report has been loaded.
   */
  public void setCurrentValues(String reportName, String parameterName, Object[] currentValues)
    throws ReportSDKException
  {
    controller.ensureLoaded();
    
    if (currentValues.length == 0)
    {
      return;
    }
    
    if ((reportName != null) && (reportName.length() != 0))
    {
      IParameterField origParameterField = findParameterField(reportName, parameterName);
      IParameterField newParameterField = null;
      if (origParameterField != null)
      {
        // The cached field's existing current values are not cleared here, so the given values are
        // added after them. A report name not in the cache gets a fresh field carrying only the
        // name and the report name.
        newParameterField = (IParameterField)origParameterField.clone(true);
      }
      else
      {
        newParameterField = new ParameterField();
        newParameterField.setName(parameterName);
        newParameterField.setReportName(reportName);
      }
      

      for (Object currentValue : currentValues)
      {
        if ((currentValue instanceof Values))
        {
          newParameterField.setCurrentValues((Values)currentValue);
        }
        else if ((currentValue instanceof IValue))
        {
          newParameterField.getCurrentValues().add(currentValue);
        }
        else
        {
          ParameterFieldDiscreteValue tmpValue = new ParameterFieldDiscreteValue();
          tmpValue.setValue(currentValue);
          newParameterField.getCurrentValues().add(tmpValue);
        }
      }
      
      modifySubreportField(origParameterField, newParameterField);
    }
    else
    {
      Fields sourceFields = controller.dataDefinition.getParameterFields();
      // The main report is searched by field name, not formula form. A miss raises FieldNotFound.
      int fieldIndex = sourceFields.find(parameterName, FieldDisplayNameType.fieldName, locale);
      
      if (fieldIndex < 0)
      {
        ReportSDKInvalidParameterFieldCurrentValueException.throwInvalidParameterFieldCurrentValueException(-2147213310, SDKResourceManager.getString("Error_FieldNotFound", locale));
      }
      


      IParameterField oriparameterField = (IParameterField)sourceFields.get(fieldIndex);
      
      IParameterField newParameterField = (IParameterField)oriparameterField.clone(true);
      // The clone's values are cleared first, so for the main report the given values replace the
      // old ones.
      newParameterField.getCurrentValues().clear();
      

      for (Object currentValue : currentValues)
      {
        if ((currentValue instanceof Values))
        {
          newParameterField.setCurrentValues((Values)currentValue);
        }
        else if ((currentValue instanceof IValue))
        {
          newParameterField.getCurrentValues().add(currentValue);
        }
        else
        {
          ParameterFieldDiscreteValue tmpValue = new ParameterFieldDiscreteValue();
          tmpValue.setValue(currentValue);
          newParameterField.getCurrentValues().add(tmpValue);
        }
      }
      
      modify(oriparameterField, newParameterField);
    }
  }
  


  public void setCurrentValue(String reportName, String parameterName, double currentValue)
    throws ReportSDKException
  {
    // Boxes the number and sets it as the single current value.
    setCurrentValue(reportName, parameterName, new Double(currentValue));
  }
  


  /**
   * Wraps the value in a one-element array for setCurrentValues. A Values argument therefore
   * replaces the list, and any other object becomes the only added value.
   */
  public void setCurrentValue(String reportName, String parameterName, Object currentValue)
    throws ReportSDKException
  {
    Object[] values = new Object[1];
    values[0] = currentValue;
    setCurrentValues(reportName, parameterName, values);
  }
  
  public boolean isValidString(String value, String reserved)
  {
    // reserved is passed as the mask and value as the text to match.
    return InputMaskValidator.matchesMask(reserved, value);
  }
  
  /**
   * For each field in the second list, finds the field with the same formula form in the first
   * list and copies the source onto it with copyTo(…, true). A null second list does nothing.
   */
  void copyCurrentValues(Fields parentFields, Fields subreportFields)
  {
    if (subreportFields == null)
    {
      return;
    }
    
    int i = 0; for (int count = subreportFields.size(); i < count; i++)
    {
      IParameterField srcField = (IParameterField)subreportFields.getField(i);
      Fields destFields = parentFields;
      IParameterField tarField = (IParameterField)destFields.getField(destFields.find(srcField.getFormulaForm(), FieldDisplayNameType.formulaName, locale));
      
      srcField.copyTo(tarField, true);
    }
  }
}
