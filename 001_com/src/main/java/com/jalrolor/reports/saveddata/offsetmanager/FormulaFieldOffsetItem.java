/*
 * Offset item for a formula field that also keeps the formula's evaluation type, a copy of its
 * code and a text string. initialize copies the evaluation type and code from the held definition,
 * so it needs a non-null FormulaFieldDefinition. save adds only the evaluation type to the parent
 * data, in a record tagged 8. load reads the parent data and then fills the text or the code from
 * the loaded definition. It takes the evaluation type from the record, or from the definition if
 * the record has no bytes left.
 */
package com.jalrolor.reports.saveddata.offsetmanager;

import com.jalrolor.reports.common.EvaluationType;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.formulas.FormulaInfo;
import com.jalrolor.reports.reportdefinition.FormulaFieldDefinition;
import com.jalrolor.reports.reportdefinition.IFieldManager;

public class FormulaFieldOffsetItem extends FieldOffsetItem
{
  /**
   * Must be set before save, which calls getCode on it.
   */
  private EvaluationType evaluationType = null;
  private boolean initialized = false;
  private String voidText;
  private FormulaInfo.Code code = null;

  private boolean onDemand = true;

  public FormulaFieldOffsetItem()
  {
  }

  public FormulaFieldOffsetItem(FormulaFieldDefinition formulaDef)
  {
    super(formulaDef, 0, 0);
    initialize();
  }

  public FormulaFieldOffsetItem(FormulaFieldDefinition formulaDef, int offset, int length, EvaluationType evalType)
  {
    super(formulaDef, offset, length);
    this.evaluationType = evalType;
    initialize();
  }

  public boolean isInitialized()
  {
    return this.initialized;
  }

  /**
   * Reports true only while onDemand is set and the evaluation type is PRINT_TIME.
   */
  public boolean isDeferred()
  {
    return (this.onDemand) && (this.evaluationType == EvaluationType.PRINT_TIME);
  }

  public void setOnDemand(boolean enable)
  {
    this.onDemand = enable;
  }

  /**
   * Marks the item initialized, resets the text to empty, and copies the evaluation type and a
   * duplicate of the code from the definition. A null definition makes the call fail, and a
   * non-formula definition makes the cast fail.
   */
  public void initialize()
  {
    this.initialized = true;
    this.voidText = "";
    this.evaluationType = ((FormulaFieldDefinition)getDefinition()).getEvaluationType();
    this.code = ((FormulaFieldDefinition)getDefinition()).duplicateCode();
  }

  public String getVoidText()
  {
    return this.voidText;
  }

  public FormulaInfo.Code getCode()
  {
    return this.code;
  }

  @Override
  protected void save(ITslvOutputRecordArchive archive, IFieldManager fieldManager)
    throws SaveLoadException
  {
    archive.startRecord(8, 1793, 4);

    super.save(archive, fieldManager);

    archive.storeInt8(this.evaluationType.getCode());
    archive.endRecord();
  }

  public static FormulaFieldOffsetItem fromArchive(ITslvInputRecordArchive archive, IFieldManager fieldManager)
    throws SaveLoadException
  {
    FormulaFieldOffsetItem item = new FormulaFieldOffsetItem();
    item.load(archive, fieldManager);
    return item;
  }

  @Override
  protected void load(ITslvInputRecordArchive archive, IFieldManager fieldManager)
    throws SaveLoadException
  {
    archive.startRecord(8, 1793, 2);

    super.load(archive, fieldManager);

    // Casting before the null test is harmless, since a null reference casts without error and the
    // check below skips it.
    FormulaFieldDefinition formulaDefinition = (FormulaFieldDefinition)this.definition;
    // Only definitions for which isSkipped() returns false are processed; the three branches are
    // exclusive.
    if ((this.definition != null) && (formulaDefinition.isSkipped()) == false)
    {
      if (formulaDefinition.isPending())
      {
        formulaDefinition.dependsOnSharedVariables();
      }
      else if (formulaDefinition.hasFormulaText())
        this.voidText = formulaDefinition.getFormulaText();
      else
      {
        initialize();
      }

    }

    // The evaluation type comes from the record when bytes remain, otherwise from the definition;
    // if neither is there, the earlier value stays.
    if (archive.getNBytesLeftInRecord() > 0)
      this.evaluationType = EvaluationType.fromCode(archive.loadInt8());
    else if (this.definition != null) {
      this.evaluationType = this.definition.getEvaluationType();
    }
    archive.endRecord();
  }
}
