package com.jalrolor.client.helper;

import com.jalrolor.sdk.occa.report.data.FieldKind;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.jalrolor.sdk.occa.report.data.IDBField;
import com.jalrolor.sdk.occa.report.data.IField;
import com.jalrolor.sdk.occa.report.data.IFormulaField;
import com.jalrolor.sdk.occa.report.data.IGroup;
import com.jalrolor.sdk.occa.report.data.IRunningTotalField;
import com.jalrolor.sdk.occa.report.data.ISummaryField;
import com.jalrolor.sdk.occa.report.data.ISummaryFieldBase;
import com.jalrolor.sdk.occa.report.data.ParameterField;
import com.jalrolor.sdk.occa.report.definition.BooleanFieldFormat;
import com.jalrolor.sdk.occa.report.definition.CommonFieldFormat;
import com.jalrolor.sdk.occa.report.definition.CurrencySymbolType;
import com.jalrolor.sdk.occa.report.definition.DateFieldFormat;
import com.jalrolor.sdk.occa.report.definition.DateTimeFieldFormat;
import com.jalrolor.sdk.occa.report.definition.FieldObject;
import com.jalrolor.sdk.occa.report.definition.HPageNumericFieldFormat;
import com.jalrolor.sdk.occa.report.definition.IFieldFormat;
import com.jalrolor.sdk.occa.report.definition.IFieldObject;
import com.jalrolor.sdk.occa.report.definition.NumericFieldFormat;
import com.jalrolor.sdk.occa.report.definition.RoundingType;
import com.jalrolor.sdk.occa.report.definition.StringFieldFormat;
import com.jalrolor.sdk.occa.report.definition.TimeFieldFormat;

import java.util.Date;
import java.util.Locale;

/** 
 * A wrapper class for wrapping some common operations of ExternalField, DBField, FormulaField etc.
 */
public final class FieldHelper
{
    /**
     * guessFieldTypeByFormulaForm matches these prefixes as char literals, not through these
     * constants, so changing a value here does not change how formula forms are classified.
     */
    public static final String FormulaFieldPrefix1    = "@";    //formula decl char form 1
    public static final String FormulaFieldPrefix2    = "%";    //formula decl char form 2
    public static final String RunningTotalFieldPrefix = "#";   //running total field
    public static final String ParameterFieldPrefix   = "?";    //parameter field
    public static final String FormulaFormStartStr    = "{";    //formula field start string
    public static final String FormulaFormEndStr      = "}";    //formula field end string
    public static final String SummaryOperationStartStr = "(";  //summary field start string
    public static final String SummaryOperationEndStr   = ")";  //summary field end string

    /**
     * Create a field object showing the specified field.
     * @param field  the field to show, must not be null.
     * @return the new field object.
     */
    public static IFieldObject createFieldObject(IField field)
    {
        // A null field throws IllegalArgumentException.
        if (field == null)
        {
            throw new IllegalArgumentException();
        }

        IFieldObject fieldObject = new FieldObject();
        fieldObject.setFieldValueType(field.getType());
        // The data source is the field's formula form, which is also what the HPageNumber check
        // below compares against.
        fieldObject.setDataSourceName(field.getFormulaForm());

        // horizontal page numbers are repeated on every horizontal page
        if ("HPageNumber".equals(field.getFormulaForm()))
        {
            fieldObject.getFieldFormat().setNumericFormat(new HPageNumericFieldFormat());
            fieldObject.getFormat().setEnableRepeatOnHorizontalPages(true);
        }

        // memo fields may grow
        if (field.getType() == FieldValueType.persistentMemoField
                || field.getType() == FieldValueType.transientMemoField)
        {
            fieldObject.getFormat().setEnableCanGrow(true);
        }

        return fieldObject;
    }

    /**
     * Null and any type that is neither Number nor String throw NumberFormatException, as does a
     * string that does not parse.
     */
    public static double getDoubleValueFromObject(Object obj)
    {
        if (obj instanceof Number)
        {
            return ((Number) obj).doubleValue();
        }
        else if (obj instanceof String)
        {
            return Double.parseDouble((String) obj);
        }
        throw new NumberFormatException();
    }

    public static FieldValueType getFieldValueTypeFromObject(Object obj)
    {
        // Double and Integer are already Numbers, so any Number, such as a BigDecimal, maps to
        // numberField. Subclasses of Date map to dateTimeField, and null maps to unknownField.
        if (obj instanceof Number || obj instanceof java.lang.Double || obj instanceof Integer)
        {
           return FieldValueType.numberField;
        }
        else if (obj instanceof String)
        {
           return FieldValueType.stringField;
        }
        else if (obj instanceof Boolean)
        {
           return FieldValueType.booleanField;
        }
        else if (obj instanceof Date)
        {
            return FieldValueType.dateTimeField;
        }     
        return FieldValueType.unknownField;
    }
    
    
    /**
     * Values with no case (12, 13, 14 and above 15) return 0. A null type throws
     * NullPointerException.
     */
    public static int getFieldValueSize (FieldValueType type)
    {
       int size = 0;
        
       switch (type.value())
       {
          case 0:
          case 1:
             size = 1;
             break;

          case 2:
          case 3:
             size = 2;
             break;

          case 4:
          case 5:
             size = 4;
             break;

          case 6:
             size = 8;
             break;
    
          case 7:
             size = 8;
             break;

          case 8:
             size = 2;
             break;

          case 9:
          case 10:
             size = 4;
             break;
    
          case 11:
             size = 512;
             break;

          case 15:
             size = 8;
             break;
    
       }

       return size;    
    }

    public static int getIntValueFromObject(Object obj)
    {
        if (obj instanceof Number)
        {
            // intValue truncates toward zero, so 3.9 gives 3, but the string "3.9" throws.
            return ((Number) obj).intValue();
        }
        else if (obj instanceof String)
        {
            return Integer.parseInt((String) obj);
        }
        throw new NumberFormatException();
    }

    public static long getLongValueFromObject(Object obj)
    {
        if (obj instanceof Number)
        {
            // longValue truncates, so 3.9 gives 3, but the string "3.9" throws.
            return ((Number) obj).longValue();
        }
        else if (obj instanceof String)
        {
            return Long.parseLong((String) obj);
        }
        throw new NumberFormatException();
    }
    
     
    /**
     *  Guess the kind of a field from its formula form.
     * @param formulaForm  the formula form.
     * @return the field type kind.
     */
    public static FieldKind guessFieldTypeByFormulaForm(String formulaForm)
    {
        // Null and empty input fall through to unknownField.
        int len = (formulaForm == null) ? 0 : formulaForm.length();

        // A leading brace settles the kind by its second character alone, so "{}" counts as a
        // DBField. A lone "{" (length 1) goes on to the checks below.
        if (len > 1 && formulaForm.charAt(0) == '{')
        {
            switch (formulaForm.charAt(1))
            {
            case '@':
            case '%':
                   return FieldKind.formulaField;
            case '#':
                   return FieldKind.runningTotalField;
            case '?':
                   return FieldKind.parameterField;
            default :
                   return FieldKind.DBField;
            }        
        }

        if (len > 0)
        {
            //GroupName(....)
            if (formulaForm.startsWith(com.jalrolor.client.helper.GroupNameHelper.FormulaFormPrefix))
            {
                return FieldKind.groupNameField;
            }
            
            if (com.jalrolor.client.helper.SpecialFieldHelper.isSpecialField(formulaForm))
            {
                return FieldKind.specialField;
            }
            
            //Sum(A)
            int startBracketIdx = formulaForm.indexOf('(');
            int endBracketIdx = formulaForm.indexOf(')');
            
            if (startBracketIdx != -1 && endBracketIdx > startBracketIdx)
            {
                return FieldKind.summaryField;
            }        
        }
        
        return FieldKind.unknownField;
    }
    
     /**
     *  check if the field is a numeric type
     * @param fieldValueType:  the specified field value type
     * @return  true if the field is a numeric type, otherwise, return false.
     */
    public static boolean isNumericType  (FieldValueType fieldValueType)  
    {
        // Values 0 through 7 are numeric.
        switch (fieldValueType.value())
        {    
        case 0 :
             return true;
        case 1 :
             return true;
        case 2 :
             return true;
        case 3 :
             return true;
        case 4:
             return true;    
        case 5:
             return true;        
        case 6 :
             return true;
        case 7 :
             return true;
     }
    
     return false;	 
    }
    
      /**
     *  check if the field is a datetime  type
     * @param fieldValueType:  the specified field value type
     * @return  true if the field is a datetime type, otherwise, return false.
     */
    public static boolean isDateTimeType  (FieldValueType fieldValueType)  
    {
        // Values 9, 10 and 15 are date-time.
        switch (fieldValueType.value())
        {    
        case 15 :
             return true;
        case 9 :
             return true;
        case 10:
             return true;        
        }
    
        return false;	 
    }
    
    
     /**
     *  check if the field is a predefine field value type
     * @param fieldValueType:  the specified field value type
     * @return  true if the field is a predefine field value type , otherwise, return false.
     */
    public static boolean isPrimitiveType (FieldValueType fieldValueType)     
    {
        // Values 0 through 11 and 15 count; 12, 13, 14 and any others do not.
        switch (fieldValueType.value())
        {    
        case 0 :
        case 1 :
        case 2 :
        case 3 :
        case 4 :
        case 5 :
        case 6 :
        case 7 :
             return true;
        case 8:
        case 9:
        case 10 :
        case 11 :
        case 15:
            return true;
        }
        return false;	 
    }
    
    
    
    
    /**
     *  check if two field value type is compatible or not.
     * @param type1:  field value type 1
     * @param type2:  field value type 2
     */     
    public static boolean isValueTypeCompatible  (FieldValueType type1,
                                                  FieldValueType type2)
    {
        // Numeric types are all compatible with one another, as are date-time types; any other
        // type only matches the same value.
        if (FieldHelper.isNumericType(type1))
        {
            return FieldHelper.isNumericType(type2);
        }                                                         
        else if (FieldHelper.isDateTimeType(type1))
        {
            return FieldHelper.isDateTimeType(type2);
        }                                                         
        else
        {
            return (type1.value() == type2.value());
        }                                                         
    }   
    
    /**
     *  check if the obj value is compatible with filed value type or not.
     * @param type:    field value type
     * @param obj:     the value to check
     */     
    public static boolean isValueTypeConvertible(FieldValueType type,
                                                 Object obj)
    {
        FieldValueType valueType = getFieldValueTypeFromObject(obj);
        
        // A numeric target accepts numbers and numeric strings. Any other value falls to the last
        // line and gives false.
        if (FieldHelper.isNumericType(type))
        {
            if (FieldHelper.isNumericType(valueType))
            {
                return true;
            }
            else if (valueType == FieldValueType.stringField)
            {
                try
                {
                    (new Double((String)obj)).doubleValue();
                }
                catch(NumberFormatException e)
                {
                    return false;
                }
                return true;
            }                           
        }
        else if (type == FieldValueType.stringField)
        {
            // A string target accepts numbers as well as strings.
            return isNumericType(valueType) ||
                   valueType == FieldValueType.stringField;
        }
        else if (FieldHelper.isDateTimeType(type))
        {
            return FieldHelper.isDateTimeType(valueType);
        }                                                         
        return (type.value() == valueType.value());
     }
     
     
     /**
      * Return if we can do grouping on the specified field.
      * Groupable are database fields of a primitive value type and recurring formula fields.
      * 
      * @param field : the IField instance
      * @return true if grouping can be done on the specified field.   
      */
     public static boolean canGroupOn(IField field)
     {
        if (field == null)
        {
            return false;
        }
        
        // Database fields of a primitive value type and recurring formulas can be grouped; every
        // other kind, and null, cannot.
        if (field instanceof IDBField)
        {
            return FieldHelper.isPrimitiveType(((IDBField)field).getType());
        }
        else if (field instanceof IFormulaField)
        {
            return ((IFormulaField)field).getIsRecurring();
        }        
        
        return false;
     }

    /**
     * Return the formula form of a parameter field with the given parameter field name
     */
    public static final String makeParameterFieldFormulaFormByName(String parameterFieldName)
    {
       // A null name gives null. A ParameterField builds the form, so the result matches the form
       // parameter fields report for themselves.
       String formula = null;
        
       if (parameterFieldName != null)
       {
          // parameter field information
          ParameterField parameterField = new ParameterField();
          parameterField.setName(parameterFieldName);
          formula = parameterField.getFormulaForm();
       }
       
       return formula;
    }
    
    /**
     * When check the uniqueness of summaries, the summary could be a RunningTotalField or SummaryField.
     * For the running total, however, their name should specify the difference. 
     * For SummaryField, we have to set the group temporarily for comparison.
     */
    public static boolean isSameSummary(ISummaryFieldBase summary1, ISummaryFieldBase summary2)
    {
        if (summary1 instanceof IRunningTotalField && summary2 instanceof IRunningTotalField)
        {
            return summary1.getName().equalsIgnoreCase(summary2.getName()); 
        }
        else if (summary1 instanceof ISummaryField && summary2 instanceof ISummaryField)
        {
            ISummaryField combinedSummary1 = (ISummaryField) summary1;
            ISummaryField combinedSummary2 = (ISummaryField) summary2;            
            // The first summary's group is set to the second's for the comparison, so a difference
            // in group alone never makes two summaries differ. The old group is put back on both
            // return paths.
            IGroup oldGroup = combinedSummary1.getGroup();
            
            combinedSummary1.setGroup(combinedSummary2.getGroup());
                        
            if (!summary1.getFormulaForm().equalsIgnoreCase(summary2.getFormulaForm()))
            {
                combinedSummary1.setGroup(oldGroup);
                return false;
            }        
            
            combinedSummary1.setGroup(oldGroup);
            
            return true;
        }
        
        return false;
    }
    /**
     * This function will update the associated formatter with the changed field result type
     */
    public static void updateFieldFormatWithFieldValueType(IFieldFormat fieldFormat, FieldValueType resultType)
    {
        // The assert only runs with assertions enabled; a null format still returns quietly below.
        assert(fieldFormat != null);
        
        if (fieldFormat == null)
        {
            return;
        }
        
        if(fieldFormat.getCommonFormat() == null)
        {
            fieldFormat.setCommonFormat(new CommonFieldFormat());
        }
        
        switch (resultType.value())
        {
            // numeric types
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                if (fieldFormat.getNumericFormat() == null)
                {
                    fieldFormat.setNumericFormat(new NumericFieldFormat(Locale.getDefault()));
                    // Currency gets a fixed symbol. Number and currency get 2 decimals rounded to
                    // the hundredth; the other numeric values get 0 decimals rounded to the unit.
                    if (resultType == FieldValueType.currencyField)
                    {
                        fieldFormat.getNumericFormat().setCurrencySymbolFormat(CurrencySymbolType.fixedSymbol);
                    }
                    if (resultType == FieldValueType.numberField
                            || resultType == FieldValueType.currencyField)
                    {
                        fieldFormat.getNumericFormat().setNDecimalPlaces(2);
                        fieldFormat.getNumericFormat().setRoundingFormat(RoundingType.roundToHundredth);
                    }
                    else
                    {
                        fieldFormat.getNumericFormat().setNDecimalPlaces(0);
                        fieldFormat.getNumericFormat().setRoundingFormat(RoundingType.roundToUnit);
                    }
                }
                break;

            // string types    
            case 11:
            case 12:
            case 13:
                if (fieldFormat.getStringFormat() == null)
                {
                    fieldFormat.setStringFormat(new StringFieldFormat());
                }            
                break;
        
            // date time types
            case 15:
                if (fieldFormat.getTimeFormat() == null)
                {
                    fieldFormat.setTimeFormat(new TimeFieldFormat(Locale.getDefault()));
                }
                if (fieldFormat.getDateFormat() == null)
                {
                    fieldFormat.setDateFormat(new DateFieldFormat(Locale.getDefault()));
                }
                if (fieldFormat.getDateTimeFormat() == null)
                {
                    fieldFormat.setDateTimeFormat(new DateTimeFieldFormat(Locale.getDefault()));
                }
                break;
            case 9:
                if (fieldFormat.getDateFormat() == null)
                {
                    fieldFormat.setDateFormat(new DateFieldFormat(Locale.getDefault()));
                }            
                break;
            case 10:
                if (fieldFormat.getTimeFormat() == null)
                {
                    fieldFormat.setTimeFormat(new TimeFieldFormat(Locale.getDefault()));
                }              
                break;
            
            // bool type
            case 8:
                if (fieldFormat.getBooleanFormat() == null)
                {
                    fieldFormat.setBooleanFormat(new BooleanFieldFormat());
                }
                break;
            
            // others
            default:
                break;
        }
    }
}
