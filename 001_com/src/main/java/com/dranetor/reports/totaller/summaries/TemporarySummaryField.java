/*
 * Builds a summary field definition that copies the base name, value types, field code, source
 * field, depth and hierarchical type of an existing summary field. It takes its own operation,
 * group level, option and buffered flag, and optionally its own summarized field. All values are
 * fixed in the constructor. Its identity comes from a generated name, which also serves as its
 * display name, description, formula form and field key.
 */
package com.dranetor.reports.totaller.summaries;

import com.torvevia.reports.datainterface.SummaryOperation;
import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.FieldKey;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.dpom.IAdvancedSummaryField;
import com.torvevia.reports.dpom.processingplan.HierarchicalSummaryType;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.value.FormulaValueType;
import com.dranetor.reports.common.value.ValueType;

public final class TemporarySummaryField implements IAdvancedSummaryField {

  private final String tempName;
  private final String baseName;
  private final ValueType valueType;
  private final FormulaValueType formulaValueType;
  private final int fieldCode;
  private final SummaryOperation operation;
  private final int option;
  private final IField sourceField;
  private final int groupLevel;
  private final IField summarizedField;
  private final int depth;
  private final boolean buffered;
  private final HierarchicalSummaryType hierarchicalType;

  private int hashCache = 0;

  /**
   * Keeps the given field's summarized field; only the operation, level, option and buffered flag
   * differ from that field.
   */
  public TemporarySummaryField(IAdvancedSummaryField field, SummaryOperation operation, int level, int option, final boolean buffered) {
    this(field, operation, level, option, buffered, field.getSummarizedField());
  }

  /**
   * A temporary field at the given field's own level that summarizes the given field in place of
   * the given summary field's summarized field.
   */
  public TemporarySummaryField(IAdvancedSummaryField field, SummaryOperation operation, IField summarizedField, int option, final boolean buffered) {
    this(field, operation, field.getLevel(), option, buffered, summarizedField);
  }

  /**
   * Reads every copied property from the given field now and keeps no reference to it. The name
   * joins the field's display name, "_TEMP_", the operation's text, " at GROUP " and the level.
   * For example, display name Total at level 2 gives Total_TEMP_, then the operation text, then "
   * at GROUP 2".
   */
  private TemporarySummaryField(IAdvancedSummaryField field, SummaryOperation operation, int level, int option, final boolean buffered, IField summarizedField) {
    super();
    this.operation = operation;
    this.groupLevel = level;
    this.option = option;

    baseName = field.getBaseName();
    valueType = field.getValueType();
    formulaValueType = field.getFormulaValueType();
    fieldCode = field.getFieldCode();

    sourceField = field.getSourceField();
    this.summarizedField = summarizedField;
    depth = field.getDepth();
    this.buffered = buffered;
    hierarchicalType = field.getHierarchicalSummaryType();
    StringBuilder sb = new StringBuilder(field.getDisplayName());
    sb.append("_TEMP_");
    sb.append(operation);
    sb.append(" at GROUP ");
    sb.append(level);
    tempName = sb.toString();
  }

  /**
   * Equality goes by the generated name alone, so two temporaries with the same display name,
   * operation and level are equal even when their summarized field, option or buffered flag
   * differ.
   */
  @Override
  public boolean equals(final Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    final TemporarySummaryField other = (TemporarySummaryField)obj;
    return EqualsUtil.areEqual(tempName, other.tempName);
  }

  /**
   * Hash is 37 plus 17 times the name's hash, which matches equals. It is cached after the first
   * call, with zero meaning not yet computed, so a result of exactly zero is recomputed on each
   * call.
   */
  @Override
  public int hashCode() {
    if (hashCache == 0) {
      int result = 37;
      result += 17 * EqualsUtil.getHashCode(tempName);
      hashCache = result;
    }
    return hashCache;
  }

  /**
   * Makes a new key of summary type from the generated name on each call.
   */
  public FieldKey getFieldKey() {
    return new FieldKey(FieldDefinitionType.SUMMARY, tempName);
  }

  public HierarchicalSummaryType getHierarchicalSummaryType() {
    return hierarchicalType;
  }

  public int getDepth() {
    return depth;
  }

  public IField getSummarizedField() {
    return summarizedField;
  }

  public boolean isBuffered() {
    return buffered;
  }

  public SummaryOperation getOperation() {
    return operation;
  }

  public int getOption() {
    return this.option;
  }

  /**
   * Returns the same option as getOption.
   */
  public int getOperationParameter() {
    return this.option;
  }

  public int getLevel() {
    return groupLevel;
  }

  public boolean isHierarchical() {
    return hierarchicalType != null && hierarchicalType.isAcrossHierarchy();
  }

  public IField getSourceField() {
    return sourceField;
  }

  /**
   * Same value as getLevel.
   */
  public int getGroupLevel() {
    return groupLevel;
  }

  public String getDisplayName() {
    return getName();
  }

  public String getName() {
    return tempName;
  }

  public String getDescription() {
    return tempName;
  }

  public String getBaseName() {
    return baseName;
  }

  public boolean isDatabaseField() {
    return false;
  }

  public boolean isParameterField() {
    return false;
  }

  /**
   * Derived from the copied value type on each call rather than stored.
   */
  public ValueType getBaseValueType() {
    return valueType.getBaseValueType();
  }

  public ValueType getValueType() {
    return valueType;
  }

  public int getFieldCode() {
    return fieldCode;
  }

  public String getFormulaForm() {
    return tempName;
  }

  public FormulaValueType getFormulaValueType() {
    return formulaValueType;
  }
}
