/*
 * Describes one report field in the abstract: its name, alias, value type, byte size and owning
 * field manager. Subclasses override the kind predicates, which getFieldDefinitionType and
 * getEvaluationType turn into one kind code and one evaluation stage. Changes to the value type
 * and size are pushed to registered dependents through notifyDependents, and swapDefinition moves
 * a dependent from one definition to another. writeRecord and readRecord store the definition's
 * core in a tagged record, halving string sizes to character counts, while the static writeValue
 * and readValue store single values as a length followed by the data. Equality and hashing are
 * final and delegate to overridable identity hooks.
 */
package com.jalrolor.reports.reportdefinition;

import com.jalrolor.reports.common.CDObjectWithDependencies;
import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.EvaluationType;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.value.ArrayValue;
import com.jalrolor.reports.common.value.BooleanValue;
import com.jalrolor.reports.common.value.CrystalValue;
import com.jalrolor.reports.common.value.CurrencyValue;
import com.jalrolor.reports.common.value.DateTimeValue;
import com.jalrolor.reports.common.value.DateValue;
import com.jalrolor.reports.common.value.FormulaValueType;
import com.jalrolor.reports.common.value.NumberValue;
import com.jalrolor.reports.common.value.NumericValue;
import com.jalrolor.reports.common.value.RangeValue;
import com.jalrolor.reports.common.value.StringValue;
import com.jalrolor.reports.common.value.TimeValue;
import com.jalrolor.reports.common.value.ValueType;
import com.jalrolor.reports.formulas.NullVerifier;
import com.jalrolor.reports.formulas.OperandField;
import com.jalrolor.reports.reportdefinition.changeDataInformation.ChangeDataSize;

import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class FieldDefinition extends CDObjectWithDependencies implements OperandField, IDependeeChangedListener, NullVerifier {
   /**
    * Set in the static block and written to only by readRecord, at debug level.
    */
   private static final Logger LOG;
   protected String name;
   /**
    * Formula identifier cache; null means not yet computed, and setName and clearState reset it to
    * null.
    */
   protected String cachedFormulaText;
   /**
    * Starts as the string type; only its base type counts for change notices and for the saved
    * record.
    */
   protected ValueType valueType;
   /**
    * Size in bytes; string fields hold two bytes per character, which is why writeRecord halves
    * it. The default 131070 is twice 65535.
    */
   protected int size;
   /**
    * May be null; getFormulaIdentifier then skips caching and isMissing answers true, but
    * adjustValueType, getAdjustedSize with conversion and isFieldCacheEnabled need it set.
    */
   protected FieldManagerBase fieldManager;
   /**
    * Empty means no alias; setAlias and readRecord store "" rather than a value equal to the
    * default name, so getAliasOrName falls back to the name.
    */
   protected String alias;
   /**
    * Largest size passed to updateMaxSize; it starts at 0 and only grows.
    */
   protected int maxSize;

   /**
    * The saved index that stands for no field: the largest unsigned 16-bit value, as in the
    * other archiver's records.
    */
   public static final int maxByteSize = 65535;
   public static String TEMPLATE_FIELD_TAG;
   public static String TEMPLATE_FIELD_SUFFIX;
   public static String TEMPLATE_FIELD_DESCRIPTION;
   /**
    * Set to 65535 in the static block, the same value as maxByteSize.
    */
   public static int DEFAULT_MAX_SIZE;

   /**
    * Sets the defaults first (empty name and alias, string type, size 131070, no cached text, max
    * size 0), then keeps the given manager, which may be null.
    */
   protected FieldDefinition(FieldManagerBase fieldManager) {
      this.name = "";
      this.cachedFormulaText = null;
      this.valueType = ValueType.stringType;
      this.size = 131070;
      this.fieldManager = null;
      this.alias = "";
      this.maxSize = 0;
      this.fieldManager = fieldManager;
   }

   /**
    * Copies name, cached text, type, size, alias and max size, and shares the same field manager
    * reference; dependent registrations are not copied here.
    */
   FieldDefinition(FieldDefinition other) {
      this(other.fieldManager);
      this.name = other.name;
      this.cachedFormulaText = other.cachedFormulaText;
      this.valueType = other.valueType;
      this.size = other.size;
      this.alias = other.alias;
      this.maxSize = other.maxSize;
   }

   /**
    * Tells every dependent the field changed, with no change data.
    */
   void notifyReset() {
      this.notifyDependentsOfType(ChangeType.FIELD_CHANGED);
   }

   @Override
   public String toString() {
      StringBuilder builder = new StringBuilder("FieldDefinition:<name=");
      builder.append(this.getName());
      builder.append("><id=");
      builder.append(this.getFieldID());
      builder.append(">");
      return builder.toString();
   }

   /**
    * The base ignores changes in anything it depends on; subclasses that hold dependees react
    * here.
    */
   @Override
   public void onDependeeChanged(Object dependee, ChangeType changeType, Object changeData) {
   }

   public FieldManagerBase getFieldManager() {
      return this.fieldManager;
   }

   public FieldID getFieldID() {
      CrystalAssert.assertTrue(false);
      return null;
   }

   /**
    * The first predicate that answers true decides the kind, in the order written, so a subclass
    * answering true to two predicates gets the earlier one (a database field that is also a
    * summary reports DATABASE_TYPE). When every predicate is false, as in this base, the result is
    * UNKNOWN_TYPE. saveType writes this kind's code.
    */
   public FieldDefinitionType getFieldDefinitionType() {
      return this.isDatabaseField() ? FieldDefinitionType.DATABASE_TYPE : (this.isSummaryField() ? FieldDefinitionType.SUMMARY_TYPE : (this.isParameterField() ? FieldDefinitionType.PARAMETER_TYPE : (this.isFormulaField() ? FieldDefinitionType.FORMULA_TYPE : (this.isRunningTotalField() ? FieldDefinitionType.RUNNING_TOTAL_TYPE : (this.isSqlExpressionField() ? FieldDefinitionType.SQL_EXPRESSION_TYPE : (this.isSpecialVariableField() ? FieldDefinitionType.SPECIAL_VARIABLE_TYPE : (this.isChartField() ? FieldDefinitionType.CHART_TYPE : (this.isGroupField() ? FieldDefinitionType.GROUP_NAME_TYPE : (this.isConditionalField() ? FieldDefinitionType.CONDITIONAL_TYPE : (this.isOtherType() ? FieldDefinitionType.OTHER_TYPE : (this.isPlaceholderField() ? FieldDefinitionType.PLACEHOLDER_TYPE : FieldDefinitionType.UNKNOWN_TYPE)))))))))));
   }

   public String getName() {
      return this.name;
   }

   /**
    * Renaming drops the cached formula text so the next getFormulaIdentifier rebuilds it from the
    * new name.
    */
   void setName(String name) {
      this.name = name;
      this.clearCachedFormulaText();
   }

   void setCachedFormulaText(String formulaText) {
      this.cachedFormulaText = formulaText;
   }

   void clearCachedFormulaText() {
      this.cachedFormulaText = null;
   }

   public String getDisplayText() {
      return this.getFormulaIdentifier();
   }

   String getRawName() {
      return this.name;
   }

   public String getPlainName() {
      return this.name;
   }

   /**
    * Wraps the formula identifier in braces, so the name Total gives {Total}; a null or empty
    * identifier gives "" rather than "{}".
    */
   @Override
   public String getFormulaForm() {
      String formulaText = this.getFormulaIdentifier();
      return null != formulaText && 0 != formulaText.length() ? "{" + formulaText + "}" : "";
   }

   /**
    * Caches the raw name only while a field manager is present and enabled; otherwise it returns
    * the raw name on each call without caching. Text cached earlier is still returned after the
    * manager is disabled, until it is cleared.
    */
   public final String getFormulaIdentifier() {
      if (this.cachedFormulaText == null) {
         if (this.fieldManager == null || !this.fieldManager.isEnabled()) {
            return this.getRawName();
         }

         this.setCachedFormulaText(this.getRawName());
      }

      return this.cachedFormulaText;
   }

   public String getDisplayName() {
      return this.getDisplayName(false);
   }

   /**
    * The base ignores the flag.
    */
   public String getDisplayName(boolean flag) {
      return this.getPlainName();
   }

   public String getFormulaDisplayText() {
      return this.getDisplayText();
   }

   public String getFormulaDisplayName() {
      return this.getDisplayText();
   }

   public ValueType getResultValueType() {
      return this.getBaseValueType();
   }

   public boolean isDatabaseField() {
      return false;
   }

   boolean isSpecialField() {
      return false;
   }

   /**
    * A field is missing when no field manager holds it any more, as after a resync or verify
    * removed it from its manager.
    */
   public boolean isMissing() {
      return this.fieldManager == null || !this.fieldManager.containsField(this);
   }

   public boolean isSummaryField() {
      return false;
   }

   public boolean isFormatFormulaField() {
      return false;
   }

   public boolean isParameterField() {
      return false;
   }

   public boolean isFormulaField() {
      return false;
   }

   public boolean isRunningTotalField() {
      return false;
   }

   public boolean isSqlExpressionField() {
      return false;
   }

   public boolean isSpecialVariableField() {
      return false;
   }

   public boolean isStaticField() {
      return false;
   }

   public boolean isChartField() {
      return false;
   }

   public boolean isGroupField() {
      return false;
   }

   public boolean isConditionalField() {
      return false;
   }

   public boolean isOtherType() {
      return false;
   }

   public boolean isUnknownField() {
      return false;
   }

   public boolean isPlaceholderField() {
      return false;
   }

   public ValueType getValueType() {
      return this.valueType;
   }

   /**
    * Stores the new type but sends VALUE_TYPE_CHANGED only when the base type differs, passing the
    * old base type as the change data; a switch between types that share a base type sends
    * nothing.
    */
   public void setValueType(ValueType valueType) {
      ValueType oldBaseType = this.valueType.getBaseType();
      this.valueType = valueType;
      if (this.valueType.getBaseType() != oldBaseType) {
         this.notifyDependents(ChangeType.VALUE_TYPE_CHANGED, oldBaseType);
      }

   }

   public ValueType getBaseValueType() {
      return this.valueType.getBaseType();
   }

   /**
    * Collapses value type codes before converting them: 0 to 5 and 16 to 18 all become 6, 13
    * becomes 11, 14 becomes 255, and every other code passes unchanged; for example, code 3 yields
    * FormulaValueType.fromInt(6).
    */
   @Override
   public FormulaValueType getFormulaValueType() {
      int code = this.valueType.getCode();
      switch (code) {
         case 0:
         case 1:
         case 2:
         case 3:
         case 4:
         case 5:
         case 16:
         case 17:
         case 18:
            code = 6;
            break;
         case 13:
            code = 11;
            break;
         case 14:
            code = 255;
      }

      return FormulaValueType.fromInt(code);
   }

   /**
    * Goes through the public setter, so the same base-type change notice applies.
    */
   void setValueType(FormulaValueType formulaValueType) {
      this.setValueType(formulaValueType.toValueType());
   }

   public boolean isNumericType() {
      return this.valueType.isNumeric();
   }

   public boolean isCharacterType() {
      return this.valueType.isArray();
   }

   public boolean isDateTimeType() {
      return this.valueType.isRangeArray();
   }

   public boolean isArrayType() {
      return this.valueType.isScalarNumeric();
   }

   public boolean isCurrencyType() {
      return this.valueType == ValueType.currencyType;
   }

   /**
    * Memo and blob (LOB) fields are saved outside the data record, in the memo store.
    */
   public boolean isMemoField() {
      return this.valueType == ValueType.memoType;
   }

   public boolean isBlobField() {
      return this.valueType == ValueType.blobType;
   }

   public boolean isBooleanType() {
      return this.valueType == ValueType.blobType;
   }

   public boolean isBooleanFieldType() {
      return this.valueType == ValueType.blobType;
   }

   /**
    * Picks the first stage that applies, checked in the order before records, while reading, then
    * in group; the base answers UNKNOWN because all three checks are false.
    */
   public EvaluationType getEvaluationType() {
      return this.isEvaluatedBeforeRecords() ? EvaluationType.CONSTANT : (this.isEvaluatedWhileReading() ? EvaluationType.RECURRING : (this.isEvaluatedInGroup() ? EvaluationType.PRINT_TIME : EvaluationType.UNKNOWN));
   }

   /**
    * Follows isFormulaEvaluated, which the base answers false.
    */
   public boolean isEvaluatedBeforeRecords() {
      return this.isFormulaEvaluated();
   }

   public boolean isEvaluatedWhileReading() {
      return false;
   }

   public boolean isEvaluatedInGroup() {
      return false;
   }

   public boolean isWhileReadingArray() {
      return this.isEvaluatedWhileReading() && this.isArrayType();
   }

   public boolean isPartialEvaluated() {
      return this.isEvaluatedWhileReadingScalar();
   }

   public boolean isEvaluatedWhileReadingScalar() {
      return this.isEvaluatedWhileReading() && !this.isCurrencyType() && !this.isBooleanFieldType();
   }

   public int getSize() {
      return this.size;
   }

   /**
    * Sends SIZE_CHANGED with the old size wrapped in ChangeDataSize, and only when the size
    * actually changes.
    */
   public void setSize(int size) {
      int oldSize = this.size;
      this.size = size;
      if (this.size != oldSize) {
         this.notifyDependents(ChangeType.SIZE_CHANGED, new ChangeDataSize(oldSize));
      }

   }

   public int getMaxSize() {
      return this.maxSize;
   }

   /**
    * Keeps a high-water mark: calls with 40 then 20 leave 40, and equal or smaller sizes are
    * ignored.
    */
   void updateMaxSize(int size) {
      if (size > this.maxSize) {
         this.maxSize = size;
      }

   }

   /**
    * Writes only the kind code from getFieldDefinitionType, for example 0 for a database field;
    * FieldDefinitionStreamWrapper saves a definition through this.
    */
   void saveType(IOutputArchive archive) throws SaveLoadException, ArchiveException {
      archive.writeTag(this.getFieldDefinitionType().getCode());
   }

   /**
    * Writes the name, the base type code, a one-byte size, the alias and then the full size; the
    * one-byte form is capped at 255. For a 600-byte string field the stored count is 300, written
    * as 255, and the full 600 follows at the end.
    */
   void writeRecord(ITslvOutputRecordArchive archive) throws SaveLoadException, ArchiveException {
      archive.writeRecordInfo(113, 1792, 2);
      archive.writeString(this.name);
      ValueType baseType = this.valueType.getBaseType();
      archive.writeLength(baseType.getCode());
      int storedSize = this.getSize();
      // string sizes are stored as character counts
      if (baseType == ValueType.stringType) {
         // Halving assumes an even byte count; an odd count trips the assertion, and the division
         // then drops the remainder.
         CrystalAssert.assertTrue(storedSize % 2 == 0, "Failed Assert: tempNBytesInField % 2 == 0");
         storedSize /= 2;
      }

      archive.writeInt(storedSize > 255 ? 255 : storedSize);
      archive.writeString(this.alias);
      // The full, uncapped size lets readRecord restore sizes above the one-byte limit.
      archive.writeTag(this.size);
      archive.endRecord();
   }

   /**
    * Reads the fields in the order writeRecord writes them; the debug line skips names that are
    * blank after trimming.
    */
   void readRecord(ITslvInputRecordArchive archive) throws SaveLoadException, ArchiveException {
      archive.readRecordInfoAt(113, 1792, 101);
      int storedSize = 0;
      this.name = archive.readString();
      if (LOG.isDebugEnabled()) {
         String trimmedName = this.getName().trim();
         if (!trimmedName.equals("")) {
            LOG.debug("Loading field definition: " + this.getName());
         }
      }

      this.valueType = ValueType.forCode(archive.readCount());
      storedSize = archive.readByte();
      // Undoes the halving, so a stored 20 becomes 40 bytes for a string field.
      if (this.valueType == ValueType.stringType) {
         storedSize *= 2;
      }

      this.size = storedSize;
      this.alias = archive.readString();
      // An alias equal to the name is dropped, matching the rule setAlias keeps.
      if (null != this.alias && null != this.name && this.alias.equals(this.name)) {
         this.alias = "";
      }

      // A record may end after the alias; only when bytes remain is the full size read, and it
      // replaces the doubled one-byte form.
      if (archive.readRecordSize() > 0) {
         this.size = archive.readLength();
      }

      archive.endRecord();
   }

   void addDependencyList(List list) throws SaveLoadException {
   }

   public String getDescriptionText() {
      return "";
   }

   /**
    * Descriptions of a field as users see it. A plain field is described by its name; summaries
    * override these to name the operation too.
    */
   public String getPlainDescription() {
      return this.getPlainName();
   }

   public String getShortDescription() {
      return this.getDisplayText();
   }

   public String getLongDescription() {
      return this.getDisplayText();
   }

   /**
    * The description an ID or a caption is built from; forID asks for the bare form.
    */
   public String getBaseDescription(boolean forID) {
      return this.getPlainDescription();
   }

   public String getDefaultText(boolean flag) {
      return "";
   }

   /**
    * Moves a dependent from the old definition to the new one and returns the new one, so a caller
    * can write field = swapDefinition(field, other, this). Nothing changes when both are the same
    * instance or the dependent is null; either definition may be null.
    */
   public static FieldDefinition swapDefinition(FieldDefinition oldDefinition, FieldDefinition newDefinition, Object dependent) {
      if (newDefinition != oldDefinition && dependent != null) {
         if (oldDefinition != null) {
            oldDefinition.removeDependent(dependent);
         }

         if (newDefinition != null) {
            newDefinition.addDependent(dependent);
         }
      }

      return newDefinition;
   }

   public String getAliasOrName() {
      if (null != this.alias && 0 != this.alias.length()) {
         return this.alias;
      } else {
         return this.getPlainName();
      }
   }

   String getAliasWithoutPrefix(char prefix) {
      String result = "";
      if (null != this.alias && 0 != this.alias.length()) {
         result = this.alias;
      } else {
         result = this.getPlainName();
         if (result.length() > 0 && result.charAt(0) == prefix) {
            result = result.substring(1);
         }

         this.setAlias(result);
      }

      return result;
   }

   /**
    * Null counts as empty. An alias equal to the default name is kept as "", so the alias never
    * duplicates it; for a database field the default is getDefaultText(false) when that is
    * non-empty, otherwise the name. Example: with the name Amount, setAlias("Amount") leaves the
    * alias "".
    */
   public void setAlias(String alias) {
      if (alias == null) {
         alias = "";
      }

      String defaultName = "";
      if (this.isDatabaseField()) {
         defaultName = this.getDefaultText(false);
      }

      if (defaultName == null || defaultName.length() == 0) {
         defaultName = this.name;
      }

      if (alias.equals(defaultName)) {
         this.alias = "";
      } else {
         this.alias = alias;
      }

   }

   /**
    * Drops what a field keeps between refreshes; the base keeps only the cached formula text.
    */
   void clearState() {
      this.clearCachedFormulaText();
   }

   /**
    * The name with the prefix character of its kind; a plain field has none.
    */
   String getPrefixedName() {
      return this.getName();
   }

   /**
    * The name as shown to users: the prefixed name.
    */
   public String getFormattedName() {
      return this.getPrefixedName();
   }

   /**
    * The name in braces after the given prefix character, for example {#Total}.
    */
   protected String quoteName(char prefix) {
      return "{" + prefix + this.getName() + "}";
   }

   /**
    * The name as a formula refers to it.
    */
   public String getQuotedName() {
      return this.getFormulaForm();
   }

   /**
    * A plain field never asks for a refresh.
    */
   public boolean needsRefresh() {
      return false;
   }

   public boolean isRunningTotal() {
      return this.isRunningTotalField();
   }

   public boolean isSqlExpression() {
      return this.isSqlExpressionField();
   }

   /**
    * Only fields computed by the data source depend on the query.
    */
   public boolean isQueryDependent() {
      return false;
   }

   /**
    * Only fields the database server can compute answer true.
    */
   public boolean isServerEvaluable() {
      return false;
   }

   public String getDescription() {
      return this.getDescriptionText();
   }

   public boolean isFromDatabase() {
      return this.isDatabaseField();
   }

   /**
    * The cached formula name.
    */
   public String getCachedName() {
      return this.getFormulaIdentifier();
   }

   public boolean isWritable() {
      return !this.isReadOnly();
   }

   /**
    * The name qualified by what the field belongs to; a plain field has no qualifier.
    */
   public String getQualifiedName() {
      return this.getName();
   }

   public String getLongName() {
      return this.getLongDescription();
   }

   /**
    * The name in the case the data source uses; a plain field keeps its own.
    */
   public String getCaseName() {
      return this.getName();
   }

   public String getText(boolean isQualifiedName) {
      return isQualifiedName ? this.getQualifiedName() : this.getName();
   }

   public boolean isSortable() {
      return true;
   }

   /**
     * Only group-name fields answer true.
     */
   public boolean isNameField() {
      return false;
   }

   /**
    * A field whose object must expand to show nested values; a plain field does not.
    */
   public boolean needsExpand() {
      return false;
   }

   /**
    * A field whose format its object may not change when the value type changes; none by default.
    */
   public boolean isFormatLocked() {
      return false;
   }

   /**
    * A field shared between reports; none by default.
    */
   public boolean isSharedField() {
      return false;
   }

   /**
    * A field whose value the user is prompted for: a parameter.
    */
   public boolean isPromptField() {
      return this.isParameterField();
   }

   public boolean isVisibleInSection() {
      return true;
   }

   public boolean isSelectable() {
      return true;
   }

   /**
    * The type the field's value is shown as.
    */
   public ValueType getDisplayValueType() {
      return this.getValueType();
   }

   public boolean isReadOnly() {
      return false;
   }

   public boolean isVisibleInDesigner() {
      return false;
   }

   /**
    * Special variables and parameters are values the report supplies rather than data; a formula
    * using one is marked as such.
    */
   public boolean isSpecialPurpose() {
      return this.isSpecialVariableField();
   }

   /**
    * Only summary definitions answer true.
    */
   public boolean isSummaryDefinition() {
      return false;
   }

   /**
    * The description with what qualifies the field (a summary names its group); a plain field has
    * no qualifier.
    */
   public String getQualifiedDescription() {
      return this.getLongDescription();
   }

   /**
    * Only formula fields are evaluated by a formula; the base says no.
    */
   public boolean isFormulaEvaluated() {
      return false;
   }

   public boolean isEditable() {
      return false;
   }

   public boolean isSuppressed() {
      return false;
   }

   /**
    * The field's own name, without prefix or alias.
    */
   public String getBaseName() {
      return this.name;
   }

   public String getDescriptionOrName() {
      return this.getPlainName();
   }

   public ValueType getComparisonValueType() {
      return this.getBaseValueType();
   }

   public boolean isReferenced() {
      return false;
   }

   /**
    * Fills the set through addToDependencySet. A DependencyCycleException is turned into a failed
    * assertion, and the set keeps whatever was added before it was thrown.
    */
   public static void buildDependencyFieldSet(FieldDefinition definition, Set set, DependencyFieldSetOptions options) {
      try {
         collectDependencies(definition, set, options);
      } catch (DependencyCycleException e) {
         CrystalAssert.assertTrue(false, "BuildDependencyFieldSet failed");
      }

   }

   /**
    * A null definition adds nothing; unlike buildDependencyFieldSet, this passes a cycle on to the
    * caller.
    */
   static void collectDependencies(FieldDefinition definition, Set set, DependencyFieldSetOptions options) throws DependencyCycleException {
      if (definition != null) {
         definition.addToDependencySet(set, options);
      }

   }

   /**
    * The base adds itself when formulas are not requested, or when it is a formula evaluated in
    * group (print time). Subclasses that recurse use throwDependencyCycle.
    */
   public void addToDependencySet(Set set, DependencyFieldSetOptions options) throws DependencyCycleException {
      if (!options.includeFormulas || this.isFormulaField() && this.isEvaluatedInGroup()) {
         set.add(this);
      }

   }

   /**
    * Drops this field's links to the fields it depends on; a plain field holds none.
    */
   void reattachDependees() {
   }

   /**
    * Always throws, naming this field in the exception.
    */
   final void throwDependencyCycle() throws DependencyCycleException {
      throw new DependencyCycleException(this);
   }

   /**
    * Membership uses the set's own contains, so it relies on the final equals and hashCode below.
    */
   public boolean containsIn(Set set) {
      return set.contains(this);
   }

   public boolean isSavable() {
      return true;
   }

   public boolean isFormulaCalculated() {
      return false;
   }

   /**
    * Codes 16, 17 and 18 become the number type and fall through into the default branch, so every
    * type reaches the date-time check. With the flag set, a date-time type becomes a string when
    * the report option is NONE, a date when it is DATE_ONLY, and stays a date-time otherwise; this
    * path needs a field manager whose report definition is a ReportDefinition.
    */
   ValueType adjustValueType(ValueType type, boolean applyDateTimeConversion) {
      ValueType adjustedType = type;
      switch (type.getCode()) {
         case 16:
         case 17:
         case 18:
            adjustedType = ValueType.numberType;
         default:
            if (applyDateTimeConversion && adjustedType == ValueType.dateTimeType) {
               ReportDefinition reportDefinition = (ReportDefinition)this.fieldManager.getReportDefinition();
               ConvertDateTimeType conversion = reportDefinition.getReportOptions().getConvertDateTimeType();
               if (conversion == ConvertDateTimeType.NONE) {
                  adjustedType = ValueType.stringType;
               } else if (conversion == ConvertDateTimeType.DATE_ONLY) {
                  adjustedType = ValueType.dateType;
               }
            }

            return adjustedType;
      }
   }

   /**
    * Calls adjustValueType without conversion and applies the date-time rule here, because the
    * size changes rather than the type. A positive Utils.getValueSize is used as is; otherwise the
    * requested size is used, capped at 131070, so 200000 becomes 131070 and 300 stays 300. With
    * conversion, a date-time is sized 46 under NONE and as a date under DATE_ONLY.
    */
   int getAdjustedSize(ValueType type, int requestedSize, boolean applyDateTimeConversion) {
      type = this.adjustValueType(type, false);
      int adjustedSize = Utils.getValueSize(type);
      if (adjustedSize <= 0) {
         adjustedSize = requestedSize;
         if (requestedSize > 131070) {
            adjustedSize = 131070;
         }
      }

      if (applyDateTimeConversion && type == ValueType.dateTimeType) {
         ReportDefinition reportDefinition = (ReportDefinition)this.fieldManager.getReportDefinition();
         ConvertDateTimeType conversion = reportDefinition.getReportOptions().getConvertDateTimeType();
         if (conversion == ConvertDateTimeType.NONE) {
            adjustedSize = 46;
         } else if (conversion == ConvertDateTimeType.DATE_ONLY) {
            adjustedSize = Utils.getValueSize(ValueType.dateType);
         }
      }

      return adjustedSize;
   }

   // each value is written as its byte length followed by the data
   public static void writeValue(CrystalValue value, IOutputArchive archive, ValueType type) throws SaveLoadException {
      // A null value is written as a zero length, which readValue turns back into null; range and
      // array values trip the assertion and also write a zero length.
      if (value == null) {
         archive.writeTag(0);
      } else if (!(value instanceof RangeValue) && !(value instanceof ArrayValue)) {
         switch (type.getCode()) {
            case 0: {
               int number = ((NumberValue)value).getInt();
               archive.writeTag(1);
               archive.writeShort(number);
               break;
            }
            case 1: {
               int number = ((NumberValue)value).getInt();
               archive.writeTag(1);
               archive.writeByte(number);
               break;
            }
            case 2: {
               int number = ((NumberValue)value).getInt();
               archive.writeTag(2);
               archive.writeCount(number);
               break;
            }
            case 3: {
               int number = ((NumberValue)value).getInt();
               archive.writeTag(2);
               archive.writeInt(number);
               break;
            }
            case 4: {
               int number = ((NumberValue)value).getInt();
               archive.writeTag(4);
               archive.writeTag(number);
               break;
            }
            case 5: {
               int number = ((NumberValue)value).getInt();
               archive.writeTag(4);
               archive.writeTag(number);
               break;
            }
            case 6:
            case 7:
            case 16: {
               double scaledDouble = ((NumericValue)value).getScaledDouble();
               archive.writeTag(8);
               archive.writeDouble(scaledDouble);
               break;
            }
            case 8: {
               boolean flag = ((BooleanValue)value).getBoolean();
               archive.writeTag(2);
               archive.writeBoolean(flag);
               break;
            }
            case 9: {
               int crDate = DateValue.getCRDate((DateValue)value);
               archive.writeTag(4);
               archive.writeTag(crDate);
               break;
            }
            case 10: {
               int crTime = TimeValue.getCRTime((TimeValue)value);
               archive.writeTag(4);
               archive.writeTag(crTime);
               break;
            }
            case 11: {
               String text = ((StringValue)value).getString();
               if (text == null) {
                  archive.writeTag(0);
               } else {
                  // The length counts one more than the characters, so "abc" is written with
                  // length 4 and an empty string with 1, which keeps it apart from the zero that
                  // means null.
                  archive.writeTag(text.length() + 1);
                  archive.writeString(text);
               }
               break;
            }
            case 15: {
               // Written as the length 8, then the date part, then the time part, the order
               // readValue reads them in.
               DateTimeValue dateTime = (DateTimeValue)value;
               DateValue datePart = dateTime == null ? null : dateTime.getDateValue();
               TimeValue timePart = dateTime == null ? null : dateTime.getTimeValue();
               int crDate = DateValue.getCRDate(datePart);
               int crTime = TimeValue.getCRTime(timePart);
               archive.writeTag(8);
               archive.writeTag(crDate);
               archive.writeTag(crTime);
               break;
            }
            default:
               // Unknown types assert and then write a zero length, so a reader gets null and no
               // data bytes follow.
               CrystalAssert.assertTrue(false, "Unexpected ValueType");
               archive.writeTag(0);
         }

      } else {
         CrystalAssert.assertTrue(false, "value instanceof RangeValue || value instanceof ArrayValue");
         archive.writeTag(0);
      }
   }

   /**
    * Reads the length as an int or a single byte according to lengthAsInt, which must match how
    * the value was written. A zero length returns null without reading any data; otherwise the
    * type code picks the read and the value class.
    */
   public static CrystalValue readValue(IInputArchive archive, ValueType type, boolean lengthAsInt) throws SaveLoadException {
      int length;
      if (lengthAsInt) {
         length = archive.readLength();
      } else {
         length = archive.readByte();
      }

      if (length == 0) {
         return null;
      } else {
         switch (type.getCode()) {
            case 0:
               return NumberValue.fromLong(archive.readInt());
            case 1:
               return NumberValue.fromLong(archive.readShort());
            case 2:
               return NumberValue.fromLong(archive.readUnsignedShort());
            case 3:
               return NumberValue.fromLong(archive.readByte());
            case 4:
            case 5:
               int number = archive.readLength();
               return NumberValue.fromLong(number);
            case 6:
            case 16:
               return NumberValue.fromScaledDouble(archive.readDouble());
            case 7:
               return CurrencyValue.fromScaledDouble(archive.readDouble());
            case 8:
               return BooleanValue.fromBoolean(archive.readBoolean());
            case 9:
               int crDate = archive.readLength();
               return DateValue.fromCRDate(crDate);
            case 10:
               int crTime = archive.readLength();
               return TimeValue.fromCRTime(crTime);
            case 11:
            // Code 13 is read as a string as well.
            case 13:
               return StringValue.fromString(archive.readString());
            case 15:
               int datePart = archive.readLength();
               int timePart = archive.readLength();
               return DateTimeValue.fromDateAndTimeValues(DateValue.fromCRDate(datePart), TimeValue.fromCRTime(timePart));
            default:
               CrystalAssert.assertTrue(false, "Unexpected ValueType");
               return null;
         }
      }
   }

   /**
    * Follows the report's field-cache option, which requires a non-null field manager. A database field also
    * allows its NULL while the report converts database NULLs to their default: a date has no default, so its NULL
    * stays and is not taken as NULL.
    */
   @Override
   public final boolean allowsNull() {
      return this.isFieldCacheEnabled() || this instanceof DatabaseFieldDefinition
            && this.fieldManager.getReportDefinition().getReportOptions().isConvertDatabaseNullToDefault();
   }

   /**
    * Needs a field manager with a report definition; allowsNull checks this first.
    */
   public boolean isFieldCacheEnabled() {
      return this.fieldManager.getReportDefinition().getReportOptions().isFieldCacheEnabled();
   }

   /**
    * Final, so subclasses change hashing and equality only through the package-private
    * identityHashCode and identityEquals hooks, which default to the superclass. Sets of
    * definitions, as in buildDependencyFieldSet and containsIn, depend on this pair.
    */
   @Override
   public final int hashCode() {
      return this.identityHashCode();
   }

   int identityHashCode() {
      return super.hashCode();
   }

   @Override
   public final boolean equals(Object other) {
      return this.identityEquals(other);
   }

   boolean identityEquals(Object other) {
      return super.equals(other);
   }

   static {
      LOG = LogManager.getLogger("com.jalrolor.reports.reportdefinition.fielddefinition");
      TEMPLATE_FIELD_TAG = "<TemplateField";
      TEMPLATE_FIELD_SUFFIX = "\nWhileReadingRecords;Space(10)";
      TEMPLATE_FIELD_DESCRIPTION = "Crystal Report Template Field";
      DEFAULT_MAX_SIZE = 65535;
   }
}
