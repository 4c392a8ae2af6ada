package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.value.CrystalValue;

/**
 * This class keeps the defined report object format property and its optional formula.
 */
public class FormattingAttribute<T extends Enum<T>> {
  
  public FormattingAttribute(T attributeName, CrystalValue value,
                             FormulaDescription formatFormulaInfo, boolean treatNullValueAsValid){

    this.attributeName = attributeName;
    this.value = value;
    this.formatFormulaInfo = formatFormulaInfo;
    this.treatNullValueAsValid = treatNullValueAsValid;
  }

  /**
   * The flag is false here, so a null value means there is no value.
   */
  public FormattingAttribute(T attributeName, CrystalValue value,
                             FormulaDescription formatFormulaInfo){

    this.attributeName = attributeName;
    this.value = value;
    this.formatFormulaInfo = formatFormulaInfo;
    this.treatNullValueAsValid = false;
  }
  
  /**
   * Same as the previous constructor, but with no formula.
   */
  public FormattingAttribute(T attributeName, CrystalValue value){

    this.attributeName = attributeName;
    this.value = value;
    this.formatFormulaInfo = null;
    this.treatNullValueAsValid = FormattingAttribute.TREAT_NULL_VALUE_AS_INVALID;
  }

  public FormattingAttribute(T attributeName, CrystalValue value, 
                             boolean treatNullValueAsValid){

    this.attributeName = attributeName;
    this.value = value;
    this.formatFormulaInfo = null;
    this.treatNullValueAsValid = treatNullValueAsValid;
  }

  /**
   * The value is null and the flag is false, so hasValue is false and only the formula is applied.
   */
  public FormattingAttribute(T attributeName, FormulaDescription formatFormulaInfo){

    this.attributeName = attributeName;
    this.value = null;
    this.formatFormulaInfo = formatFormulaInfo;
    this.treatNullValueAsValid = FormattingAttribute.TREAT_NULL_VALUE_AS_INVALID;
  }
  
  
  public T getAttributeName() {
    return attributeName;
  }

  
  public CrystalValue getValue() {
    return value;
  }

 
  public FormulaDescription getFormatFormulaInfo() {
    return formatFormulaInfo;
  }

  /**
   * With the flag false, this is true only for a non-null value. With the flag true it is always
   * true, so a null value is applied as a value.
   */
  public boolean hasValue(){
    return (treatNullValueAsValid == FormattingAttribute.TREAT_NULL_VALUE_AS_INVALID ? value != null : true);
  }
 
  public boolean hasFormatFormulaInfo(){
    return (formatFormulaInfo != null);
  }

  /**
   *
   * @return <code>false</code>.
   */
  public boolean isDisabled(){
    // This always returns false; nothing here can disable an attribute.
    return false;
  }

  
  /**
   * All four fields take part. Two attributes with the same name and value but different flags are
   * not equal.
   */
  public boolean equals(Object obj) {
    
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) return false;

    FormattingAttribute fa = (FormattingAttribute) obj;

    return (EqualsUtil.areEqual(attributeName, fa.attributeName)
            && EqualsUtil.areEqual(treatNullValueAsValid, fa.treatNullValueAsValid)
            && EqualsUtil.areEqual(value, fa.value)
            && EqualsUtil.areEqual(formatFormulaInfo, fa.formatFormulaInfo));    
  }
  
  
  /**
   * The hash uses the same four fields as equals, so equal attributes hash alike.
   */
  public int hashCode() {
    int result = 17;
    
    result = 37 * result + EqualsUtil.getHashCode(attributeName);
    result = 37 * result + EqualsUtil.getHashCode(treatNullValueAsValid);
    result = 37 * result + EqualsUtil.getHashCode(value);
    result = 37 * result + EqualsUtil.getHashCode(formatFormulaInfo);
    
    return result;
  }
  
  
  public String toString(){

    StringBuilder sb = new StringBuilder("FormattingAttribute:");

    sb.append("<attributeName=" + attributeName + ">");
    sb.append("<value=" + value + ">");
    sb.append("<treatNullValueAsValid=" + treatNullValueAsValid + ">");
    sb.append("<formatFormulaInfo=" + formatFormulaInfo + ">");

    return sb.toString();
  }



  public final T attributeName;

  /**
   * If value is not null then we have a value attribute.
   *
   * In order for consumers of the attributes to determine whether there is a value,
   * the treatNullValueAsValid flag tells the consumer whether the null value is valid or not.
   */
  public final CrystalValue value;

  /**
   * This is false, so comparing the flag with this constant reads as "null is not a value".
   */
  private static final boolean TREAT_NULL_VALUE_AS_INVALID = false;

  /**
   * If false, then we need to validate getValue == null before we can assume that there is a value. 
   */
  public final boolean treatNullValueAsValid;

  /** Formula field format; <code>null</code> if the attribute doesn't have a format field defined.
   */
  public final FormulaDescription formatFormulaInfo;
}
