package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.dataset.IRow;
import com.dranetor.reports.common.FieldFetchException;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.FormulaValue;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.formulas.FormulaClientException;

import java.util.Set;

/**
 * One format setting: its enum key, its current value and at most one format formula.
 */
public abstract class FormatProperty<T extends Enum & FormatPropertiesEnum>{
  
  /**
   * Creates an empty property of the class matching <code>type</code>.
   * @return the new property; <code>null</code> if the type is <code>null</code> or not handled.
   */
  static <K extends Enum & FormatPropertiesEnum> FormatProperty<K> create(FormatPropertyType type, K enumInstance){
    if (type == null){
      return null;
    }

    // The switch uses the int codes, so UNKNOWN and any other code fall through to null.
    switch (type.getTypeId()){
      case FormatPropertyType.BOOLEAN_CODE:
        return new BooleanProperty<K>(enumInstance);
      case FormatPropertyType.INT_CODE:
        return new IntProperty<K>(enumInstance);
      case FormatPropertyType.DOUBLE_CODE:
        return new DoubleProperty<K>(enumInstance);
      case FormatPropertyType.COLOUR_CODE:
        return new ColourProperty<K>(enumInstance);
      case FormatPropertyType.STRING_CODE:
        return new StringProperty<K>(enumInstance);
    }
    return null;
  }

  FormatProperty(T key,
                 CrystalValue value,
                 FormatFormulaFieldDefinition formulaDefinition){
    this.key = key;
    this.value = value;
    // Going through the setter runs its assertions at construction too. They pass, because the old
    // definition is still null.
    this.setFormulaDefinition(formulaDefinition);
  }

  /** The enum key of the property.
   */
  private final T key;
  /** The value as a strongly typed {@link CrystalValue}.
   */
  private CrystalValue value;

  /** The format formula of this property; <code>null</code> if there is none.
   *
   * <b>We cannot have more than one format formula field for any property.</b>
   */
  private FormatFormulaFieldDefinition formulaDefinition;

  /** A deep copy of <code>this</code> property.
   */
  public FormatProperty<T> copy(){
      FormatProperty<T> newFormatProperty = createEmptyCopy();
      // The value is shared between the two properties, not copied.
      newFormatProperty.value = this.value;

      FormatFormulaFieldDefinition newDefinition = null;
      if (null != this.formulaDefinition)
      {
           newDefinition = FormatFormulaFieldDefinition.cloneDefinition(this.formulaDefinition);
          // The copied definition is bound to the new property, so the ownership assertion holds
          // for the copy.
          newDefinition.setFormatProperty(newFormatProperty, formulaDefinition.getFormulaNameIndex());
      }
      newFormatProperty.setFormulaDefinition(newDefinition);
      return newFormatProperty;
  }
  /** 
   *  return the key.
   */
  public T getKey(){
    return key;
  }

  /**
   * @return the FormulaValueType of this property.
   */
  public abstract FormulaValueType getFormulaValueType();

  public CrystalValue getValue() {
    return value;
  }

  void setValue(CrystalValue value) {
    this.value = value;
  }
  
  public FormatFormulaFieldDefinition getFormulaDefinition(){
    return formulaDefinition;
  }

  /** 
   * @param formulaDefinition the format formula; can be <code>null</code>.
   */
  void setFormulaDefinition(FormatFormulaFieldDefinition formulaDefinition){
    // These checks apply to the formula being replaced, not the new one. It must belong to this
    // property and have the same value type.
    assert (null == this.formulaDefinition || this == this.formulaDefinition.getFormatProperty());
    
    assert (null == this.formulaDefinition
           || this.getFormulaValueType() == this.formulaDefinition.getFormulaValueType());
    this.formulaDefinition = formulaDefinition;
  }
  
  public void collectDependencies(Set<FieldDefinition> targetSet, DependencyFieldSetOptions options){
    FieldDefinition.buildDependencySet(formulaDefinition, targetSet, options);
  }
  
  
  /** 
   * @return <code>true</code> if this property has a formula field defined and that formula is volatile.
   */
  public boolean isFormulaVolatile(){
    return formulaDefinition != null && this.formulaDefinition.isVolatile();
  }
  
  /** Static formulas are the formulas that are not the No-code formula.
   * @return <code>true</code> if this formatProperty has an associated formula with code.
   * @see #resolveForRow(IRow)
   * @see #resolveValue(FormulaValue)
   */
  public boolean isStaticFormula(){
    // True only when a formula exists and has code. With no formula or a no-code formula, the
    // stored value is used for every row.
    return !FormulaFieldDefinition.isNullOrNoCode(formulaDefinition);
  }
  
  
  /** Returns the current formula value.
   * Extending classes override this if they need to evaluate.
   * @throws FormulaClientException if the evaluation fails.
   */
  public FormulaValue evaluate() throws FormulaClientException {
    return getFormulaValue();
  }
  
  /** Update the property with the <code>row</code>'s fetched value.
   * @return 
   * <ul>
   * <li><code>this</code>, if this FormatProperty has the value to use for the <code>row</code>.</li>
   * <li>A cloned property with the formula's value set for the given <code>row</code></li>
   * </ul>
   * 
   * @throws FieldFetchException if the value cannot be fetched from the row.
   */
  public FormatProperty<T> resolveForRow(IRow row) throws FieldFetchException{
    if (!this.isStaticFormula()){
      return this;
    }
    // The row is expected to hold a FormulaValue for this formula; any other type fails the cast.
    FormulaValue newValue = (FormulaValue)row.getValue(formulaDefinition);
    return this.resolveValue(newValue); 
  }

  /**
   * @param newValue
   * @return if the values are the same, then returns <code>this</code>. Otherwise, 
   * a new formatproperty with the value.
   */
  protected FormatProperty<T> resolveValue(FormulaValue newValue) {
    // A null row value keeps this property, and so does an equal value. Callers detect a change by
    // identity.
    if (newValue == null || newValue.equals(getFormulaValue())){
      return this;
    }
    // The new property gets the key and the new value, and no formula definition, so it is not
    // resolved again.
    FormatProperty<T> changedProperty = this.createEmptyCopy();
    changedProperty.setFormulaValue(newValue);
    return changedProperty;
  }

  /** Create an empty instance of the concrete class.
   */
  abstract FormatProperty<T> createEmptyCopy();
  
  /**
   * This is equivalent to <code>(FormulaValue)getValue()</code>.
   */
  FormulaValue getFormulaValue(){
    return (FormulaValue)getValue();
  }
  
  /**
   * This is equivalent to <code>setValue(value)</code>.
   */
  void setFormulaValue(FormulaValue value){
    this.setValue(value);
  }
  
  @Override
  public String toString(){
    return new StringBuilder("FormatProperty [")
    .append(key).append("=").append(value)
    .append(", ")
    .append(formulaDefinition)
    .append("]")
    .toString();
  }
}
