package com.dranetor.reports.dataengine;

import com.dranetor.reports.common.ChangeType;
import com.dranetor.reports.common.GroupPath;
import com.dranetor.reports.common.IDependeeChangedListener;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.ValueType;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.IDrillDownParameters;
import com.dranetor.reports.reportdefinition.IFieldManager;
import com.dranetor.reports.reportdefinition.IReportDefinition;

/**
 * Drill-down context for one section element: its section and row index, the group and detail
 * fields with their values, and the group path. equals and hashCode use only the group path, while
 * matches compares more.
 */
public class DrillDownParameters implements IDependeeChangedListener, IDrillDownParameters 
{
    /**
     * -1 means the index is unset, as after the private constructor or a copy from a null source.
     */
    private int sectionIndex = -1;
    private int rowIndex = -1;
    private boolean drillable = false;

    private CrystalValue groupValue = null;
    private FieldDefinition groupField = null;

    private CrystalValue detailValue = null;
    private FieldDefinition detailField = null;
    /**
     * The root path is the default, so equals and hashCode see a non-null path unless a caller
     * passes null.
     */
    private GroupPath groupPath = GroupPath.ROOT_GROUP_PATH;

    /**
     * For internal call only
     */
    private DrillDownParameters()
    {
    }

    /**
     * @param location the group path of the drill down
     * @param sectionIndex the section element's section index
     * @param rowIndex the section element's row index
     * @param groupFieldDef the group field
     * @param groupValue the value of the current group
     * @param detailFieldDef the field that drives the detail
     * @param detailValue the value of the detail field
     * @param drillable whether this context can be drilled into
     */
    public DrillDownParameters( GroupPath location, int sectionIndex, int rowIndex, FieldDefinition groupFieldDef,
                                CrystalValue groupValue, FieldDefinition detailFieldDef, CrystalValue detailValue,
                                boolean drillable)
    {

        this.sectionIndex = sectionIndex;
        this.rowIndex = rowIndex;

        this.groupField = groupFieldDef;
        this.groupValue = groupValue;
        this.detailField = detailFieldDef;
        this.detailValue = detailValue;
        this.groupPath = location;
        this.drillable = drillable;
    }
    /**
    * Copy constructor; the drillable flag is not copied.
    * @param src the object to copy
    */
    DrillDownParameters( DrillDownParameters src)
    {
        // check for null pointer
        if( src != null)
        {
            // A null source leaves every field at its default: indexes -1, no fields or values,
            // the root path. The drillable flag is never copied, so a copy is always not
            // drillable.
            this.sectionIndex = src.sectionIndex;
            this.rowIndex = src.rowIndex;

            this.groupField = src.groupField;
            this.groupValue = src.groupValue;
            this.detailField =  src.detailField;
            this.detailValue = src.detailValue;
            this.groupPath = src.groupPath;
        }
    }

    /**
     * Equality is based on the groupPath only.
     * @param obj The context to compare this instance to.
     * @return True if these objects are the same value
     */
    @Override
    public boolean equals( Object obj )
    {
        if( obj == null)
        {
            return false;
        }

        if( !( obj instanceof DrillDownParameters))
        {
            return false;
        }

        DrillDownParameters peerObject = ( DrillDownParameters)obj;
        // Two contexts at the same group path are equal even when their indexes, values or
        // drillable flag differ. Use matches to compare those.
        return groupPath.equals(peerObject.groupPath);
    }

    /**
     * Hash code is based on the groupPath only.
     * @return The hash code.
     */
    @Override
    public int hashCode()
    {
        // This uses the same single field as equals, which keeps the equals/hashCode contract.
        return groupPath.hashCode();
    }

    /**
     * Compare the row index, section index, drillable flag and group path of two drilldown contexts.
     * @param peerObject The object to compare to.
     * @return True if these properties are the same.
     */
    boolean matches(DrillDownParameters peerObject)
    {
        if (peerObject == null)
            return false;
        
        if (this.rowIndex != peerObject.rowIndex)
            return false;
        
        if (this.sectionIndex != peerObject.sectionIndex)
            return false;
        
        if (this.drillable != peerObject.drillable)
            return false;
        
        // Field definitions and values are not compared.
        if (!this.groupPath.equals(peerObject.groupPath))
            return false;
                
        return true;
    }

    /**
     * @return This drill down context's current group level
     */
    public int getGroupLevel()
    {
        return groupPath.getGroupLevel();
    }

    /**
     * @return the section element's section index
     */
    @Override
    public int getSectionIndex()
    {
        return sectionIndex;
    }
    void setSectionIndex(int sectionIndex)
    {
        this.sectionIndex = sectionIndex;
    }
    /**
     * @return the section Element's row index
     */
    @Override
    public int getRowIndex()
    {
        return rowIndex;
    }
    void setRowIndex(int rowIndex)
    {
        this.rowIndex = rowIndex;
    }

    /**
     * @return The group value of the current group
     */
    @Override
    public CrystalValue getGroupValue()
    {
        return groupValue;
    }
    /**
     * @return The value of the detail field.
     */
    @Override
    public CrystalValue getDetailValue()
    {
        return detailValue;
    }

    /**
     * @return The group field.
     */
    @Override
    public FieldDefinition getGroupField()
    {
        return groupField;
    }

    /**
     * Field associated with the details
     * @return Field defintion
     */
    @Override
    public FieldDefinition getDetailField()
    {
        return detailField;
    }

    /**
    * @return the drillable flag
    */
    @Override
    public boolean isDrillable()
    {
        return drillable;
    }
    /**
    * @return always true
    */
    boolean isEnabled()
    {
        return true;
    }

    /**
     * No state to reset.
     */
    void reset()
    {
    }

    @Override
    public void dependeeChanged( Object dependee, ChangeType changeType, Object newValue)
    {
    }

    /**
     * The index of the drill-down: the section it was made from.
     */
    @Override
    public int getIndex()
    {
        return sectionIndex;
    }

    /**
     * The drill-down narrows from the group's value down to the detail value.
     */
    @Override
    public CrystalValue getStartValue()
    {
        return groupValue;
    }

    @Override
    public CrystalValue getEndValue()
    {
        return detailValue;
    }

    /**
     * The records below the group are ordered on the detail field, in ascending order (no other
     * order is kept).
     */
    @Override
    public FieldDefinition getSortField()
    {
        return detailField;
    }

    @Override
    public boolean isAscending()
    {
        return true;
    }

    /**
     *
     * @return Gets this drill down context's current group path
     */
    @Override
    public GroupPath getGroupPath()
    {
        return this.groupPath;
    }
    /**
     * Changing the path changes equals and hashCode. Do not call this while the instance is a key
     * in a hash-based collection.
     */
    void setGroupPath( GroupPath newPath)
    {
        this.groupPath = newPath;
    }
  /**
   * Record layout, read back by loadFromArchive in the same order: section index, row index,
   * drillable flag, group field and value, detail field and value, then the group level and the
   * group path indexes.
   */
  void saveToArchive( ITslvOutputRecordArchive archive, IReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
  {
    IFieldManager     fieldManager = reportDefinition.getFieldManager();

    archive.startRecord( 6214, 3072, 2);

    archive.storeInt32( sectionIndex);
    archive.storeInt32( rowIndex);
    archive.storeBoolean( drillable);

    fieldManager.saveFieldDefinition( groupField, archive);

    // With no field, the value is stored as unknown type. loadFromArchive derives the type the
    // same way, so the two sides must stay in step.
    ValueType groupValueType = ( groupField == null) ? ValueType.unknown : groupField.getValueType();
    CrystalValue.StoreToArchive( groupValue, groupValueType, archive);

    fieldManager.saveFieldDefinition( detailField, archive);

    ValueType detailValueType = (detailField == null) ? ValueType.unknown : detailField.getValueType();
    CrystalValue.StoreToArchive( detailValue, detailValueType, archive);

    // Save group path
    archive.storeInt16u( groupPath.getGroupLevel());
    int groupLevel = groupPath.getGroupLevel();
    // This writes groupLevel + 1 indexes, 0 through groupLevel inclusive. For example, level 2
    // stores the level as Int16u and then three Int32 indexes.
    for (int i = 0 ; i <= groupLevel ; i++)
    {
      archive.storeInt32( groupPath.getGroupIndex( i));
    }

    archive.endRecord();
  }

  /**
   * Builds an instance through the private constructor and fills every field from the next record.
   */
  static DrillDownParameters fromArchive( ITslvInputRecordArchive archive, IReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
  {
      DrillDownParameters drillDownParameters = new DrillDownParameters();
      drillDownParameters.loadFromArchive( archive, reportDefinition);
      return drillDownParameters;
  }

  private void loadFromArchive( ITslvInputRecordArchive archive, IReportDefinition reportDefinition) throws SaveLoadException, ArchiveException
  {
      IFieldManager     fieldManager = reportDefinition.getFieldManager();
      archive.loadNextRecord( 6214, 3072, 6001);

      sectionIndex = archive.loadInt32();
      rowIndex = archive.loadInt32();
      drillable = archive.loadBoolean();

      groupField = fieldManager.loadFieldDefinition(archive);

      ValueType groupValueType = ( groupField == null) ? ValueType.unknown : groupField.getValueType();

      groupValue = CrystalValue.LoadFromArchive( groupValueType, archive);

      detailField = fieldManager.loadFieldDefinition(archive);

      ValueType detailValueType = (detailField == null) ? ValueType.unknown : detailField.getValueType();

      detailValue = CrystalValue.LoadFromArchive( detailValueType, archive);

      // Load group path
      int groupLevel = archive.loadInt16u();
      // skip the first stored group index
      archive.loadInt32();
      // The index at position 0 was already read and dropped, and the next groupLevel values form
      // the path. For level 2, stored indexes a, b, c give a path built from b and c. Level 0
      // always gives the root path.
      if (groupLevel == 0)
      {
          groupPath = GroupPath.ROOT_GROUP_PATH;
      }
      else
      {
          int[] indexes = new int[groupLevel];
          for (int i = 0 ; i < groupLevel ; i++)
          {
              indexes[i] = archive.loadInt32();
          }
          groupPath = new GroupPath( indexes);
      }

      // Any data left in the record after the group path is skipped.
      archive.skipRestOfRecord();
  }
  

}
