/*
 * Connects a parameter field with a linked field and an optional secondary field, and watches
 * them. Each setter passes the old and new field to FieldDefinition.swapDependee with this item as
 * listener, and dependeeChanged drops references to a field about to be deleted. writeRecord and
 * readRecord serve record archives; save and load serve plain ones. Reading sets only the linked
 * field and keeps the parameter's sequence number and the secondary field's type and index.
 * resolve must run afterwards to bring back the parameter and secondary fields.
 */
package com.dranetor.reports.reportdefinition;

import com.torvevia.reports.datainterface.fields.FieldDefinitionType;
import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.StringUtil;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.collection.IAssociationItem;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ParameterLinkItem
  implements IDependeeChangedListener, IAssociationItem
{
  private static final Logger LOGGER = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportDefinition");
  private static final String PARAMETER_PREFIX = "Pm-";
  private static final int PARAMETER_PREFIX_LENGTH = "Pm-".length();

  /**
   * parameterNumber, fieldType and fieldIndex are persisted in place of the parameter and
   * secondary fields. An UNKNOWN type makes resolve look the secondary field up by name instead of
   * by type and index.
   */
  private int parameterNumber = 0;
  private FieldDefinitionType fieldType = FieldDefinitionType.UNKNOWN;
  private int fieldIndex = 0;
  private FieldDefinition linkedField = null;
  private ParameterFieldDefinition parameterField = null;
  private FieldDefinition secondaryField = null;
  // The formula form of a secondary field deleted under the link, so a verify that finds it again links it again.
  private String lostSecondaryField = null;

  private ParameterLinkItem()
  {
  }

  /**
   * The parameter must be set before the secondary field, because setSecondaryField compares its
   * value with the current parameter to detect the shared case.
   */
  public ParameterLinkItem(ParameterFieldDefinition aParameterField, FieldDefinition aLinkedField, FieldDefinition aSecondField)
  {
    setParameterField(aParameterField);
    setLinkedField(aLinkedField);
    setSecondaryField(aSecondField);
    this.fieldType = (aSecondField == null ? FieldDefinitionType.UNKNOWN : aSecondField.getFieldDefinitionType());
  }

  /**
   * A secondary field that is the parameter itself was stored without swapDependee, so it is not
   * released separately. setParameterField(null) releases the shared object once, and the last
   * setSecondaryField(null) then meets a null parameter and just assigns null. When the two are
   * separate, the first call releases the secondary field.
   */
  void clear()
  {
    if (this.secondaryField != this.parameterField)
    {
      setSecondaryField(null);
    }
    setParameterField(null);
    setLinkedField(null);
    setSecondaryField(null);
  }

  /**
   * Only toBeDeleted matters. When a secondary field separate from the parameter goes, its formula
   * form is saved after setSecondaryField(null), because that call clears it. When the linked or
   * parameter field goes, everything is dropped. A shared secondary is nulled directly first, so
   * the parameter is released only through setParameterField.
   */
  @Override
  public void dependeeChanged(Object aDependee, ChangeType aType, Object aExtra)
  {
    if ((aType == ChangeType.toBeDeleted) && (aDependee == this.secondaryField) && (aDependee != this.parameterField))
    {
      String lost = this.secondaryField.getFormulaForm();
      setSecondaryField(null);
      this.lostSecondaryField = lost;
    }
    else if ((aType == ChangeType.toBeDeleted) && ((aDependee == this.linkedField) || (aDependee == this.parameterField)))
    {
      if (this.secondaryField == this.parameterField)
      {
        this.secondaryField = null;
      }
      setSecondaryField(null);
      setParameterField(null);
      setLinkedField(null);
      this.fieldType = FieldDefinitionType.UNKNOWN;
    }
  }

  /**
   * Key test for IAssociationItem: true only for an Integer equal to the parameter's sequence
   * number. For example, parameter 3 matches Integer 3 but not Long 3, and null or a missing
   * parameter never matches.
   */
  public boolean matches(Object aKey)
  {
    if (aKey == null)
    {
      return false;
    }
    if (!(aKey instanceof Integer))
    {
      return false;
    }
    if (this.parameterField == null)
    {
      return false;
    }
    Integer i = (Integer)aKey;
    return this.parameterField.getSequenceNumber() == i.intValue();
  }

  /**
   * Both need the parameter field, which is still null after a read until resolve runs.
   */
  public String getParameterName()
  {
    return this.parameterField.getParamName();
  }

  public int getParameterNumber()
  {
    return this.parameterField.getSequenceNumber();
  }

  public FieldDefinition getLinkedField()
  {
    return this.linkedField;
  }

  public ParameterFieldDefinition getParameterField()
  {
    return this.parameterField;
  }

  public FieldDefinition getSecondaryField()
  {
    return this.secondaryField;
  }
  public String getLostSecondaryField()
  {
    return this.lostSecondaryField;
  }

  void setLinkedField(FieldDefinition value)
  {
    this.linkedField = FieldDefinition.swapDependee(this.linkedField, value, this);
  }

  /**
   * Any assignment, even null, forgets the lost field's formula form. A value identical to the
   * parameter is kept as a plain reference, so only setParameterField hands that object to
   * swapDependee. fieldType follows the new field and is UNKNOWN for null.
   */
  void setSecondaryField(FieldDefinition value)
  {
    this.lostSecondaryField = null;
    if (this.parameterField == value)
    {
      this.secondaryField = this.parameterField;
    }
    else
    {
      this.secondaryField = FieldDefinition.swapDependee(this.secondaryField, value, this);
    }
    this.fieldType = (this.secondaryField == null ? FieldDefinitionType.UNKNOWN : this.secondaryField.getFieldDefinitionType());
  }

  void setParameterField(ParameterFieldDefinition value)
  {
    this.parameterField = ((ParameterFieldDefinition)FieldDefinition.swapDependee(this.parameterField, value, this));
  }

  /**
   * False if the linked or parameter field is missing. Otherwise it finds the link object for the
   * parameter's document in the main document's definition. A missing link object, or one lacking
   * this item, only produces a debug message, and the result is still true.
   */
  boolean isLinked()
  {
    if ((this.linkedField == null) || (this.parameterField == null))
    {
      return false;
    }
    ReportDocument subDocument = this.parameterField.getFieldManager().getReportDefinition().getReportDocument();
    ParameterLinkObject linkObject = ((ReportDefinition)subDocument.getMainDocument().getReportDefinition()).findLinkObject(subDocument);
    if ((linkObject == null || !linkObject.getItems().contains(this)) && 
      (LOGGER.isDebugEnabled()))
    {
      LOGGER.debug("Warning: ParameterLinkItem is not linked for this Subreport: " + subDocument.getReportName());
    }

    return true;
  }

  /**
   * Brings the parameter back by sequence number. With type UNKNOWN, the secondary field is
   * searched by name and left as it is when nothing is found. Otherwise it is fetched by type and
   * index, which must exist.
   */
  void resolve(ReportDocument document)
  {
    FieldManagerBase ctx = (FieldManagerBase)document.getReportDefinition().getFieldManager();

    setParameterField(ctx.findParameterByNumber(this.parameterNumber));

    DatabaseFieldDefinition dbField = null;
    if (this.fieldType == FieldDefinitionType.UNKNOWN)
    {
      FieldDefinition fieldDef = findFieldByName(document.getReportDefinition());
      if (fieldDef != null)
      {
        setSecondaryField(fieldDef);
      }
    }
    else
    {
      FieldDefinition fn = ctx.findDefinition(this.fieldType, this.fieldIndex);
      assert fn != null;
      setSecondaryField(fn);
    }
  }

  /**
   * Needs the linked field set. A name is extracted only when the parameter's qualified name does
   * not contain the linked field's qualified name; otherwise the result is null.
   */
  private FieldDefinition findFieldByName(IReportDefinition rptDef)
  {
    String linkName = this.linkedField.getQualifiedName();
    assert this.parameterField != null;
    if ((this.parameterField != null) && (this.parameterField.getQualifiedName().indexOf(linkName) == -1))
    {
      String fullyQualifiedName = extractFieldName(this.parameterField.getQualifiedName());
      if (fullyQualifiedName != null)
      {
        return findFieldDefinition(rptDef, fullyQualifiedName);
      }
    }
    return null;
  }

  // Drops the "Pm-" prefix and the character after it, and cuts the rest at "??".
  private String extractFieldName(String name)
  {
    // Example: "Pm-@Orders.Amount??2" gives "Orders.Amount"; "Pm-" alone gives null, and "Pm-@"
    // gives an empty string.
    if ((name.startsWith("Pm-")) && (name.length() > PARAMETER_PREFIX_LENGTH))
    {
      String result = name.substring("Pm-".length() + 1);

      int i = result.indexOf("??");
      if (i != -1)
      {
        result = result.substring(0, i);
      }

      return result;
    }
    return null;
  }

  // Looks the name up as a database field first, then among summaries, formulas and group names.
  private FieldDefinition findFieldDefinition(IReportDefinition rptDef, String fullyQualifiedName)
  {
    if ((fullyQualifiedName == null) || 
      (fullyQualifiedName.length() == 0))
    {
      return null;
    }
    FieldManagerBase ctx = (FieldManagerBase)rptDef.getFieldManager();

    // Only a name that splits into two parts is tried as table and column. FieldNotFoundException
    // is swallowed so the search moves on, and the first exact qualified-name match wins.
    String[] parts = StringUtil.split(fullyQualifiedName, ".", 2);
    if (parts.length == 2)
    {
      String tableName = parts[0];
      String columnName = parts[1];
      try
      {
        DatabaseFieldDefinition field = ctx.findDatabaseField(columnName, tableName);
        if (field != null)
        {
          return field;
        }
      }
      catch (FieldNotFoundException fe)
      {
      }

    }

    int maxSummaries = ctx.getSummaryFieldCount();
    for (int i = 0; i < maxSummaries; i++)
    {
      SummaryFieldDefinition field = ctx.getSummaryFieldAt(i);
      if (fullyQualifiedName.equals(field.getQualifiedName()))
      {
        return field;
      }
    }

    int maxFormulas = ctx.getFormulaFieldCount();
    for (int i = 0; i < maxFormulas; i++)
    {
      FormulaFieldDefinition field = ctx.getFormulaField(i);
      if (fullyQualifiedName.equals(field.getQualifiedName()))
      {
        return field;
      }
    }

    int maxGroups = ctx.getGroupNameFieldCount();
    for (int i = 0; i < maxGroups; i++)
    {
      GroupNameFieldDefinition field = ctx.getGroupNameField(i);
      if (fullyQualifiedName.equals(field.getQualifiedName()))
      {
        return field;
      }
    }
    return null;
  }

  /**
   * Returns the code of the first section in the summary's primary area. save writes this code so
   * that load can find the section the summary reference is read against.
   */
  private SectionCode getSectionCode(FieldDefinition field)
  {
    assert (field != null) && (field.isSummary());
    SummaryFieldDefinition sumField = (SummaryFieldDefinition)field;
    AreaPair areaPair = sumField.getAreaPair();
    assert (areaPair != null) && (areaPair.getPrimaryArea().getSections().size() > 0);
    Section section = areaPair.getPrimaryArea().getSections().get(0);
    assert section != null;
    return section.getSectionCode();
  }

  /**
   * Refreshes parameterNumber before writing, and needs the parameter and linked fields. The flag
   * is true when there is no secondary field or its manager reports index -1. Only when the flag
   * is false do a type code (-1 for UNKNOWN) and a 16-bit index follow.
   */
  void writeRecord(ITslvOutputRecordArchive oa)
    throws SaveLoadException, ArchiveException
  {
    oa.startRecord(8862, 3072, 1);

    this.parameterNumber = this.parameterField.getSequenceNumber();
    oa.storeInt16u(this.parameterNumber);

    this.linkedField.getFieldManager().writeFieldReference(this.linkedField, oa);

    boolean linkedByName = this.secondaryField == null;
    if (this.secondaryField != null)
    {
      this.fieldIndex = ((FieldManagerBase)this.secondaryField.getFieldManager()).getFieldIndex(this.secondaryField);

      if (this.fieldIndex == -1)
      {
        linkedByName = true;
      }
    }
    oa.storeBoolean(linkedByName);

    if (!linkedByName)
    {
      if (this.fieldType == FieldDefinitionType.UNKNOWN)
      {
        oa.storeEnum(-1);
      }
      else
      {
        oa.storeEnum(this.fieldType.getCode());
      }
      this.fieldIndex = ((FieldManagerBase)this.secondaryField.getFieldManager()).getFieldIndex(this.secondaryField);

      assert this.fieldIndex != -1 : "Field definition not found";

      if (this.fieldIndex == -1)
      {
        throw new SaveLoadException("JRC00001322", "", ReportDefinitionResources.getFactory(), "FailedToStoreFieldDefByIndex");
      }

      oa.storeInt16u(this.fieldIndex);
    }

    oa.endRecord();
  }

  static ParameterLinkItem readItem(ITslvInputRecordArchive ia, IReportDefinition rptDef)
    throws SaveLoadException, ArchiveException
  {
    ParameterLinkItem item = new ParameterLinkItem();
    item.readRecord(ia, rptDef);
    return item;
  }

  private void readRecord(ITslvInputRecordArchive ia, IReportDefinition rptDef)
    throws SaveLoadException, ArchiveException
  {
    // Expects the record written by writeRecord; anything left in it after the known fields is
    // skipped.
    ia.loadNextRecord(8862, 3072, 8001);

    this.parameterNumber = ia.loadInt16u();

    assert this.linkedField == null;
    setLinkedField(rptDef.getFieldManager().readFieldReference(ia));

    // A true flag means no type or index follows; fieldType and fieldIndex keep their defaults,
    // UNKNOWN and 0, so resolve searches by name.
    boolean linkedByNumber = ia.loadBoolean();
    if (!linkedByNumber)
    {
      int fieldTypeEnum = ia.loadEnum();
      if (fieldTypeEnum < 0)
      {
        this.fieldType = FieldDefinitionType.UNKNOWN;
      }
      else
      {
        this.fieldType = FieldDefinitionType.fromCode(fieldTypeEnum);
      }

      this.fieldIndex = ia.loadInt16u();
    }

    ia.skipRestOfRecord();
  }

  /**
   * Layout: sequence number, summary flag, a section code when the linked field is a summary, the
   * linked field, then the flag with optional type and index. Here the flag is true only when
   * there is no secondary field.
   */
  void save(IOutputArchive oa)
    throws SaveLoadException, ArchiveException
  {
    assert this.parameterField != null;
    this.parameterNumber = this.parameterField.getSequenceNumber();
    oa.storeInt16u(this.parameterNumber);

    boolean isSummary = false;
    if (this.linkedField.isSummary())
    {
      isSummary = true;
    }
    oa.storeBoolean(isSummary);
    if (isSummary)
    {
      SectionCode code = getSectionCode(this.linkedField);
      assert code != null;
      code.save(oa);
    }

    this.linkedField.saveTo(oa);

    boolean linkedByName = this.secondaryField == null;
    oa.storeBoolean(linkedByName);
    if (!linkedByName)
    {
      if (this.fieldType == FieldDefinitionType.UNKNOWN)
      {
        oa.storeEnum(-1);
      }
      else
      {
        oa.storeEnum(this.fieldType.getCode());
      }
      this.fieldIndex = ((FieldManagerBase)this.secondaryField.getFieldManager()).getFieldIndex(this.secondaryField);

      assert this.fieldIndex >= 0;
      oa.storeInt16u(this.fieldIndex);
    }
  }

  /**
   * Mirrors save. A section code, when present, locates the section that loadFieldReference uses
   * for the linked field.
   */
  public void load(IInputArchive ia, FieldManagerBase defCtx)
    throws SaveLoadException, ArchiveException
  {
    this.parameterNumber = ia.loadInt16u();

    assert this.linkedField == null;
    boolean isSummary = ia.loadBoolean();
    Section section = null;
    if (isSummary)
    {
      SectionCode code = SectionCode.load(ia);
      IReportDefinition rd = defCtx.getReportDefinition();
      assert rd != null;
      section = rd.getSectionByCode(code);
    }

    setLinkedField(defCtx.loadFieldReference(ia, section));

    boolean linkedByNumber = ia.loadBoolean();
    if (!linkedByNumber)
    {
      int fieldTypeEnum = ia.loadEnum();
      if (fieldTypeEnum < 0)
      {
        this.fieldType = FieldDefinitionType.UNKNOWN;
      }
      else
      {
        this.fieldType = FieldDefinitionType.fromCode(fieldTypeEnum);
      }
      this.fieldIndex = ia.loadInt16u();
    }
  }
}
