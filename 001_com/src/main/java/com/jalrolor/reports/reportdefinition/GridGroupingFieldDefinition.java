/*
 * Presents another field definition under a grid-grouping role by forwarding nearly every query to
 * that wrapped field, so names, types, evaluation timing and size all come from it. Each setter
 * calls CrystalAssert.a(false), then writes the value both to the superclass state and to the
 * wrapped field, so the two copies stay in step. Identity checks compare only the wrapped field
 * reference. Dependency traversal uses a reentrancy flag to spot when the same wrapper is visited
 * again while its own traversal is still running.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.EvaluationType;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.ValueType;

import java.util.List;
import java.util.Set;

public class GridGroupingFieldDefinition extends FieldDefinition
{
   /**
    * The field every accessor below reads from. It is set once in the public constructor and never
    * reassigned, so a wrapper stays bound to one field for its whole life.
    */
   private FieldDefinition wrappedField;
   /**
    * True only while addToDependencySet is running for this instance. The finally block clears it
    * on every exit path.
    */
   private boolean resolving;
   
   
   /**
    * Sets only the field manager and the flag, and leaves wrappedField null. Every forwarding
    * method dereferences wrappedField, so an instance built this way must not reach them until a
    * field is assigned.
    */
   private GridGroupingFieldDefinition(FieldManagerBase fieldManager)
   {
      super(fieldManager);
      this.resolving = false;
   }
   
   
   /**
    * Passes the wrapped field to the superclass constructor, then stores it and registers this
    * wrapper through addDependent. A null argument fails no later than that addDependent call.
    */
   public GridGroupingFieldDefinition(FieldDefinition wrapped)
   {
      super(wrapped);
      this.resolving = false;
      this.wrappedField = wrapped;
      this.wrappedField.addDependent(this);
   }
   
   
   /**
    * Mixes name and the wrapped field's hash using the usual 17/37 scheme.
    */
   int identityHashCode()
   {
      int result = 17;
      result = 37 * result + this.name.hashCode();
      result = 37 * result + this.wrappedField.hashCode();
      return result;
   }
   
   
   /**
    * Equality holds only when both wrappers hold the very same wrapped instance, because the test
    * uses ==. The name is ignored, so two distinct but equal-looking wrapped fields give unequal
    * wrappers.
    */
   boolean identityEquals(Object o)
   {
      if (o instanceof GridGroupingFieldDefinition)
      {
         GridGroupingFieldDefinition grLjfd = (GridGroupingFieldDefinition)o;
         if (grLjfd.wrappedField == this.wrappedField)
         {
            return true;
         }
      }
      return false;
   }
   
   
   /**
    * Returns the wrapped instance itself, so callers that need the underlying field can get past
    * this wrapper.
    */
   public FieldDefinition getGroupingField()
   {
      return this.wrappedField;
   }
   
   
   public String toString()
   {
      return this.wrappedField.toString();
   }
   
   
   /**
    * Returns the wrapped field's manager rather than anything kept by the superclass, so the
    * wrapper always reports the manager that owns the real field.
    */
   public FieldManagerBase getFieldManager()
   {
      return this.wrappedField.getFieldManager();
   }
   
   
   public FieldDefinitionType getFieldDefinitionType()
   {
      return this.wrappedField.getFieldDefinitionType();
   }
   
   
   public String getName()
   {
      return this.wrappedField.getName();
   }
   
   
   /**
    * Updates the superclass name as well as the wrapped field's name. This matters because
    * identityHashCode reads this.name, while getName reads from the wrapped field.
    */
   void setName(String fieldName)
   {
      CrystalAssert.a(false);
      super.setName(fieldName);
      this.wrappedField.setName(fieldName);
   }
   

   /**
    * Unlike the other mutators, this one has no CrystalAssert.a(false) call. It writes the cached
    * text to both the superclass and the wrapped field.
    */
   void setCachedFormulaText(String fieldName)
   {
      super.setCachedFormulaText(fieldName);
      this.wrappedField.setCachedFormulaText(fieldName);
   }
   
   
   void clearCachedFormulaText()
   {
      CrystalAssert.a(false);
      super.clearCachedFormulaText();
      this.wrappedField.clearCachedFormulaText();
   }
   
   
   public String getDisplayText()
   {
      return this.wrappedField.getDisplayText();
   }
   
   
   String getRawName()
   {
      return this.wrappedField.getRawName();
   }
   
   
   public String getPlainName()
   {
      return this.wrappedField.getPlainName();
   }
   
   
   public String getFormulaForm()
   {
      return this.wrappedField.getFormulaForm();
   }
   
   
   /**
    * Returns the wrapped field's formula identifier, not its getFormulaText result, so this can
    * differ from what the wrapped field reports for the same call.
    */
   public String getFormulaText()
   {
      return this.wrappedField.getFormulaIdentifier();
   }
   
   
   public String getDisplayName(boolean includeCurrencySymbol)
   {
      return this.wrappedField.getDisplayName(includeCurrencySymbol);
   }
   
   
   public String getFormulaDisplayText()
   {
      return this.wrappedField.getFormulaDisplayText();
   }
   
   
   public String getFormulaDisplayName()
   {
      return this.wrappedField.getFormulaDisplayName();
   }
   
   
   public ValueType getResultValueType()
   {
      return this.wrappedField.getResultValueType();
   }
   
   
   public boolean isDatabaseField()
   {
      return this.wrappedField.isDatabaseField();
   }
   
   
   boolean isSpecialField()
   {
      return this.wrappedField.isSpecialField();
   }
   
   
   public boolean isSummaryField()
   {
      return this.wrappedField.isSummaryField();
   }
   
   
   public boolean isFormatFormulaField()
   {
      return this.wrappedField.isFormatFormulaField();
   } 
   
   public boolean isParameterField()
   {
      return this.wrappedField.isParameterField();
   }
   
   
   public boolean isFormulaField()
   {
      return this.wrappedField.isFormulaField();
   }

   
   public boolean isRunningTotalField()
   {
      return this.wrappedField.isRunningTotalField();
   }
   
   
   public boolean isSqlExpressionField()
   {
      return this.wrappedField.isSqlExpressionField();
   }
   
   
   public boolean isSpecialVariableField()
   {
      return this.wrappedField.isSpecialVariableField();
   }
   
   
   public boolean isStaticField()
   {
      return this.wrappedField.isStaticField();
   }
   
   
   public boolean isChartField()
   {
      return this.wrappedField.isChartField();
   }
   
   
   public boolean isGroupField()
   {
      return this.wrappedField.isGroupField();
   }   
   

   public boolean isConditionalField()
   {
      return this.wrappedField.isConditionalField();
   }
   
   
   public boolean isOtherType()
   {
      return this.wrappedField.isOtherType();
   }   

   
   public boolean isUnknownField()
   {
      return this.wrappedField.isUnknownField();
   }
   
   
   public boolean isPlaceholderField()
   {
      return this.wrappedField.isPlaceholderField();
   }
   
   
   public ValueType getValueType()
   {
      return this.wrappedField.getValueType();
   }
   
   
   /**
    * Follows the shared setter pattern: after the CrystalAssert call it sets the value on the
    * superclass copy and then on the wrapped field, so later reads through getValueType see the
    * new type.
    */
   public void setValueType(ValueType valueType)
   {
      CrystalAssert.a(false);
      super.setValueType(valueType);
      this.wrappedField.setValueType(valueType);
   }
   
   
   public ValueType getBaseValueType()
   {
      return this.wrappedField.getBaseValueType();
   }
   
   
   public FormulaValueType getFormulaValueType()
   {
      return this.wrappedField.getFormulaValueType();
   }
   
   
   /**
    * This overload takes a formula value type and mirrors the ValueType setter above, updating
    * both the superclass state and the wrapped field.
    */
   void setValueType(FormulaValueType formulValueType)
   {
      CrystalAssert.a(false);
      super.setValueType(formulValueType);
      this.wrappedField.setValueType(formulValueType);
   }
   
   
   public boolean isNumericType()
   {
      return this.wrappedField.isNumericType();
   }
   
   
   public boolean isCharacterType()
   {
      return this.wrappedField.isCharacterType();
   }
   
   
   public boolean isDateTimeType()
   {
      return this.wrappedField.isDateTimeType();
   }
   
   
   public boolean isArrayType()
   {
      return this.wrappedField.isArrayType();
   }
   
   
   public boolean isCurrencyType()
   {
      return this.wrappedField.isCurrencyType();
   }
   
   
   public boolean isBooleanType()
   {
      return this.wrappedField.isBooleanType();
   }
   
   
   public boolean isBooleanFieldType()
   {
      return this.wrappedField.isBooleanFieldType();
   }
   
   
   public EvaluationType getEvaluationType()
   {
      return this.wrappedField.getEvaluationType();
   }
   
   
   public boolean isEvaluatedBeforeRecords()
   {
      return this.wrappedField.isEvaluatedBeforeRecords();
   }
   
   
   public boolean isEvaluatedWhileReading()
   {
      return this.wrappedField.isEvaluatedWhileReading();
   }
   
   
   public boolean isEvaluatedInGroup()
   {
      return this.wrappedField.isEvaluatedInGroup();
   }
   
   
   public boolean isWhileReadingArray()
   {
      return this.wrappedField.isWhileReadingArray();
   }
   
   
   public boolean isPartialEvaluated()
   {
      return this.wrappedField.isPartialEvaluated();
   }
   
   
   public boolean isEvaluatedWhileReadingScalar()
   {
      return this.wrappedField.isEvaluatedWhileReadingScalar();
   }
   
   
   public int getSize()
   {
      return this.wrappedField.getSize();
   }
   
   
   /**
    * Writes the width into both copies. getSize and getMaxSize still read only from the wrapped
    * field.
    */
   public void setSize(int columnWidth)
   {
      CrystalAssert.a(false);
      super.setSize(columnWidth);
      this.wrappedField.setSize(columnWidth);
   }
   
   
   public int getMaxSize()
   {
      return this.wrappedField.getMaxSize();
   }
   
   
   /**
    * Passes the same version number to the superclass and the wrapped field, so both recompute
    * their maximum size under the same rules.
    */
   void updateMaxSize(int reportsVersion)
   {
      CrystalAssert.a(false);
      super.updateMaxSize(reportsVersion);
      this.wrappedField.updateMaxSize(reportsVersion);
   }
   
   
   /**
    * Adds nothing for the wrapper itself. The wrapped field alone decides which entries go into
    * the list, and any SaveLoadException it throws passes straight through.
    */
   void addDependencyList(List fieldsList)
         throws SaveLoadException
   {
      this.wrappedField.addDependencyList(fieldsList);
   }
   
   
   public String getDescriptionText()
   {
      return this.wrappedField.getDescriptionText();
   }
   
   
   public String getDefaultText(boolean fullName)
   {
      return this.wrappedField.getDefaultText(fullName);
   }

   
   public String getAliasOrName()
   {
      return this.wrappedField.getAliasOrName();
   }
   
   
   String getAliasWithoutPrefix(char replacementChar)
   {
      return this.wrappedField.getAliasWithoutPrefix(replacementChar);
   }
   
   
   /**
    * Sets the alias on both copies. getAliasOrName and getAliasWithoutPrefix still answer from the
    * wrapped field only.
    */
   public void setAlias(String fieldName)
   {
      CrystalAssert.a(false);
      super.setAlias(fieldName);
      this.wrappedField.setAlias(fieldName);
   }
   
   
   public boolean isReadOnly()
   {
      return this.wrappedField.isReadOnly();
   }
   
   
   public boolean isVisibleInDesigner()
   {
      return this.wrappedField.isVisibleInDesigner();
   }
   
   
   public ValueType getComparisonValueType()
   {
      return this.wrappedField.getComparisonValueType();
   }
   
   
   public boolean isReferenced()
   {
      return this.wrappedField.isReferenced();
   }
   
   
   /**
    * The flag is set before delegating, so if the wrapped field's traversal comes back to this
    * wrapper, the check above sees it. The finally block clears the flag on both normal and
    * exceptional exit, so a later, separate traversal starts with it cleared.
    */
   public void addToDependencySet(Set filterSet, DependencyFieldSetOptions fieldSetOptions)
         throws DependencyCycleException
   {
      try
      {
         // re-entering while already resolving indicates a dependency cycle
         if (this.resolving)
         {
            throwDependencyCycle();
         }
         this.resolving = true;
         this.wrappedField.addToDependencySet(filterSet, fieldSetOptions);
      }
      finally
      {
         this.resolving = false;
      }
   }
   
   
   /**
    * Tests whether the set holds the wrapped field rather than this wrapper. A set holding only
    * the wrapper itself gives false unless it also contains the wrapped instance.
    */
   public boolean containsIn(Set fieldSet)
   {
      CrystalAssert.a(false);
      return fieldSet.contains(this.wrappedField);
   }
   
   
   public boolean isSavable()
   {
      return this.wrappedField.isSavable();
   }
   
   
   public boolean isFormulaCalculated()
   {
      return this.wrappedField.isFormulaCalculated();
   }
   
   
   /**
    * Forwards both the requested type and the summable-only flag unchanged, so the wrapped field's
    * rules decide the adjusted type.
    */
   ValueType adjustValueType(ValueType ValueType, boolean allowSummableOnly)
   {
      return this.wrappedField.adjustValueType(ValueType, allowSummableOnly);
   }
   
   
   /**
    * Forwards all three arguments unchanged, so the adjusted size for a given type and default
    * position is whatever the wrapped field computes.
    */
   int getAdjustedSize(ValueType ValueType, int currentDefaultPosition,
         boolean allowSummableOnly)
   {
      return this.wrappedField.getAdjustedSize(ValueType, currentDefaultPosition,
            allowSummableOnly);
   }
   
}
