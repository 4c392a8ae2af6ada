/*
 * Base for items that tie a field definition to an index and a dirty flag, and that listen for
 * changes to that definition. setDefinition keeps the listener registration in step with the held
 * definition by unregistering from the old one and registering with the new one. onDependeeChanged
 * marks the item dirty on any change, and drops the definition when the change comes from it with
 * code 2. save writes the definition, the index and lookup data in a record tagged 64, and load
 * reads them back in the same order.
 */
package com.jalrolor.reports.saveddata.offsetmanager;

import com.jalrolor.reports.common.ChangeType;
import com.jalrolor.reports.common.IDependeeChangedListener;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.reportdefinition.FieldDefinition;
import com.jalrolor.reports.reportdefinition.FieldDefinitionType;
import com.jalrolor.reports.reportdefinition.FieldManagerAccessor;
import com.jalrolor.reports.reportdefinition.IFieldManager;

public abstract class FieldItem
  implements IDependeeChangedListener
{
  protected FieldDefinition definition = null;
  private int index = 0;
  private boolean dirty = false;

  /**
   * Assigns the definition directly, so unlike setDefinition it does not register this item as a
   * dependent.
   */
  FieldItem(FieldDefinition definition)
  {
    this.definition = definition;
  }

  FieldItem()
  {
  }

  public int getIndex()
  {
    return this.index;
  }

  public void setIndex(int index) { this.index = index; }

  public FieldDefinition getDefinition() {
    return this.definition;
  }

  public void setDefinition(FieldDefinition definition)
  {
    // Returning on the same reference avoids removing and re-adding this listener.
    if (this.definition == definition) {
      return;
    }

    if (this.definition != null) {
      this.definition.removeDependent(this);
    }

    this.definition = definition;

    if (this.definition != null)
    {
      this.definition.addDependent(this);
    }
  }

  public boolean isDirty() {
    return this.dirty;
  }

  public void setDirty(boolean dirty) { this.dirty = dirty; }

  @Override
  public void onDependeeChanged(Object dependee, ChangeType ct, Object extraInfo)
  {
    // Only a code-2 change from the held definition clears it, through setDefinition, which also
    // unregisters the item; other changes only mark it dirty.
    if ((ct.getCode() == 2) && 
      (dependee == this.definition)) {
      setDefinition(null);
    }

    this.dirty = true;
  }

  protected void save(ITslvOutputRecordArchive archive, IFieldManager fieldManager) throws SaveLoadException
  {
    archive.startRecord(64, 1793, 4);

    fieldManager.writeField(this.definition, archive);
    archive.storeUInt16(this.index);
    // Values stored when there is no definition are index 0, no naming set and DATABASE_TYPE.
    int startingIndex = 0;
    boolean usesNamingSet = false;

    FieldDefinitionType fieldDefType = FieldDefinitionType.DATABASE_TYPE;

    if (this.definition != null)
    {
      // The field's index, special-variable status and type are stored so that load can find the
      // field again through the field manager.
      FieldManagerAccessor fieldAccess = new FieldManagerAccessor(fieldManager);
      startingIndex = fieldAccess.getFieldIndex(this.definition);
      usesNamingSet = fieldAccess.isSystemSpecialVar(this.definition);
      fieldDefType = this.definition.getFieldDefinitionType();
    }
    archive.storeBoolean(usesNamingSet);
    archive.storeUInt16(startingIndex);
    archive.storeInt8(fieldDefType.getCode());
    archive.endRecord();
  }

  protected void load(ITslvInputRecordArchive archive, IFieldManager fieldManager) throws SaveLoadException
  {
    archive.startRecord(64, 1793, 2);

    // Goes through setDefinition so the item registers as a dependent of the loaded field.
    setDefinition(fieldManager.readField(archive));
    this.index = archive.loadUInt16();
    // Optional trailing data, used to resolve the field again through the field manager
    if (archive.getNBytesLeftInRecord() > 0)
    {
      boolean usesNamingSet = archive.loadBoolean();

      int startingIndex = archive.loadUInt16();
      int fieldDefTypeValue = archive.loadInt8();
      // The field is looked up again only when the saved flag is set; if that lookup returns null,
      // the definition read above stays.
      if (usesNamingSet)
      {
        FieldManagerAccessor fieldAccess = new FieldManagerAccessor(fieldManager);
        FieldDefinition subfield = fieldAccess.getFieldByType(FieldDefinitionType.fromCode(fieldDefTypeValue), startingIndex);
        if (subfield != null)
        {
          setDefinition(subfield);
        }
      }
    }
    archive.endRecord();
  }
}
