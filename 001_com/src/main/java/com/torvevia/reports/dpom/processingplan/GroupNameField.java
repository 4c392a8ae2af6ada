package com.torvevia.reports.dpom.processingplan;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.torvevia.reports.datainterface.fields.IField;
import com.torvevia.reports.datainterface.fields.IFormulaField;
import com.torvevia.reports.dpom.DataProcessingException;
import com.torvevia.reports.dpom.DataProcessingResources;
import com.torvevia.reports.dpom.IFieldSerializer;
import com.torvevia.reports.dpom.IGroupNameField;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.ValueType;

/**
 * The GroupNameField implements the IGroupNameField interface as a
 * special DPOM field representing the group's name value.
 * Group name fields also identify the group they are created
 * for. That's done by storing the field used for grouping
 * along with the condition type instance.
 */
public final class GroupNameField extends Field implements IGroupNameField {
  ///////////////////////////////////////////////////////////////////////////
  //Member variables.
  ///////////////////////////////////////////////////////////////////////////
  /**
   * The group condition type instance uniquely identifying the group
   * along with the grouping field.
   */
  private int groupKind;

  /**
   * The grouping field from the group the group name field
   * is related to. (Group name fields always have a
   * grouping field assigned.)
   */
  private  Field conditionField;

  /**
   * The formula field holding the string with the grouping value.
   */
  private FormulaFieldBase formulaField;

  /**
   * @see #hashCode()
   */
  private int hashValue  = 0;

  ///////////////////////////////////////////////////////////////////////////
  //Constructors.
  ///////////////////////////////////////////////////////////////////////////

  /**
   * Builds a new group name field based on the passed references.
   * Group name fields identify a specific group based on the
   * condition type instance and the grouping field taken from the options
   * associated with the group.
   * @param theKind the group condition type instance.
   * @param theUniqueName the unique name of the field.
   * @param theDisplayName the user-visible display name of the field.
   * @param theConditionField the grouping field associated with the group.
   * @param theFormulaField the formula field containing the grouping value.
   * @param theDescription human readable description of the field.
   * @param theValueType the type of the value contained in the field.
   * @param theMaxLength the maximum length of the field's value.
   * @throws DataProcessingException thrown if the grouping field is
   * <code>null</code>, if the grouping field is of the wrong kind (not a database,
   * formula or SQL expression field) or if
   * the passed arguments don't comply with general field arguments conditions.
   */
  public GroupNameField(final int theKind, final String theUniqueName,
                        final String theDisplayName, final Field theConditionField,
                        final FormulaFieldBase theFormulaField, final String theDescription,
                        final ValueType theValueType, final int theMaxLength)
      throws DataProcessingException {
    // The superclass stores and checks the common arguments first; validate here repeats that
    // check and then adds the condition-field rules.
    super(theUniqueName, theDisplayName, theDescription, theValueType, theMaxLength);
    groupKind      = theKind;
    conditionField = theConditionField;
    formulaField   = theFormulaField;
    validate();
  }

  /**
   * Private constructor used for the deserialization.
   */
  private GroupNameField() { }

  ///////////////////////////////////////////////////////////////////////////
  //Public methods.
  ///////////////////////////////////////////////////////////////////////////

  @Override
  public FieldDefinitionType getDefinitionType() {
    return FieldDefinitionType.GROUP_NAME;
  }

  @Override
  public IFormulaField getFormulaField() {
    return formulaField;
  }

  /**
   * Returns the grouping field set up to identify the field
   * the group this field was created for is based on.
   */
  @Override
  public IField getBaseField() {
    return conditionField;
  }
  
  @Override
  public int getNameIndex() {
    return groupKind;
  }

  ///////////////////////////////////////////////////////////////////////////
  //Validation and serialization.
  ///////////////////////////////////////////////////////////////////////////
  /**
   * Overriden method for DPOM field arguments validation but test
   * the additional specific group name field arguments.
   */
  @Override
  void validate() throws DataProcessingException {
    super.validate();
    if (conditionField == null) {
      throw new DataProcessingException("JRC00003366",
            null, DataProcessingResources.getFactory(), "InvalidGroupConditionField");
    }
    // Only database, formula or SQL expression fields can identify a group. Any other Field
    // subclass, including another GroupNameField, is rejected.
    if(  !(conditionField instanceof DatabaseField)
       &&!(conditionField instanceof FormulaFieldBase)
       &&!(conditionField instanceof SQLExpressionField)) {
      throw new DataProcessingException("JRC00003367",
            null, DataProcessingResources.getFactory(), "InvalidGroupConditionField");
    }
  }

  public void save(ITslvOutputRecordArchive outputRecordArchive, IFieldSerializer serializer)
  		throws SaveLoadException {
    outputRecordArchive.startRecord( 35, 3072, 4);
    super.saveRecord(outputRecordArchive);
    serializer.writeField(conditionField, outputRecordArchive);
    // The formula field is optional, and this flag tells load whether a cached formula record
    // follows the start record.
    outputRecordArchive.storeBoolean ( formulaField != null);
    outputRecordArchive.endRecord();
    if (formulaField != null) {
      CachedFormulaField field = null;
      // The formula is always written in cached form, so after a round trip formulaField is a
      // CachedFormulaField whatever subclass it was before.
      try {
        field = formulaField.toCachedField();
      } catch (DataProcessingException e) {
        throw new SaveLoadException("JRC00003368", null, e);
      }
      field.saveRecord(outputRecordArchive);
    }
    outputRecordArchive.startRecord( 36, 3072, 0);
    outputRecordArchive.endRecord();
  }

  public static GroupNameField load(ITslvInputRecordArchive inputRecordArchive,
                             IFieldSerializer serializer)
      throws SaveLoadException {
    GroupNameField instance = new GroupNameField();
    instance.loadFields(inputRecordArchive, serializer);
    return instance;
  }

  private void loadFields(ITslvInputRecordArchive inputRecordArchive,
                          IFieldSerializer serializer)
      throws SaveLoadException {
    // Reads the layout written by save: start record (35) with the base field data, the condition
    // field and the flag, then the optional cached formula, then the end record (36).
    inputRecordArchive.loadNextRecord( 35, 3072, 6);
    super.loadRecord(inputRecordArchive);
    conditionField = serializer.readField(inputRecordArchive);
    boolean hasFormulaField = inputRecordArchive.loadBoolean();
    inputRecordArchive.skipRestOfRecord();
    if(hasFormulaField) {
      formulaField = CachedFormulaField.load(inputRecordArchive);
    }
    inputRecordArchive.loadNextRecord( 36, 3072, 6 );
    inputRecordArchive.skipRestOfRecord();
    // Loaded data goes through the same checks as constructed data, and failures are rethrown as
    // SaveLoadException.
    try {
      validate();
    } catch (DataProcessingException ex) {
      throw new SaveLoadException("JRC00003369", null, ex);
    }
  }

  /**
   * Return a hash code for this field.
   * @return the hash code for this field object.
   */
  @Override
  public int hashCode() {
    // The cache is safe only because these fields are not reassigned after construction or
    // loading. groupKind is left out of the hash, which stays consistent with equals because
    // equals does not compare it either.
    if (hashValue == 0) {
        final int prime = 31;
        int result      = super.hashCode();
        result          = prime * result + EqualsUtil.getHashCode(conditionField);
        result          = prime * result + EqualsUtil.getHashCode(formulaField);
        hashValue       = result;
    }
    return hashValue;
  }

  /**
   * Tests if this field is equal to the argument object.
   * @return true if the argument is a group name field equal to this one
   * with the same grouping field and formula field.
   */
  @Override
  public boolean equals(final Object object) {
    if (this == object) return true;
    if (object == null || object.getClass() != getClass()) return false;
    // Equality ignores groupKind, so fields that differ only in their kind compare equal.
    if(!super.equals(object)) {
      return false;
    }
    final GroupNameField that = (GroupNameField) object;
    return EqualsUtil.areEqual(conditionField, that.conditionField)
           && EqualsUtil.areEqual(formulaField, that.formulaField);
  }
}
